package com.telvimex.home_mobile.model

data class AppVersionInfo(var latestVersionCode: String = "", var downloadUrl: String = "")
