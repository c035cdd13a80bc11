package com.telvimex.home_mobile.model

data class AdConfig(
    var status: String = "",
    var seq: String = "",
    var contents: String = "",
    var linkUrl: String = ""
)
