/*
 * Checks MainActivity, a WebView screen, from its controls, its page bridge and its WebView
 * clients. open builds and resumes the activity and lets its delayed startup work run; every test
 * calls it before touching main or web. The tests cover the navigation bar with the back and close
 * flow, a notice dialog driven by a saved AdConfig and the stored shown seq, the AndroidBridge's
 * location and voice search, file upload, which links leave the WebView, page alerts, prompts,
 * full-screen views, popups, saved state and the home-url listener.
 */
package com.telvimex.home_mobile

import android.app.Activity
import android.app.NotificationManager
import android.content.ComponentName
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.provider.Settings
import android.speech.RecognizerIntent
import android.speech.SpeechRecognizer
import android.view.View
import android.webkit.JsPromptResult
import android.webkit.JsResult
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.EditText
import com.telvimex.home_mobile.Handler.App_Listener
import com.telvimex.home_mobile.data.pref.AppPreferences
import com.telvimex.home_mobile.model.AdConfig
import com.telvimex.home_mobile.ui.MainActivity
import com.telvimex.home_mobile.ui.MobileWebActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * Kept so a test can drive the lifecycle, such as saving instance state.
     */
    private lateinit var screen: ActivityController<MainActivity>
    private lateinit var main: MainActivity
    private lateinit var web: WebView
    private val prefs get() = AppPreferences(AppHost.app)

    @Before
    fun setUp() = AppHost.start()

    private fun open() {
        screen = Robolectric.buildActivity(MainActivity::class.java, Intent(AppHost.app, MainActivity::class.java)).setup()
        main = screen.get()
        web = main.findViewById(R.id.main_webview)!!
        // Advances the main looper by 500 ms so work the activity posts with a delay at startup,
        // such as the notice dialog, runs before the test checks anything.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
    }

    private fun click(id: Int) = main.findViewById<View>(id)!!.performClick()

    @Test
    fun navigationBarAndBackKey() {
        open()
        assertEquals("https://mhome.homeapp.example/?android1", shadowOf(web).lastLoadedUrl)
        // Two history entries give the WebView a page to go back to, and the previous button
        // follows that once the page-load callbacks run.
        shadowOf(web).pushEntryToHistory("https://mhome.homeapp.example/?android1")
        shadowOf(web).pushEntryToHistory("https://mhome.homeapp.example/?android1")
        shadowOf(web).performSuccessfulPageLoadClientCallbacks()
        web.loadUrl("https://mhome.homeapp.example/list")
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(main.findViewById<View>(R.id.prv_btn)!!.isEnabled)
        click(R.id.prv_btn)
        click(R.id.next_btn)
        click(R.id.refresh_btn)
        // Previous, next and refresh each reach the WebView exactly once.
        assertEquals(listOf(1, 1, 1), shadowOf(web).run { listOf(goBackInvocations, goForwardInvocations, reloadInvocations) })
        click(R.id.share_btn)
        // Share starts a chooser whose wrapped intent carries the current page url as its text.
        val share = AppHost.started(main).getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(web.url, share.getStringExtra(Intent.EXTRA_TEXT))
        // Home clears the history, so the previous button is disabled afterwards.
        click(R.id.home_btn)
        assertTrue(shadowOf(web).wasClearHistoryCalled())
        assertFalse(main.findViewById<View>(R.id.prv_btn)!!.isEnabled)

        click(R.id.close_btn)
        // The negative button of the close dialog keeps the screen open.
        AppHost.dialog("종료").press(DialogInterface.BUTTON_NEGATIVE)
        // The first back press only warns with a toast; the activity stays.
        main.onBackPressed()
        assertEquals("'뒤로' 버튼을 한번 더 누르시면 종료됩니다.", ShadowToast.getTextOfLatestToast())
        assertFalse(main.isFinishing)
        click(R.id.close_btn)
        AppHost.dialog("종료").press(DialogInterface.BUTTON_POSITIVE)
        AppHost.assertLeaves(main)
    }

    @Test
    fun noticeConfirmOpensLinkOnce() {
        // A success config with seq 7 is shown on open; confirming opens its link in
        // MobileWebActivity and stores 7 as shown.
        prefs.saveAdConfig(AdConfig("success", "7", "<b>공지</b>", "https://mhome.homeapp.example/notice"))
        open()
        AppHost.dialog("알림").press(DialogInterface.BUTTON_POSITIVE)
        val link = AppHost.started(main)
        assertEquals(MobileWebActivity::class.java.name, link.component!!.className)
        assertEquals("https://mhome.homeapp.example/notice", link.getStringExtra("mobile_url_data_key"))
        assertEquals("7", prefs.getShownNoticeSeq())

        ShadowDialog.reset()
        // With 7 stored as shown, reopening shows no notice.
        open()
        assertNull(ShadowDialog.getLatestDialog())
    }

    @Test
    fun noticeWithNotificationsOffOffersSettingsAndCancelIsStored() {
        // Seq 8 with an empty link, and notifications turned off for the app.
        prefs.saveAdConfig(AdConfig("success", "8", "공지", ""))
        shadowOf(AppHost.app.getSystemService(NotificationManager::class.java)).setNotificationsEnabled(false)
        open()
        // With notifications off, confirming offers a snackbar action leading to the app's
        // settings page and does not store the seq.
        AppHost.dialog("알림").press(DialogInterface.BUTTON_POSITIVE)
        val action = AppHost.await { main.findViewById<View>(com.google.android.material.R.id.snackbar_action) }
        action.performClick()
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, AppHost.started(main).action)
        assertEquals("", prefs.getShownNoticeSeq())

        open()
        // Dismissing with the negative button is what stores 8 as shown.
        AppHost.dialog("알림").press(DialogInterface.BUTTON_NEGATIVE)
        assertEquals("8", prefs.getShownNoticeSeq())
    }

    @Test
    fun pageBridgeLocationAndVoiceSearch() {
        open()
        // The page reaches the activity through the object registered under the name
        // AndroidBridge.
        val bridge = shadowOf(web).getJavascriptInterface("AndroidBridge") as MainActivity.JavascriptBridge
        bridge.openLocSetting()
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, AppHost.started(main).action)
        // Location asks for permission through the TedPermission screen first.
        bridge.tryGetLocation()
        AppHost.answerPermission(main)

        bridge.trySearch()
        AppHost.answerPermission(main)
        val speech = AppHost.started(main)
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, speech.action)
        // Two recognizer results; the first holds a space and an ampersand to test encoding.
        val results = Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, arrayListOf("a b&c", "ab"))
        shadowOf(main).receiveResult(speech, Activity.RESULT_OK, results)
        AppHost.dialog("선택하세요.").run {
            listView.performItemClick(null, 0, 0)
            press(DialogInterface.BUTTON_POSITIVE)
        }
        // The chosen text is form-encoded into the search url: the space turns into + and & into
        // %26.
        assertEquals("https://msearch.homeapp.example/?searchtype=speech&kind=land&keyword=a+b%26c", shadowOf(web).lastLoadedUrl)

        shadowOf(main).receiveResult(speech, Activity.RESULT_OK, results)
        AppHost.dialog("선택하세요.").run {
            // Picking the second entry and then pressing the negative button searches for nothing.
            listView.performItemClick(null, 1, 1)
            press(DialogInterface.BUTTON_NEGATIVE)
        }
        shadowOf(main).receiveResult(speech, Activity.RESULT_OK, results)
        // Confirming with nothing picked loads the search url with an empty keyword.
        AppHost.dialog("선택하세요.").press(DialogInterface.BUTTON_POSITIVE)
        assertEquals("https://msearch.homeapp.example/?searchtype=speech&kind=land&keyword=", shadowOf(web).lastLoadedUrl)

        shadowOf(main).receiveResult(speech, Activity.RESULT_OK, results)
        // The neutral button starts the recognizer again.
        AppHost.dialog("선택하세요.").press(DialogInterface.BUTTON_NEUTRAL)
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, AppHost.started(main).action)

        // Recognizer error codes come back as activity result codes; a network timeout shares the
        // network message, and a cancel gets the fallback message.
        val errors = mapOf(
            SpeechRecognizer.ERROR_AUDIO to R.string.str_home_speech_ERROR_AUDIO,
            SpeechRecognizer.ERROR_CLIENT to R.string.str_home_speech_ERROR_CLIENT,
            SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS to R.string.str_home_speech_ERROR_INSUFFICIENT_PERMISSIONS,
            SpeechRecognizer.ERROR_NETWORK to R.string.str_home_speech_ERROR_NETWORK,
            SpeechRecognizer.ERROR_NETWORK_TIMEOUT to R.string.str_home_speech_ERROR_NETWORK,
            SpeechRecognizer.ERROR_NO_MATCH to R.string.str_home_speech_ERROR_NO_MATCH,
            SpeechRecognizer.ERROR_RECOGNIZER_BUSY to R.string.str_home_speech_ERROR_RECOGNIZER_BUSY,
            SpeechRecognizer.ERROR_SERVER to R.string.str_home_speech_ERROR_SERVER,
            SpeechRecognizer.ERROR_SPEECH_TIMEOUT to R.string.str_home_speech_ERROR_SPEECH_TIMEOUT,
            Activity.RESULT_CANCELED to R.string.str_home_speech_ELSE
        )
        for ((code, message) in errors) {
            shadowOf(main).receiveResult(speech, code, null)
            assertEquals(main.getString(message), ShadowToast.getTextOfLatestToast())
        }
    }

    @Test
    fun fileUpload() {
        open()
        AppHost.checkFileUpload(main, web)
    }

    @Test
    fun linksLeaveForOtherSchemes() {
        open()
        val client = shadowOf(web).webViewClient
        // https links stay in the WebView, so the client returns false.
        assertFalse(client.shouldOverrideUrlLoading(web, "https://mhome.homeapp.example/b"))
        // A tel: link is handed to an outside activity with the same uri.
        assertTrue(client.shouldOverrideUrlLoading(web, "tel:0212345678"))
        assertEquals(Uri.parse("tel:0212345678"), AppHost.started(main).data)

        // the store takes every market: link
        val store = ComponentName("com.example.store", "Store")
        shadowOf(AppHost.app.packageManager).addActivityIfNotPresent(store)
        shadowOf(AppHost.app.packageManager).addIntentFilterForActivity(store,
            IntentFilter(Intent.ACTION_VIEW).apply { addCategory(Intent.CATEGORY_DEFAULT); addDataScheme("market") })
        // With activity checking on, a start succeeds only when some activity matches, so the
        // missing scanner cannot be opened while the store can.
        shadowOf(AppHost.app).checkActivities(true)
        // An intent: link whose package is not installed falls back to that package's store page.
        assertTrue(client.shouldOverrideUrlLoading(web, "intent://scan/#Intent;scheme=zxing;package=com.example.scanner;end"))
        assertEquals(Uri.parse("market://details?id=com.example.scanner"), AppHost.started(main).data)
        // a link that names no package has no store page to fall back on
        assertTrue(client.shouldOverrideUrlLoading(web, "intent://open?room=5#Intent;scheme=homeappchat;end"))
        assertNull(shadowOf(main).nextStartedActivity)
    }

    @Test
    fun pageDialogsAndWindows() {
        open()
        val chrome = shadowOf(web).webChromeClient
        val results = mutableListOf<Boolean>()
        // One receiver for every result, so the list gathers answers in the order the dialogs are
        // closed.
        val receiver = JsResult.ResultReceiver { results.add(it.result) }
        chrome.onJsAlert(web, web.url, "알림 내용", JsResult(receiver))
        AppHost.dialog("알림").press(DialogInterface.BUTTON_POSITIVE)
        val confirm = JsResult(receiver)
        chrome.onJsConfirm(web, web.url, "확인할까요?", confirm)
        AppHost.dialog("알림").press(DialogInterface.BUTTON_NEGATIVE)
        val prompt = JsPromptResult(receiver)
        // The prompt's default value fills the edit field; the edited text becomes the page's
        // result.
        chrome.onJsPrompt(web, web.url, "이름?", "홍", prompt)
        AppHost.dialog("알림").run {
            val input = findViewById<EditText>(R.id.edit_txt)!!
            assertEquals("홍", input.text.toString())
            input.setText("홍길동")
            press(DialogInterface.BUTTON_POSITIVE)
        }
        chrome.onGeolocationPermissionsShowPrompt("https://mhome.homeapp.example") { _, allow, _ -> results.add(allow) }
        // The negative button refuses geolocation, which adds false to the list.
        AppHost.dialog("알림").press(DialogInterface.BUTTON_NEGATIVE)
        assertTrue(shadowOf(confirm).wasCancelled())
        // The alert's and prompt's confirmations and the location refusal; the confirm's cancel is
        // checked on its own result instead.
        assertEquals(listOf(true, true, false), results)
        assertEquals("홍길동", prompt.stringResult)

        val video = View(main)
        var hidden = false
        chrome.onShowCustomView(video, WebChromeClient.CustomViewCallback { hidden = true })
        // The video is wrapped in a container that is added to the window's decor view.
        val container = video.parent as View
        assertSame(main.window.decorView, container.parent)
        // Hiding calls the page's callback and takes the container out of the decor view again.
        chrome.onHideCustomView()
        assertTrue(hidden)
        assertNull(container.parent)

        // a popup gets a window of its own, whose page opens in the same view
        val transport = web.WebViewTransport()
        // The message carries the transport; the client fills it with a new WebView and returns
        // true to accept the window.
        assertTrue(chrome.onCreateWindow(web, false, true, Message.obtain(Handler(Looper.getMainLooper()), 0, transport)))
        val popup = transport.webView
        assertNotSame(web, popup)
        // The popup's client does not load the url itself but passes it to the main WebView.
        assertTrue(shadowOf(popup).webViewClient.shouldOverrideUrlLoading(popup, "https://mhome.homeapp.example/popup"))
        assertEquals("https://mhome.homeapp.example/popup", shadowOf(web).lastLoadedUrl)
        // Closing the window finishes the whole activity.
        chrome.onCloseWindow(web)
        AppHost.assertLeaves(main)
    }

    @Test
    fun savedStateKeepsTheUrl() {
        open()
        val saved = Bundle().also { screen.saveInstanceState(it) }
        // The saved state keeps the url under key_open_url, here the home page.
        assertEquals("https://mhome.homeapp.example/?android1", saved.getString("key_open_url"))
    }

    @Test
    fun homeUrlListenerLoadsTheGivenUrl() {
        open()
        // The shared App_Listener instance reaches the open activity, which loads the url it is
        // given.
        App_Listener.getInstance().homeUrlChangeListener.onHomeUrlChanged("https://mhome.homeapp.example/reserve/1")
        assertEquals("https://mhome.homeapp.example/reserve/1", shadowOf(web).lastLoadedUrl)
    }
}
