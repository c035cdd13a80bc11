package com.telvimex.home_mobile.util.webview

import android.app.Activity
import android.webkit.WebViewClient

open class CustomWebViewClient(protected val activity: Activity) : WebViewClient()
