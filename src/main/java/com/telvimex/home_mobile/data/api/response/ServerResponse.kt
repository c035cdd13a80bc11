package com.telvimex.home_mobile.data.api.response

data class ServerResponse(var status: String = "")
