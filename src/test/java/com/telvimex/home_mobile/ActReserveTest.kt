package com.telvimex.home_mobile

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.net.Uri
import android.provider.MediaStore
import android.provider.Settings
import android.view.KeyEvent
import android.webkit.JsPromptResult
import android.webkit.JsResult
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import com.telvimex.home_mobile.Activitys.Act_Reserve
import com.telvimex.home_mobile.GCM.GCMPreferences
import com.telvimex.home_mobile.ui.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPausedAsyncTask
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ActReserveTest {
    private lateinit var reserve: Act_Reserve
    private lateinit var web: WebView
    private val pushSwitch get() = reserve.findViewById<SwitchCompat>(R.id.switch_push)!!
    private val pushState get() = reserve.findViewById<TextView>(R.id.tv_push_state)!!

    @Before
    fun setUp() {
        AppHost.start()
        My_Application.setDEVICE_ID("device-" + System.nanoTime())
    }

    @After
    fun tearDown() = AppHost.serve()

    // As My_App_Util.goReservePage starts it.
    private fun open(pushAllowed: String = "N") {
        GCMPreferences.save_Push_Allow_State_Preferences(Robolectric.buildActivity(Activity::class.java).get(), pushAllowed)
        val intent = Intent(AppHost.app, Act_Reserve::class.java).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
        reserve = Robolectric.buildActivity(Act_Reserve::class.java, intent).setup().get()
        web = reserve.findViewById(R.id.webview)!!
    }

    private fun bridge(method: String, vararg args: String) {
        val bridge = shadowOf(web).getJavascriptInterface("AndroidBridge")
        bridge.javaClass.methods.first { it.name == method }.apply { isAccessible = true }.invoke(bridge, *args)
        AppHost.await { true }
    }

    @Test
    fun loadsReserveUrlWithDeviceIdAndToolbarAndBack() {
        open()
        assertEquals("https://mhome.homeapp.example/jointSearch/?android&device_id=" + My_Application.getDEVICE_ID(), shadowOf(web).lastLoadedUrl)
        reserve.onOptionsItemSelected(RoboMenuItem(R.id.action_refresh))
        assertEquals(1, shadowOf(web).reloadInvocations)
        reserve.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        assertTrue(reserve.isFinishing)

        open()
        reserve.onOptionsItemSelected(RoboMenuItem(android.R.id.home))
        assertTrue(reserve.isFinishing)

        My_Application.setDEVICE_ID(null)
        open()
        assertEquals("사이트를 찾을 수가 없습니다.", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(web).lastLoadedUrl)
    }

    @Test
    fun pushSwitchShowsAndChangesTheState() {
        open("Y")
        assertTrue(pushSwitch.isChecked)
        assertEquals(reserve.getColor(R.color.accent), pushState.currentTextColor)
        pushSwitch.performClick()
        AppHost.await { ShadowToast.getTextOfLatestToast() }
        assertEquals("알림설정이 변경 되었습니다.", ShadowToast.getTextOfLatestToast())
        assertEquals("N", GCMPreferences.load_Push_Allow_State_Preferences(AppHost.app))
        assertEquals("OFF", pushState.text.toString())
        assertEquals(reserve.getColor(R.color.secondary_text), pushState.currentTextColor)
        AppHost.await { AppHost.requests("push_change.html", "device_id=" + My_Application.getDEVICE_ID(), "push_status=disable", "-> 200 1").firstOrNull() }
    }

    @Test
    fun failedChangePutsTheSwitchBack() {
        open("N")
        AppHost.serve("server.up" to "false")
        pushSwitch.performClick()
        AppHost.await { ShadowToast.getTextOfLatestToast() }
        assertEquals("설정변경에 실패하였습니다.", ShadowToast.getTextOfLatestToast())
        assertFalse(pushSwitch.isChecked)
        assertEquals("N", GCMPreferences.load_Push_Allow_State_Preferences(AppHost.app))
        Thread.sleep(500)
        AppHost.await { true }
        assertEquals(1, AppHost.requests("push_change.html", "device_id=" + My_Application.getDEVICE_ID()).size)
    }

    @Test
    fun leavingDuringAChangeShowsNoFailure() {
        ShadowPausedAsyncTask.overrideExecutor { }
        val intent = Intent(AppHost.app, Act_Reserve::class.java)
        val screen = Robolectric.buildActivity(Act_Reserve::class.java, intent).setup()
        screen.get().findViewById<SwitchCompat>(R.id.switch_push)!!.performClick()
        screen.pause().stop().destroy()
        AppHost.await { true }
        assertNull(ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun bridgeHandsUrlToHomeAndOpensLocationSettings() {
        val main = Robolectric.buildActivity(MainActivity::class.java, Intent(AppHost.app, MainActivity::class.java)).setup().get()
        open()
        val page = web.url!!
        bridge("openLocSetting")
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, AppHost.started(reserve).action)
        // a page that is not the site's own over https gets nothing from the bridge
        web.loadUrl("http://mhome.homeapp.example/list")
        bridge("openLocSetting")
        bridge("openReserveItemList", "https://mhome.homeapp.example/reserve/7")
        assertNull(shadowOf(reserve).nextStartedActivity)
        assertFalse(reserve.isFinishing)
        web.loadUrl(page)
        bridge("openReserveItemList", "https://mhome.homeapp.example/reserve/7")
        assertEquals("https://mhome.homeapp.example/reserve/7", shadowOf(main.findViewById<WebView>(R.id.main_webview)!!).lastLoadedUrl)
        assertTrue(reserve.isFinishing)
    }

    @Test
    fun pageDialogsAnswerThePage() {
        open()
        val chrome = shadowOf(web).webChromeClient
        val answers = mutableListOf<Boolean>()
        val receiver = JsResult.ResultReceiver { answers.add(it.result) }
        chrome.onJsAlert(web, web.url, "알림 내용", JsResult(receiver))
        AppHost.dialog("안내").press(DialogInterface.BUTTON_POSITIVE)
        ShadowDialog.reset()
        val confirm = JsResult(receiver)
        chrome.onJsConfirm(web, web.url, "확인할까요?", confirm)
        AppHost.dialog("안내").press(DialogInterface.BUTTON_NEGATIVE)
        ShadowDialog.reset()
        val prompt = JsPromptResult(receiver)
        chrome.onJsPrompt(web, web.url, "이름?", "홍", prompt)
        AppHost.dialog("안내").run {
            val input = findViewById<EditText>(R.id.edit_txt)!!
            assertEquals("홍", input.text.toString())
            input.setText("홍길동")
            press(DialogInterface.BUTTON_POSITIVE)
        }
        assertTrue(shadowOf(confirm).wasCancelled())
        assertEquals(listOf(true, true), answers)
        assertEquals("홍길동", prompt.stringResult)
    }

    @Test
    fun linksLeaveByTheirKind() {
        open()
        val client = shadowOf(web).webViewClient
        fun leaves(url: String): Intent {
            assertTrue(client.shouldOverrideUrlLoading(web, url))
            return AppHost.started(reserve)
        }
        assertFalse(client.shouldOverrideUrlLoading(web, "http://mhome.homeapp.example/list"))
        assertEquals("video/*", leaves("http://media.homeapp.example/tour.mp4").type)
        assertEquals(Intent.ACTION_SENDTO, leaves("sms:01012345678").action)
        assertEquals(Intent.ACTION_SENDTO, leaves("mailto:help@homeapp.example").action)
        assertEquals(Intent.ACTION_DIAL, leaves("tel:0212345678").action)
        shadowOf(AppHost.app.packageManager).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true)
        shadowOf(AppHost.app).grantPermissions(Manifest.permission.CALL_PHONE)
        assertEquals(Intent.ACTION_CALL, leaves("tel:0212345678").action)
        assertEquals(Intent.CATEGORY_BROWSABLE, leaves("market://details?id=com.example.app").categories.single())

        val store = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.scanner"))
        shadowOf(AppHost.app.packageManager).addResolveInfoForIntent(store,
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "com.example.store"; name = "Store" } })
        shadowOf(AppHost.app).checkActivities(true)
        assertEquals(store.data, leaves("intent://scan/#Intent;package=com.example.scanner;end;").data)
    }

    @Test
    fun fileChooserOffersCameraAndReturnsTheImage() {
        val cameraApp = ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "com.example.camera"; name = "Camera" } }
        shadowOf(AppHost.app.packageManager).addResolveInfoForIntent(Intent(MediaStore.ACTION_IMAGE_CAPTURE), cameraApp)
        open()
        val chrome = shadowOf(web).webChromeClient
        val answers = mutableListOf<List<Uri>?>()
        val picked = Uri.parse("content://media/external/images/3")
        chrome.onShowFileChooser(web, { answers.add(it?.toList()) }, null)
        shadowOf(reserve).receiveResult(AppHost.started(reserve), Activity.RESULT_OK, Intent().setData(picked))

        chrome.onShowFileChooser(web, { answers.add(it?.toList()) }, null)
        val chooser = AppHost.started(reserve)
        val camera = chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)!!.single() as Intent
        assertEquals("com.example.camera", camera.`package`)
        shadowOf(reserve).receiveResult(chooser, Activity.RESULT_OK, null)
        // a result with no request waiting is passed over
        shadowOf(reserve).receiveResult(chooser, Activity.RESULT_CANCELED, null)
        assertEquals(listOf(listOf(picked), listOf(camera.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT))), answers)
    }
}
