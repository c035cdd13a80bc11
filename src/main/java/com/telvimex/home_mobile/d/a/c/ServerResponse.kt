package com.telvimex.home_mobile.d.a.c

data class ServerResponse(var status: String = "")
