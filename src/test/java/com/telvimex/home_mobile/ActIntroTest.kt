package com.telvimex.home_mobile

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.ConnectivityManager
import com.telvimex.home_mobile.Activitys.Act_Intro
import com.telvimex.home_mobile.GCM.GCMPreferences
import com.telvimex.home_mobile.model.LaunchExtras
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPausedAsyncTask
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ActIntroTest {

    @Before
    fun setUp() = AppHost.start()

    @After
    fun tearDown() = AppHost.serve()

    // As a tapped older push notification starts it.
    private fun launch(): Act_Intro {
        ShadowDialog.reset()
        val message = LaunchExtras().apply { title = "이벤트"; url = "https://mhome.homeapp.example/event" }
        val intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            .setComponent(ComponentName(AppHost.app, Act_Intro::class.java)).putExtra("key_notification_message", message)
        return Robolectric.buildActivity(Act_Intro::class.java, intent).setup().get()
    }

    private fun assertClosesBy(title: String, button: Int) {
        val intro = launch()
        AppHost.dialog(title).press(button)
        AppHost.assertLeaves(intro)
    }

    @Test
    fun deviceIdAndPushStateThenMainWithPushExtras() {
        AppHost.serve("push.default" to "disable")
        val main = AppHost.started(launch())
        assertEquals(MainActivity::class.java.name, main.component!!.className)
        assertEquals("http://m.service.example/?android", main.getStringExtra("mobile_url_data_key"))
        main.setExtrasClassLoader(LaunchExtras::class.java.classLoader)
        assertEquals("https://mhome.homeapp.example/event", main.getParcelableExtra<LaunchExtras>("key_notification_message")!!.url)
        assertEquals("N", GCMPreferences.load_Push_Allow_State_Preferences(AppHost.app))
        val deviceId = My_Application.getDEVICE_ID()
        assertEquals(deviceId, My_SharedPreference().load_DeviceId_Preferences(AppHost.app))

        AppHost.serve("push.default" to "enable")
        AppHost.started(launch())
        assertEquals("Y", GCMPreferences.load_Push_Allow_State_Preferences(AppHost.app))
        assertEquals(deviceId, My_Application.getDEVICE_ID())
    }

    @Test
    fun updateDialogOpensDownloadOrCloses() {
        AppHost.serve("version.latestVersionCode" to "2")
        val intro = launch()
        AppHost.assertUpdateOpensDownload(intro)

        assertClosesBy("업데이트 안내", DialogInterface.BUTTON_NEGATIVE)
    }

    @Test
    fun errorDialogsCloseTheApp() {
        AppHost.serve("server.up" to "false")
        assertClosesBy("서버 연결 오류", DialogInterface.BUTTON_POSITIVE)
        AppHost.serve("version.latestVersionCode" to "2", "version.downloadUrl" to "")
        assertClosesBy("안내", DialogInterface.BUTTON_POSITIVE)
        val networks = shadowOf(AppHost.app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
        for (type in listOf(ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI)) networks.setNetworkInfo(type, null)
        assertClosesBy("네트워크 연결 오류", DialogInterface.BUTTON_POSITIVE)
    }

    @Test
    fun backDuringTheServerCheckShowsNoDialog() {
        ShadowPausedAsyncTask.overrideExecutor { }
        val intro = launch()
        intro.onBackPressed()
        AppHost.await { true }
        assertNull(ShadowDialog.getLatestDialog())
        assertTrue(intro.isFinishing)
    }

    @Test
    fun closeAppPrunesCacheFilesOlderThanThreeDays() {
        val hour = 3_600_000L
        val now = System.currentTimeMillis()
        val old = File(AppHost.app.cacheDir, "web/old.tmp").apply { parentFile!!.mkdirs(); writeText("x"); setLastModified(now - 73 * hour) }
        val recent = File(AppHost.app.cacheDir, "recent.tmp").apply { writeText("x"); setLastModified(now - 71 * hour) }
        val screen = Robolectric.buildActivity(Activity::class.java).setup().get()
        (AppHost.app as My_Application).closeApp(screen)
        assertFalse(old.exists())
        assertTrue(recent.exists())
        assertTrue(screen.isFinishing)
    }
}
