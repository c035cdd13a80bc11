/*
 * Shows the app's home page in a WebView and connects the page to native features: file picking,
 * voice search, location permission, sharing, a bottom navigation bar and a stored notice dialog.
 * onCreate picks the start URL from saved state or a default. It then calls setupWebView, which
 * configures settings, clients and the JavaScript bridge, loads that URL or hands a push URL to
 * MobileWebActivity, binds the nav buttons and checks for a pending notice. Picker, recognizer and
 * MobileWebActivity results return through onActivityResult, routed by the three companion request
 * codes. fileChooserCallback is shared by onShowFileChooser, its permission listener and
 * onActivityResult, while sttKeyword and sttResult are shared by the speech dialog's buttons.
 */
package com.telvimex.home_mobile.ui

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.DialogInterface
import android.content.Intent
import android.content.res.AssetManager
import android.content.res.Configuration
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.speech.RecognizerIntent
import android.speech.SpeechRecognizer
import android.util.Xml
import android.view.View
import android.webkit.CookieManager
import android.webkit.JavascriptInterface
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.Toast

import androidx.core.app.NotificationManagerCompat

import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import com.gun0912.tedpermission.PermissionListener
import com.telvimex.home_mobile.ForegroundTracker
import com.telvimex.home_mobile.Handler.App_Listener
import com.telvimex.home_mobile.Handler.IHomeUrlChangeListener
import com.telvimex.home_mobile.R
import com.telvimex.home_mobile.data.pref.AppPreferences
import com.telvimex.home_mobile.databinding.ActivityMainBinding
import com.telvimex.home_mobile.databinding.NaviBinding
import com.telvimex.home_mobile.model.AdConfig
import com.telvimex.home_mobile.model.LaunchExtras
import com.telvimex.home_mobile.ui.dialog.NotificationCallback
import com.telvimex.home_mobile.ui.dialog.NotificationSettingDialog
import com.telvimex.home_mobile.util.message.PushMessageHandler
import com.telvimex.home_mobile.util.webview.CustomWebChromeClient
import com.telvimex.home_mobile.util.webview.CustomWebViewClient

import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import java.util.HashMap

/**
 * Registers itself as the IHomeUrlChangeListener at the end of onCreate, so pages loaded through
 * onHomeUrlChanged only arrive after the WebView is set up.
 */
class MainActivity : BaseActivity(), IHomeUrlChangeListener {
    /**
     * Created on first access, which happens in onCreate right after super.onCreate; naviBinding
     * and webView are both taken from it there.
     */
    private val viewBinding: ActivityMainBinding by lazy(
        ActivityBindingFactory<ActivityMainBinding>(this, R.layout.activity_main)
    )
    /**
     * Both lateinit views are assigned in onCreate before setupWebView runs; touching either one
     * earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var naviBinding: NaviBinding
    private lateinit var webView: WebView
    /**
     * Assigned on the first line of setupWebView; handleSpeechResult and the speech dialog log
     * through it, so voice search depends on setupWebView having started.
     */
    private lateinit var firebaseAnalytics: FirebaseAnalytics


    /**
     * The page loaded at start, and again whenever MobileWebActivity returns under
     * MOBILE_WEB_CODE; it is saved under key_open_url so a recreated activity reuses it.
     */
    private var initialUrl = ""
    /**
     * Candidates from the last recognizer result; the index picked in the speech dialog is read
     * back from this list.
     */
    private var sttResultList = ArrayList<String>()
    /**
     * The candidate the user picked; it is cleared after a search is sent and on cancel.
     */
    private var sttKeyword = ""
    /**
     * A copy of the picked candidate that outlives the clearing of sttKeyword, so the analytics
     * event after the search still has the text.
     */
    private var sttResult = ""

    /**
     * Replaced by checkPendingNotification; the dialog reads contents, and the listener reads
     * linkUrl and seq from whatever is stored here at click time.
     */
    private var messageInfo = AdConfig()

    private val repository: AppPreferences by lazy {
        AppPreferences(this.applicationContext)
    }
    /**
     * The page's pending file request. Every path either answers it or sets it to null, so one
     * request is never answered twice.
     */
    private var fileChooserCallback: ValueCallback<Array<Uri>>? = null


    /**
     * Shows the notice only when its status is "success" and its seq differs from the last seq
     * recorded as shown. For example, with a stored seq of 5 and a notice seq of 6, the dialog
     * opens after 500 ms; once it is cancelled, 6 is stored and later checks skip it. An empty
     * status skips the check entirely.
     */
    private fun checkPendingNotification() {
        messageInfo = repository.getNoticeInfo()
        if (messageInfo.status.isNotEmpty()) {
            if (messageInfo.status == "success" && messageInfo.seq != repository.getShownNoticeSeq()) {
                Handler(Looper.getMainLooper()).postDelayed(object : Runnable {
                    override fun run() {
                        showNotificationDialog()
                    }
                }, 500)
            }
        }
    }

    /**
     * Wraps a GET_CONTENT request for any MIME type in a system chooser with an empty title and no
     * extra initial intents; the picked item returns to onActivityResult under FILE_CHOOSER_CODE.
     */
    private fun openFileChooser() {
        val i = Intent()
        i.setAction(Intent.ACTION_GET_CONTENT)
        i.addCategory(Intent.CATEGORY_OPENABLE)
        i.setType("*/*")
        val cameraIntents = arrayOf<Intent?>()
        val chooserIntent = Intent()
        chooserIntent.setAction(Intent.ACTION_CHOOSER)
        chooserIntent.putExtra(Intent.EXTRA_INTENT, i)
        chooserIntent.putExtra(Intent.EXTRA_TITLE, "")
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, cameraIntents)
        startActivityForResult(chooserIntent, FILE_CHOOSER_CODE)
    }

    /**
     * The order matters: settings, cookies, both clients and the bridge are all in place before
     * the first loadUrl, so the first page already runs with them.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private fun setupWebView() {
        firebaseAnalytics = Firebase.analytics

        // Stored for notificationListener, which checks areNotificationsEnabled before acting on a
        // confirmed notice.
        notificationManager = NotificationManagerCompat.from(applicationContext)
        val ws = webView.settings
        ws.setJavaScriptEnabled(true)
        ws.setJavaScriptCanOpenWindowsAutomatically(true)
        ws.setLoadsImagesAutomatically(true)
        ws.setAllowFileAccess(true)
        ws.setAllowContentAccess(true)
        ws.setCacheMode(WebSettings.LOAD_DEFAULT)
        ws.setUseWideViewPort(true)
        ws.setLoadWithOverviewMode(true)
        ws.setSupportZoom(true)
        ws.setBuiltInZoomControls(true)
        ws.setDisplayZoomControls(true)
        ws.setDomStorageEnabled(true)
        ws.setTextZoom(100)
        ws.setGeolocationEnabled(true)
        ws.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE)
        ws.setDefaultTextEncodingName(Xml.Encoding.UTF_8.name)
        // Appends " HomeApp" to the WebView's default user agent, so every request from this view
        // carries that suffix.
        ws.setUserAgentString(ws.getUserAgentString() + " HomeApp")
        // These tuning settings are applied only up to API 26 (O) and skipped on newer devices.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.O) {
            ws.setRenderPriority(WebSettings.RenderPriority.HIGH)
            ws.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN)
            ws.setEnableSmoothTransition(true)
        }
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null)


        val cookieManager = CookieManager.getInstance()
        // cookie allow
        cookieManager.setAcceptCookie(true)
        cookieManager.setAcceptThirdPartyCookies(webView, true)
        webView.setWebChromeClient(MainCustomWebChromeClient())
        webView.setWebViewClient(MainWebViewClient())
        // Exposes JavascriptBridge to page scripts under the global name AndroidBridge.
        webView.addJavascriptInterface(JavascriptBridge(), "AndroidBridge")
        // Setting the class loader lets the LaunchExtras Parcelable be rebuilt from the launch
        // extras.
        val bundle = getIntent().getExtras()
        if (bundle != null) {
            bundle.setClassLoader(LaunchExtras::class.java.getClassLoader())
        }
        // Missing extras or a missing key fall back to an empty LaunchExtras, whose empty url
        // leads to the else branch.
        val pushMessage =
            bundle?.getParcelable<LaunchExtras>("key_notification_message") ?: LaunchExtras()

        // When a push URL is present, the home page is not loaded here. It loads only when
        // MobileWebActivity returns, because openMobileWeb with true requests a MOBILE_WEB_CODE
        // result.
        if (pushMessage.url.isNotEmpty()) {
            handlePushIntent(getIntent())
            openMobileWeb(pushMessage.url, true)
        } else {
            webView.loadUrl(initialUrl)
        }

        // Runs after the clients are set, so the nav buttons and notice check work on a fully
        // prepared WebView.
        bindNavClicks()
        checkPendingNotification()
    }

    /**
     * Chooses the settings screen by exact API level. API 21 gets app_package and app_uid extras,
     * API 26 gets EXTRA_APP_PACKAGE, and every other level, for example 30, opens the app details
     * page with data "package:" plus the package name.
     */
    private fun openNotificationSettings() {
        val intent = Intent()
        try {
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
                intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                intent.putExtra("app_package", getPackageName())
                intent.putExtra("app_uid", getApplicationInfo().uid)
            } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
                intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                intent.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName())
            } else {
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                intent.addCategory(Intent.CATEGORY_DEFAULT)
                intent.setData(Uri.parse("package:" + getPackageName()))
            }
        } catch (ex: NullPointerException) {
            ex.printStackTrace()
        }

        startActivity(intent)
    }

    override fun applyOverrideConfiguration(overrideConfiguration: Configuration?) {
        val sv = Build.VERSION.SDK_INT
        if (Build.VERSION_CODES.LOLLIPOP <= sv && Build.VERSION_CODES.N >= sv && overrideConfiguration != null) {
            val uiMode = overrideConfiguration.uiMode
        }
        super.applyOverrideConfiguration(overrideConfiguration)
    }

    /**
     * Returns the AssetManager of the Resources object this activity uses, so asset reads follow
     * the same resources as getResources().
     */
    override fun getAssets(): AssetManager {
        return resources.assets
    }


    /**
     * Acts only on the action "push-notification". A missing "from" becomes an empty string, and
     * missing data or data that is not a HashMap becomes an empty map. Any exception is printed
     * and not rethrown.
     */
    private fun handlePushIntent(intent: Intent) {
        if (intent.action == "push-notification") {
            try {
                val from: String = intent.getStringExtra("from") ?: ""
                val msgData = intent.getSerializableExtra("data") as? HashMap<String, String>
                PushMessageHandler.getInstance()
                    .handleMessage(this.getApplicationContext(), from, msgData ?: HashMap())
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }
    }

    /**
     * All six buttons share one listener, which tells them apart by view identity.
     */
    private fun bindNavClicks() {
        naviBinding.homeBtn.setOnClickListener(navClickListener)
        naviBinding.prvBtn.setOnClickListener(navClickListener)
        naviBinding.nextBtn.setOnClickListener(navClickListener)
        naviBinding.shareBtn.setOnClickListener(navClickListener)
        naviBinding.refreshBtn.setOnClickListener(navClickListener)
        naviBinding.closeBtn.setOnClickListener(navClickListener)
    }

    /**
     * Home jumps back to the first history entry, then clears the history so back has nowhere to
     * go.
     */
    private val navClickListener = object : View.OnClickListener {
        override fun onClick(view: View) {
            if (view == naviBinding.homeBtn) {
                val history = webView.copyBackForwardList()
                // Steps back by the current index. For example, at index 3 it moves -3 to index 0,
                // the first page in the list.
                webView.goBackOrForward(-history.currentIndex)
                webView.clearHistory()
                updateNavButtons()
            } else if (view == naviBinding.prvBtn) {
                webView.goBack()
            } else if (view == naviBinding.nextBtn) {
                webView.goForward()
            } else if (view == naviBinding.shareBtn) {
                shareUrl()
            } else if (view == naviBinding.refreshBtn) {
                webView.reload()
            } else if (view == naviBinding.closeBtn) {
                showExitDialog()
            }
        }
    }

    /**
     * Flags are picked by API level before the URL check. A null or empty URL returns before
     * anything is shown; otherwise the app name goes as the subject and the current URL as the
     * text.
     */
    private fun shareUrl() {
        val shareIntent = Intent(Intent.ACTION_SEND)
        shareIntent.setType("text/plain")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT)
        else shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET)

        if ((webView.getUrl() == null) || webView.getUrl()!!.isEmpty()) return
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name))
        shareIntent.putExtra(Intent.EXTRA_TEXT, webView.getUrl())
        startActivity(Intent.createChooser(shareIntent, "현재 페이지 공유하기"))
    }

    /**
     * Skipped while the activity is finishing, so no dialog is attached to a window that is going
     * away. Only the positive button acts, by handing exit to ForegroundTracker.ActivityNavigator.
     */
    private fun showExitDialog() {
        if (!isFinishing) {
            MaterialAlertDialogBuilder(this, R.style.Body_ThemeOverlay_MaterialComponents_MaterialAlertDialog)
                .setTitle("종료")
                .setMessage(
                    "[ " + getResources().getString(R.string.app_name) + " ]을 종료하시겠습니까?"
                )
                .setCancelable(true)
                .setPositiveButton("네",
                    object : DialogInterface.OnClickListener {
                        override fun onClick(dialog: DialogInterface, which: Int) {
                            ForegroundTracker.ActivityNavigator.exitApp(this@MainActivity)
                        }
                    })
                .setNegativeButton(
                    "아니오",
                    NoOpClickListener
                )
                .show()
        }
    }

    /**
     * Called on every page start and after the home jump, so the back and forward buttons follow
     * the WebView's history.
     */
    private fun updateNavButtons() {
        naviBinding.prvBtn.setEnabled(webView.canGoBack())
        naviBinding.nextBtn.setEnabled(webView.canGoForward())
    }

    /**
     * With isOpening true the activity waits for a MOBILE_WEB_CODE result, which reloads
     * initialUrl on return; with false it just starts the page. CLEAR_TOP reuses an existing
     * MobileWebActivity instance in the task.
     */
    private fun openMobileWeb(url: String?, isOpening: Boolean) {
        val intent = Intent(this, MobileWebActivity::class.java)
        intent.putExtra("mobile_url_data_key", url)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        if (isOpening) {
            startActivityForResult(intent, MOBILE_WEB_CODE)
        } else {
            startActivity(intent)
        }
    }

    private fun showNotificationDialog() {
        val dialog = NotificationSettingDialog(this, messageInfo.contents)
        dialog.setListener(notificationListener)
        dialog.show()
    }

    /**
     * Decides whether the notice counts as shown. Cancel always records the seq. Confirm records
     * it only when notifications are enabled, so with notifications off the notice appears again
     * at the next check.
     */
    private val notificationListener: NotificationCallback = object : NotificationCallback {
        override fun onConfirm() {
            try {
                // With notifications off, an indefinite snackbar offers a way to the system
                // notification settings, and the link is not opened.
                if (!notificationManager.areNotificationsEnabled()) {
                    val snackbar = Snackbar.make(
                        webView,
                        getResources().getString(R.string.push_setting_notice),
                        Snackbar.LENGTH_INDEFINITE
                    )

                    snackbar.setAction(
                        getResources().getString(R.string.show_notification_setting),
                        object : View.OnClickListener {
                            override fun onClick(view: View) {
                                openNotificationSettings()
                            }
                        }
                    )

                    snackbar.show()
                } else {
                    // An empty linkUrl just records the seq without opening a page.
                    if (messageInfo.linkUrl.isNotEmpty()) {
                        val intent =
                            Intent(this@MainActivity, MobileWebActivity::class.java)
                        intent.putExtra("mobile_url_data_key", messageInfo.linkUrl)
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        startActivity(intent)
                    }
                    repository.setShownNoticeSeq(messageInfo.seq)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        override fun onCancel() {
            repository.setShownNoticeSeq(messageInfo.seq)
        }
    }

    /**
     * A null result gives an empty list and an empty dialog. The first candidate is logged at
     * once, and the confirmed pick is logged again on confirm.
     */
    private fun handleSpeechResult(data: Intent?) {
        sttResultList = data?.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS) ?: ArrayList<String>()
        val choices = sttResultList.toTypedArray()
        if (sttResultList.size > 0) {
            val firstResult = sttResultList.get(0)
            val params = Bundle()
            params.putString("speech_result", firstResult)
            firebaseAnalytics.logEvent("음성인식결과", params)
        }

        if (!isFinishing) {
            // The choice list starts with nothing selected (-1), so confirm sends sttKeyword as it
            // stands unless an item was tapped.
            MaterialAlertDialogBuilder(this, R.style.Body_ThemeOverlay_MaterialComponents_MaterialAlertDialog)
                .setTitle("선택하세요.")
                .setSingleChoiceItems(
                    choices, -1,
                    object : DialogInterface.OnClickListener {
                        // which is the tapped row's index, and the rows come from sttResultList in
                        // the same order.
                        override fun onClick(
                            dialog: DialogInterface?, which: Int
                        ) {
                            sttKeyword = sttResultList.get(which)
                            sttResult = sttKeyword
                        }
                    })
                .setPositiveButton(
                    "확인",
                    object : DialogInterface.OnClickListener {
                        override fun onClick(dialog: DialogInterface, which: Int) {
                            try {
                                // The keyword goes form-encoded, e.g. "a b&c" becomes "a+b%26c",
                                // and is cleared as on cancel. sttResult keeps the raw text for
                                // analytics.
                                val keyword = URLEncoder.encode(sttKeyword, "UTF-8")
                                sttKeyword = ""
                                webView.loadUrl(
                                    "https://msearch.homeapp.example/?searchtype=speech&kind=land&keyword=" + keyword
                                )
                                val params = Bundle()
                                params.putString("speech_result", sttResult)
                                firebaseAnalytics.logEvent("음성인식결과", params)
                            } catch (e: UnsupportedEncodingException) {
                                e.printStackTrace()
                            }
                        }
                    })
                .setNeutralButton(
                    "다시검색",
                    object : DialogInterface.OnClickListener {
                        // Starts the recognizer again with the same extras as startVoiceSearch;
                        // the new result comes back here through SPEECH_SEARCH.
                        override fun onClick(dialog: DialogInterface, which: Int) {
                            val i = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
                            i.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, getPackageName())
                            i.putExtra(
                                RecognizerIntent.EXTRA_LANGUAGE, "ko-KR"
                            )
                            i.putExtra(
                                RecognizerIntent.EXTRA_PROMPT,
                                getResources().getString(R.string.str_home_speech_search)
                            )
                            startActivityForResult(i, SPEECH_SEARCH)
                        }
                    })
                .setNegativeButton(
                    "취소",
                    object : DialogInterface.OnClickListener {
                        override fun onClick(dialog: DialogInterface, which: Int) {
                            sttKeyword = ""
                            dialog.cancel()
                        }
                    })
                .create()
                .show()
        }
    }

    /**
     * Routes results by request code; the three codes are distinct, so each result reaches exactly
     * one branch.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        when (requestCode) {
            FILE_CHOOSER_CODE -> {
                // An OK result with no pending callback is left to super; otherwise the page gets
                // a one-element array and the callback is dropped.
                if (resultCode == Activity.RESULT_OK) {
                    if (fileChooserCallback == null) {
                        super.onActivityResult(requestCode, resultCode, intent)
                        return
                    }
                    val results = arrayOf(getResultUri(intent))
                    fileChooserCallback?.onReceiveValue(results)
                    fileChooserCallback = null
                } else {
                    // A null value tells the WebView the chooser was cancelled, so the page's file
                    // input stays empty.
                    fileChooserCallback?.onReceiveValue(null)
                    fileChooserCallback = null
                    super.onActivityResult(requestCode, resultCode, intent)
                }
            }

            SPEECH_SEARCH -> {
                if (resultCode == Activity.RESULT_OK) {
                    handleSpeechResult(intent)
                } else {
                    // Maps the result code to a SpeechRecognizer error message. RESULT_CANCELED is
                    // 0, which matches none of these constants, so a plain cancel shows the
                    // generic message from the else branch.
                    var errorMsg: String? = null
                    when (resultCode) {
                        SpeechRecognizer.ERROR_AUDIO -> errorMsg =
                            getResources().getString(R.string.str_home_speech_ERROR_AUDIO)

                        SpeechRecognizer.ERROR_CLIENT -> errorMsg =
                            getResources().getString(R.string.str_home_speech_ERROR_CLIENT)

                        SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS -> errorMsg =
                            getResources().getString(
                                R.string.str_home_speech_ERROR_INSUFFICIENT_PERMISSIONS
                            )

                        SpeechRecognizer.ERROR_NETWORK -> errorMsg =
                            getResources().getString(R.string.str_home_speech_ERROR_NETWORK)

                        // Network timeout shares the network error message.
                        SpeechRecognizer.ERROR_NETWORK_TIMEOUT -> errorMsg =
                            getResources().getString(R.string.str_home_speech_ERROR_NETWORK)

                        SpeechRecognizer.ERROR_NO_MATCH -> errorMsg =
                            getResources().getString(R.string.str_home_speech_ERROR_NO_MATCH)

                        SpeechRecognizer.ERROR_RECOGNIZER_BUSY -> errorMsg =
                            getResources().getString(R.string.str_home_speech_ERROR_RECOGNIZER_BUSY)

                        SpeechRecognizer.ERROR_SERVER -> errorMsg =
                            getResources().getString(R.string.str_home_speech_ERROR_SERVER)

                        SpeechRecognizer.ERROR_SPEECH_TIMEOUT -> errorMsg =
                            getResources().getString(R.string.str_home_speech_ERROR_SPEECH_TIMEOUT)

                        else -> errorMsg = getResources().getString(R.string.str_home_speech_ELSE)
                    }
                    Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_SHORT).show()
                }
            }

            // Reloads the home page whatever result MobileWebActivity returns.
            MOBILE_WEB_CODE -> webView.loadUrl(initialUrl)
        }
    }

    /**
     * Goes back in the WebView only when it has focus and history; every other case is handed to
     * ForegroundTracker.ActivityNavigator.
     */
    override fun onBackPressed() {
        if (webView.isFocused()) {
            if (webView.canGoBack()) {
                webView.goBack()
                return
            }
        }
        ForegroundTracker.ActivityNavigator.handleBackPress(this)
    }

    inner class MainCustomWebChromeClient : CustomWebChromeClient(this@MainActivity) {
        override fun onProgressChanged(view: WebView?, newProgress: Int) {
            // The bar shows each progress value, for example 40, and hides once the value reaches
            // 100.
            viewBinding.mainProgressBar.progress = newProgress
            viewBinding.mainProgressBar.visibility =
                (if (newProgress == 100) View.GONE else View.VISIBLE)
        }

        /**
         * Returning true tells the WebView the app takes over the request and will answer
         * filePathCallback itself.
         */
        override fun onShowFileChooser(
            webView: WebView?,
            filePathCallback: ValueCallback<Array<Uri>>?,
            fileChooserParams: WebChromeClient.FileChooserParams?

        ): Boolean {
            try {
                // An earlier unanswered request is answered with null first, so it is closed
                // before the new callback replaces it.
                if (fileChooserCallback != null) {
                    fileChooserCallback?.onReceiveValue(null)
                }
                // If the permission is denied, the page's request is answered with null.
                fileChooserCallback = filePathCallback
                requestPermission(
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    object : PermissionListener {
                        override fun onPermissionGranted() {
                            // On grant the chooser opens, and onActivityResult answers the stored
                            // callback.
                            openFileChooser()
                        }

                        override fun onPermissionDenied(deniedPermissions: List<String>?) {
                            fileChooserCallback?.onReceiveValue(null)
                            fileChooserCallback = null
                        }

                    })
            } catch (e: NullPointerException) {
                e.printStackTrace()
            }
            return true
        }
    }

    inner class MainWebViewClient : CustomWebViewClient(this@MainActivity) {
        /**
         * Runs after the base client's handling, then refreshes the back and forward buttons for
         * the new page.
         */
        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            updateNavButtons()
        }
    }

    /**
     * A push that arrives while this activity exists opens its URL without waiting for a result,
     * so the home page is not reloaded when MobileWebActivity closes.
     */
    override fun onNewIntent(intent: Intent?) {
        if (intent != null) {
            // Push handling runs before the URL check, whether or not a URL is present.
            handlePushIntent(intent)
            val bundlePush = intent.extras
            if (bundlePush != null) {
                bundlePush.setClassLoader(LaunchExtras::class.java.getClassLoader())
            }
            val pushExtra =
                bundlePush?.getParcelable<LaunchExtras>("key_notification_message") ?: LaunchExtras()

            if (pushExtra.url.isNotEmpty()) {
                openMobileWeb(pushExtra.url, false)
            }
        }

        super.onNewIntent(intent)
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onResume() {
        super.onResume()
        // pauseTimers affects every WebView in the process, so the matching resumeTimers here is
        // needed to restart JavaScript timers after onPause.
        webView.onResume()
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

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // onCreate reads this key back; saveState adds the WebView's history to the same bundle.
        outState.putString("key_open_url", initialUrl)
        webView.saveState(outState)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        // An empty bundle is skipped, so restoreState is never called with nothing to restore.
        if (!savedInstanceState.isEmpty()) {
            webView.restoreState(savedInstanceState)
        }
    }


    /**
     * The bindings come first because setupWebView reads both views. A RuntimeException from setup
     * is printed rather than thrown, so the activity still opens.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        naviBinding = viewBinding.mainLayoutNavigation
        webView = viewBinding.mainWebview
        // The default start URL, used when there is no saved state or when it lacks key_open_url.
        var openUrl = "https://mhome.homeapp.example/?android1"
        try {
            openUrl = savedInstanceState?.getString("key_open_url") ?: "https://mhome.homeapp.example/?android1"
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        initialUrl = openUrl

        try {
            setupWebView()
        } catch (ex: RuntimeException) {
            ex.printStackTrace()
        }
        App_Listener.getInstance().setIHomeUrlChangeListener(this)
    }

    // The reserve page hands the home screen the URL to load.
    override fun onHomeUrlChanged(newUrl: String) {
        webView.loadUrl(newUrl)
    }

    /**
     * Does nothing itself; the dialog still closes on the button click.
     */
    private object NoOpClickListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
        }
    }

    /**
     * Used when only the permission prompt matters and the outcome needs no handling.
     */
    class EmptyPermissionListener : PermissionListener {
        override fun onPermissionGranted() {
        }

        override fun onPermissionDenied(deniedPermissions: List<String>?) {
        }
    }


    inner class JavascriptBridge {
        @JavascriptInterface
        fun tryGetLocation() {
            with(webView) {
                requestPermission(
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    EmptyPermissionListener()
                )
            }
        }

        @JavascriptInterface
        fun openLocSetting() {
            with(webView) {
                val i = Intent()
                i.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                i.addCategory(Intent.CATEGORY_DEFAULT)
                this@MainActivity.startActivity(i)
            }
        }

        @JavascriptInterface
        fun trySearch() {
            with(webView) {
                requestPermission(
                    Manifest.permission.RECORD_AUDIO,
                    object : PermissionListener {
                        override fun onPermissionGranted() {
                            startVoiceSearch()
                        }

                        override fun onPermissionDenied(deniedPermissions: List<String>?) {
                        }
                    })
            }
        }
    }

    /**
     * Asks the recognizer for Korean speech with the app's prompt; the result arrives under
     * SPEECH_SEARCH. When no recognizer app is installed, the exception is caught and a toast is
     * shown instead.
     */
    private fun startVoiceSearch() {
        try {
            val i = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
            i.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, getPackageName())
            i.putExtra(
                RecognizerIntent.EXTRA_LANGUAGE, "ko-KR"
            )
            i.putExtra(
                RecognizerIntent.EXTRA_PROMPT,
                getResources().getString(R.string.str_home_speech_search)
            )
            startActivityForResult(i, SPEECH_SEARCH)
        } catch (e: ActivityNotFoundException) {
            e.printStackTrace()
            Toast.makeText(
                this, "음성인식 앱이 설치되어 있지 않습니다.", Toast.LENGTH_SHORT
            ).show()
        }
    }

    /**
     * Request codes for onActivityResult; they must stay distinct so each result reaches its own
     * branch.
     */
    companion object {
        private const val FILE_CHOOSER_CODE: Int = 1011
        private const val SPEECH_SEARCH: Int = 1010
        private const val MOBILE_WEB_CODE: Int = 1200
    }

    /**
     * Assigned in setupWebView and read only in notificationListener.onConfirm.
     */
    private lateinit var notificationManager: NotificationManagerCompat
}
