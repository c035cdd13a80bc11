/*
 * Hosts a WebView that shows a URL taken from the launching intent or saved state, with back,
 * forward, reload and close buttons. onCreate resolves homeUrl and assigns webView before
 * initWebView configures settings and cookies, installs the two inner clients, loads the page and
 * wires the buttons. The chrome client drives the progress bar and file uploads: it stores the
 * page's callback in fileCallback, asks for storage permission and launches a chooser, and
 * onActivityResult hands the result back and clears the field. The view client refreshes the
 * buttons' enabled state on each page start, and the lifecycle methods pause, resume, save and
 * destroy the WebView.
 */
package com.telvimex.home_mobile.ui

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Xml
import android.view.View
import android.webkit.CookieManager
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import com.gun0912.tedpermission.PermissionListener
import com.telvimex.home_mobile.R
import com.telvimex.home_mobile.databinding.ActivityMobileWebBinding
import com.telvimex.home_mobile.util.webview.CustomWebChromeClient
import com.telvimex.home_mobile.util.webview.CustomWebViewClient

class MobileWebActivity : BaseActivity() {

    private val binding: ActivityMobileWebBinding
            by lazy(ActivityBindingFactory(this, R.layout.activity_mobile_web))

    /**
     * Assigned in onCreate from the binding, so any member that touches it before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var webView: WebView
    /**
     * Set by onShowFileChooser, then answered and cleared by onActivityResult or by the
     * permission-denied path.
     */
    private var fileCallback: ValueCallback<Array<Uri>>? = null

    /**
     * Empty until onCreate fills it, and written to the saved state so a recreated activity can
     * read it back when the intent carries no extras.
     */
    private var homeUrl: String = ""

    @SuppressLint("SetJavaScriptEnabled")
    private fun initWebView() {
        val settings = webView.settings

        settings.javaScriptEnabled = true
        settings.javaScriptCanOpenWindowsAutomatically = true
        settings.loadsImagesAutomatically = true
        settings.allowFileAccess = true
        settings.allowContentAccess = true
        settings.cacheMode = WebSettings.LOAD_DEFAULT
        settings.useWideViewPort = true
        settings.loadWithOverviewMode = true
        settings.setSupportZoom(true)
        settings.builtInZoomControls = true
        settings.displayZoomControls = true
        settings.domStorageEnabled = true
        settings.textZoom = 100 // 글자크기 고정
        settings.setGeolocationEnabled(true)
        settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE

        settings.defaultTextEncodingName = Xml.Encoding.UTF_8.name

        // Appends to the stock user agent instead of replacing it, so the WebView's default tokens
        // stay in the header.
        settings.userAgentString = settings.userAgentString + " Portal_Media"

        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.O) {
            settings.setRenderPriority(WebSettings.RenderPriority.HIGH)
            settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
            settings.setEnableSmoothTransition(true)

        }

        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null)

        val cookieManager = CookieManager.getInstance()
        cookieManager.setAcceptCookie(true)
        // Third-party cookies are enabled per WebView instance, so this call takes the configured
        // webView, unlike the global setAcceptCookie.
        cookieManager.setAcceptThirdPartyCookies(webView, true)

        webView.webChromeClient = MobileCustomWebChromeClient()
        webView.webViewClient = MobileWebViewClient()

        // The page starts loading before the buttons are bound, and their enabled state stays as
        // the layout sets it until the first onPageStarted calls updateNavButtons.
        webView.loadUrl(homeUrl)

        bindNavClicks()
    }

    private fun bindNavClicks() {
        binding.mobilePrvBtn.setOnClickListener(navClickListener)
        binding.mobileNextBtn.setOnClickListener(navClickListener)
        binding.mobileReloadBtn.setOnClickListener(navClickListener)
        binding.mobileCloseBtn.setOnClickListener(navClickListener)
    }

    /**
     * Property initialisers run at construction, so this listener exists before onCreate reaches
     * bindNavClicks. Each clicked view is compared by identity with the binding's buttons, and a
     * view that matches none is ignored.
     */
    private val navClickListener = View.OnClickListener { v ->
        when {
            v == binding.mobilePrvBtn -> webView.goBack()
            v == binding.mobileNextBtn -> webView.goForward()
            v == binding.mobileReloadBtn -> webView.reload()
            v == binding.mobileCloseBtn -> finish()
        }
    }

    private fun updateNavButtons() {
        binding.mobilePrvBtn.isEnabled = webView.canGoBack()
        binding.mobileNextBtn.isEnabled = webView.canGoForward()
    }

    /**
     * Wraps a GET_CONTENT request for any openable MIME type in a chooser with no extra intents
     * and an empty title; the request code 1011 must match the branch in onActivityResult.
     */
    fun launchFilePicker() {
        val i = Intent()
        i.action = Intent.ACTION_GET_CONTENT
        i.addCategory(Intent.CATEGORY_OPENABLE)
        i.type = "*/*"

        val intentArray = arrayOf<Intent>()
        val chooserIntent = Intent()
        chooserIntent.action = Intent.ACTION_CHOOSER
        chooserIntent.putExtra(Intent.EXTRA_INTENT, i)
        chooserIntent.putExtra(Intent.EXTRA_TITLE, "")
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray)

        startActivityForResult(chooserIntent, 1011)
    }

    /**
     * Only request code 1011 is handled. On RESULT_OK the Uri from getResultUri reaches the page
     * as a one-element array; on any other result code the page receives null. In both cases
     * fileCallback is cleared, so the next upload starts fresh.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        when (requestCode) {

            1011 -> if (resultCode == RESULT_OK) {
                if (fileCallback == null) {
                    super.onActivityResult(requestCode, resultCode, data)
                    return
                }

                fileCallback?.onReceiveValue(arrayOf(getResultUri(data)))
                fileCallback = null

            } else {

                if (fileCallback != null) {
                    fileCallback?.onReceiveValue(null)
                }
                fileCallback = null

                super.onActivityResult(requestCode, resultCode, data)
            }
        }
    }

    /**
     * Progress runs from 0 to 100: a value of 40 shows the bar at 40, and 100 hides it.
     */
    inner class MobileCustomWebChromeClient : CustomWebChromeClient(this@MobileWebActivity) {
        override fun onProgressChanged(view: WebView?, newProgress: Int) {
            binding.mobileProgressBar.apply {
                progress = newProgress
                visibility = if (newProgress == 100) View.GONE else View.VISIBLE
            }
        }

        /**
         * Any earlier pending callback is answered with null before the new one is stored, and the
         * picker opens only once READ_EXTERNAL_STORAGE is granted. Returning true tells the
         * WebView that this activity will deliver the result through the callback.
         */
        override fun onShowFileChooser(
            webView: WebView?,
            filePathCallback: ValueCallback<Array<Uri>>?,
            fileChooserParams: WebChromeClient.FileChooserParams?
        ): Boolean {
            try {
                if (fileCallback != null) {
                    fileCallback?.onReceiveValue(null)
                }
                fileCallback = filePathCallback


                requestPermission(Manifest.permission.READ_EXTERNAL_STORAGE, object : PermissionListener {
                    override fun onPermissionGranted() = launchFilePicker()
                    override fun onPermissionDenied(deniedPermissions: MutableList<String>?) {
                        fileCallback?.onReceiveValue(null)
                        fileCallback = null
                    }
                })

            } catch (e: NullPointerException) {
                e.printStackTrace()
            }

            return true
        }

    }

    inner class MobileWebViewClient : CustomWebViewClient(this@MobileWebActivity) {
        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            updateNavButtons()
        }
    }

    // ---------------------------
    // Lifecycle
    // ---------------------------

    override fun onCreate(saved: Bundle?) {
        super.onCreate(saved)

        webView = binding.mobileWebview

        val extras = intent.extras

        // Intent extras take precedence. If extras exist but lack the key, the fallback address is
        // used even when the saved state holds a URL.
        homeUrl = if (extras != null) {
            extras.getString("mobile_url_data_key")
                ?: "https://mhome.portal.example/?android1"
        } else {
            saved?.getString("key_open_url")
                ?: "https://mhome.portal.example/?android1"
        }

        // A RuntimeException during setup is logged and swallowed, leaving the activity open with
        // a WebView that may be only partly configured.
        try {
            initWebView()
        } catch (e: RuntimeException) {
            e.printStackTrace()
        }
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onResume() {
        super.onResume()
        webView.onResume()
        // resumeTimers and pauseTimers act on every WebView in the process, not only this one.
        webView.resumeTimers()
    }

    override fun onPause() {
        super.onPause()
        webView.onPause()
        webView.pauseTimers()
    }

    override fun onStop() {
        super.onStop()
    }

    override fun onRestart() {
        super.onRestart()
    }

    override fun onDestroy() {
        // The WebView is destroyed before the superclass teardown and must not be used after this
        // call.
        webView.destroy()
        super.onDestroy()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("key_open_url", homeUrl)
        // The WebView's history goes into the same bundle as key_open_url.
        webView.saveState(outState)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        // History is restored only when the bundle has entries; onCreate has already read
        // key_open_url.
        if (!savedInstanceState.isEmpty) {
            webView.restoreState(savedInstanceState)
        }
    }

    override fun onBackPressed() {
        // Back moves through history only while the WebView has focus and can go back; otherwise
        // the activity closes.
        if (webView.isFocused && webView.canGoBack()) {
            webView.goBack()
        } else {
            finish()
        }
    }
}
