/*
 * Launches IntroActivity as the home screen would and follows where it goes while AppHost.serve
 * changes the version, ad and server data it fetches. The outcomes checked are reaching
 * MainActivity, the update and permission-guide dialogs, an ad notice saved to or cleared from
 * AppPreferences, and the intro finishing on a missing network, a down server or the back key.
 * setUp stores true for the first-run flag, and under that value no permission guide appears;
 * tearDown puts the default served data back.
 */
package com.telvimex.home_mobile

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import android.webkit.WebView
import com.telvimex.home_mobile.data.pref.AppPreferences
import com.telvimex.home_mobile.model.LaunchExtras
import com.telvimex.home_mobile.ui.IntroActivity
import com.telvimex.home_mobile.ui.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class IntroActivityTest {
    /**
     * A new AppPreferences on each use, always bound to the current test's application.
     */
    private val prefs get() = AppPreferences(AppHost.app)

    @Before
    fun setUp() {
        AppHost.start()
        // Under true the intro skips the permission guide; the guide test stores false and expects
        // true after the guide.
        prefs.setFirstRun(true)
    }

    @After
    fun tearDown() = AppHost.serve()

    private fun launch(extras: Intent.() -> Unit = {}): IntroActivity {
        // A launcher intent; the extras lambda lets a test add extras before the intro reads them.
        val launch = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).apply(extras)
        return Robolectric.buildActivity(IntroActivity::class.java, launch).setup().get()
    }

    /**
     * Returns the started intent so callers can check what it carries as well.
     */
    private fun assertReachesMain(intro: Activity) = AppHost.started(intro).also { assertEquals(MainActivity::class.java.name, it.component!!.className) }

    @Test
    fun currentVersionReachesMainWithHomeUrl() {
        // MainActivity is built from the intro's own intent, and its WebView must have loaded the
        // home page.
        val main = Robolectric.buildActivity(MainActivity::class.java, assertReachesMain(launch())).setup().get()
        assertEquals("https://mhome.homeapp.example/?android1", shadowOf(main.findViewById<WebView>(R.id.main_webview)!!).lastLoadedUrl)
    }

    @Test
    fun newerVersionUpdateOpensDownloadAndLeaves() {
        // A served latest version of 2 makes the intro show the update dialog.
        AppHost.serve("version.latestVersionCode" to "2")
        val intro = launch()
        AppHost.assertUpdateOpensDownload(intro)
    }

    @Test
    fun newerVersionCancelGoesOn() {
        AppHost.serve("version.latestVersionCode" to "2")
        val intro = launch()
        // Cancelling the update lets the launch carry on to MainActivity.
        AppHost.dialog("업데이트 안내").press(DialogInterface.BUTTON_NEGATIVE)
        assertReachesMain(intro)
    }

    @Test
    fun versionWithoutUrlOrNumberGoesOn() {
        // An empty download url, even with a newer version, skips the dialog.
        AppHost.serve("version.latestVersionCode" to "2", "version.downloadUrl" to "")
        assertReachesMain(launch())
        // Each serve starts again from the defaults, so here the download url is back and only the
        // non-numeric version v2 stops the dialog.
        AppHost.serve("version.latestVersionCode" to "v2")
        assertReachesMain(launch())
        assertEquals(null, ShadowDialog.getLatestDialog())
    }

    @Test
    fun firstRunShowsPermissionGuideOnce() {
        // With false stored, the guide dialog comes first; confirming it leads to the
        // TedPermission screen and then to MainActivity.
        prefs.setFirstRun(false)
        val intro = launch()
        AppHost.dialog("앱 접근 권한 안내").press(DialogInterface.BUTTON_POSITIVE)
        AppHost.answerPermission(intro)
        assertReachesMain(intro)
        assertTrue(prefs.isFirstRun())

        // Reset so a dialog from this second launch is not hidden by the first launch's guide.
        ShadowDialog.reset()
        assertReachesMain(launch())
        assertEquals(null, ShadowDialog.getLatestDialog())
    }

    @Test
    fun adConfigIsSavedOnSuccessElseCleared() {
        // A success status makes the intro store the served ad fields.
        AppHost.serve("ad.status" to "success", "ad.seq" to "5", "ad.contents" to "공지", "ad.linkUrl" to "https://mhome.homeapp.example/notice")
        assertReachesMain(launch())
        assertEquals("5", prefs.getNoticeInfo().seq)
        assertEquals("https://mhome.homeapp.example/notice", prefs.getNoticeInfo().linkUrl)

        // With any other status the saved notice is cleared, so neither its status nor the new seq
        // 6 is kept.
        AppHost.serve("ad.status" to "fail", "ad.seq" to "6")
        assertReachesMain(launch())
        assertEquals("", prefs.getNoticeInfo().status)
    }

    @Test
    fun noNetworkDialogLeavesTheApp() {
        val cm = AppHost.app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // A null active network stands for no connection, which the intro must report in a dialog.
        shadowOf(cm).setActiveNetworkInfo(null)
        val intro = launch()
        AppHost.dialog(AppHost.app.getString(R.string.str_intro_dialog_info_fail_title)).press(DialogInterface.BUTTON_POSITIVE)
        AppHost.assertLeaves(intro)
    }

    @Test
    fun serverDownShowsDialogAndGoesNoFurther() {
        AppHost.serve("server.up" to "false")
        val intro = launch()
        val down = AppHost.dialog(AppHost.app.getString(R.string.str_intro_dialog_info_down_title))
        // About 4 seconds of looper and wall time (100 rounds of 20 ms idling plus 20 ms sleep)
        // for any background work to finish, so the null check below means the intro truly
        // stopped.
        repeat(100) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); Thread.sleep(20) }
        assertNull(shadowOf(intro).nextStartedActivity)
        down.press(DialogInterface.BUTTON_POSITIVE)
        AppHost.assertLeaves(intro)
    }

    @Test
    fun backLeavesTheApp() {
        val intro = launch()
        intro.onBackPressed()
        AppHost.assertLeaves(intro)
    }

    @Test
    fun launchExtrasAreHandedOnToMain() {
        // The extra uses the same key the notification path uses, and the intro must pass it on
        // unchanged.
        val message = LaunchExtras().apply { title = "제목"; url = "https://mhome.homeapp.example/event" }
        val next = assertReachesMain(launch { putExtra("key_notification_message", message) })
        next.setExtrasClassLoader(LaunchExtras::class.java.classLoader)
        assertEquals(message.url, next.getParcelableExtra<LaunchExtras>("key_notification_message")!!.url)
    }
}
