package com.telvimex.home_mobile

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.ConnectivityManager
import android.webkit.WebView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.gun0912.tedpermission.TedPermissionActivity
import com.telvimex.home_mobile.data.pref.AppPreferences
import com.telvimex.home_mobile.model.LaunchExtras
import com.telvimex.home_mobile.ui.IntroActivity
import com.telvimex.home_mobile.ui.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class IntroActivityTest {
    private val prefs get() = AppPreferences(AppHost.app)

    @Before
    fun setUp() {
        AppHost.start()
        prefs.setFirstRun(true)
    }

    @After
    fun tearDown() = AppHost.serve()

    private fun launch(extras: Intent.() -> Unit = {}): IntroActivity {
        val launch = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).apply(extras)
        return Robolectric.buildActivity(IntroActivity::class.java, launch).setup().get()
    }

    private fun started(activity: Activity) = AppHost.await { shadowOf(activity).nextStartedActivity }

    private fun assertReachesMain(intro: Activity) = started(intro).also { assertEquals(MainActivity::class.java.name, it.component!!.className) }

    private fun assertLeaves(activity: Activity) = AppHost.await { activity.isFinishing.takeIf { it } }

    private fun dialog(title: String): AlertDialog {
        val dialog = AppHost.await { ShadowDialog.getLatestDialog() as AlertDialog? }
        assertEquals(title, dialog.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text.toString())
        return dialog
    }

    @Test
    fun currentVersionReachesMainWithHomeUrl() {
        val main = Robolectric.buildActivity(MainActivity::class.java, assertReachesMain(launch())).setup().get()
        assertEquals("https://mhome.homeapp.example/?android1", shadowOf(main.findViewById<WebView>(R.id.main_webview)!!).lastLoadedUrl)
    }

    @Test
    fun newerVersionUpdateOpensDownloadAndLeaves() {
        AppHost.serve("version.latestVersionCode" to "2")
        val intro = launch()
        dialog("업데이트 안내").getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        val download = started(intro)
        assertEquals(Intent.ACTION_VIEW, download.action)
        assertEquals("https://home.company.example/app/download.html", download.dataString)
        assertLeaves(intro)
    }

    @Test
    fun newerVersionCancelGoesOn() {
        AppHost.serve("version.latestVersionCode" to "2")
        val intro = launch()
        dialog("업데이트 안내").getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        assertReachesMain(intro)
    }

    @Test
    fun versionWithoutUrlOrNumberGoesOn() {
        AppHost.serve("version.latestVersionCode" to "2", "version.downloadUrl" to "")
        assertReachesMain(launch())
        AppHost.serve("version.latestVersionCode" to "v2")
        assertReachesMain(launch())
        assertEquals(null, ShadowDialog.getLatestDialog())
    }

    @Test
    fun firstRunShowsPermissionGuideOnce() {
        prefs.setFirstRun(false)
        shadowOf(AppHost.app).grantPermissions(
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE)
        val intro = launch()
        dialog("앱 접근 권한 안내").getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        val ask = started(intro)
        assertEquals(TedPermissionActivity::class.java.name, ask.component!!.className)
        Robolectric.buildActivity(TedPermissionActivity::class.java, ask).setup()
        assertReachesMain(intro)
        assertTrue(prefs.isFirstRun())

        ShadowDialog.reset()
        assertReachesMain(launch())
        assertEquals(null, ShadowDialog.getLatestDialog())
    }

    @Test
    fun adConfigIsSavedOnSuccessElseCleared() {
        AppHost.serve("ad.status" to "success", "ad.seq" to "5", "ad.contents" to "공지", "ad.linkUrl" to "https://mhome.homeapp.example/notice")
        assertReachesMain(launch())
        assertEquals("5", prefs.getNoticeInfo().seq)
        assertEquals("https://mhome.homeapp.example/notice", prefs.getNoticeInfo().linkUrl)

        AppHost.serve("ad.status" to "fail", "ad.seq" to "6")
        assertReachesMain(launch())
        assertEquals("", prefs.getNoticeInfo().status)
    }

    @Test
    fun noNetworkDialogLeavesTheApp() {
        val cm = AppHost.app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        shadowOf(cm).setActiveNetworkInfo(null)
        val intro = launch()
        dialog(AppHost.app.getString(R.string.str_intro_dialog_info_fail_title)).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertLeaves(intro)
    }

    @Test
    fun serverDownShowsDialogAndNextStepStillRuns() {
        AppHost.serve("server.up" to "false")
        val intro = launch()
        val down = dialog(AppHost.app.getString(R.string.str_intro_dialog_info_down_title))
        assertReachesMain(intro)
        down.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertLeaves(intro)
    }

    @Test
    fun backLeavesTheApp() {
        val intro = launch()
        intro.onBackPressed()
        assertLeaves(intro)
    }

    @Test
    fun launchExtrasAreHandedOnToMain() {
        val message = LaunchExtras().apply { title = "제목"; url = "https://mhome.homeapp.example/event" }
        val next = assertReachesMain(launch { putExtra("key_notification_message", message) })
        next.setExtrasClassLoader(LaunchExtras::class.java.classLoader)
        assertEquals(message.url, next.getParcelableExtra<LaunchExtras>("key_notification_message")!!.url)
    }
}
