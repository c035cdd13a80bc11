package com.telvimex.home_mobile.util.webview

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

/**
 * Web pages (http, https) stay in the WebView; a link of any other scheme (tel:, mailto:, sms:,
 * market:, intent: ...) leaves through an intent started from the activity.
 */
open class CustomWebViewClient(protected val activity: Activity) : WebViewClient() {

    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean =
        shouldOverrideUrlLoading(view, request?.url?.toString())

    @Deprecated("Deprecated in Java")
    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        if (url == null || url.startsWith("http://") || url.startsWith("https://")) {
            return false
        }
        try {
            if (url.startsWith("intent:")) {
                val intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME)
                try {
                    activity.startActivity(intent)
                } catch (e: ActivityNotFoundException) {
                    // The app is not installed: the store page of the package the link names opens instead.
                    val pkg = intent.`package` ?: return true
                    activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg)))
                }
            } else {
                activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return true
    }
}
