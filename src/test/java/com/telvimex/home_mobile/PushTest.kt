package com.telvimex.home_mobile

import android.app.Activity
import android.app.NotificationManager
import android.content.Intent
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import com.google.firebase.messaging.RemoteMessage
import com.telvimex.home_mobile.initializer.AppInitializer
import com.telvimex.home_mobile.model.LaunchExtras
import com.telvimex.home_mobile.ui.MainActivity
import com.telvimex.home_mobile.ui.MobileWebActivity
import com.telvimex.home_mobile.ui.push.MessageActivity
import com.telvimex.home_mobile.util.message.FCMListenerService
import com.telvimex.home_mobile.util.message.PushMessageHandler
import com.telvimex.home_mobile.util.message.PushTokenHandler
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PushTest {
    private val notifications get() = shadowOf(AppHost.app.getSystemService(NotificationManager::class.java))
    private val campaign = hashMapOf(
        "pinpoint.campaign.campaign_id" to "c1", "pinpoint.notification.title" to "이벤트",
        "pinpoint.notification.body" to "<b>새 매물</b>", "pinpoint.url" to "https://mhome.homeapp.example/event")

    @Before
    fun setUp() = AppHost.start()

    private fun receive(data: Map<String, String>) = Robolectric.buildService(FCMListenerService::class.java).create().get()
        .onMessageReceived(RemoteMessage.Builder("sender").setData(data).build())

    // The campaign Pinpoint's notification client was last handed (it marks the app's events with it while behind).
    private fun handedCampaign() = PushTokenHandler.getInstance().getPinpointManager(AppHost.app)
        .analyticsClient.createEvent("check").getAttribute("campaign_id")

    private fun message(url: String) = LaunchExtras().apply { title = "이벤트"; content = "<b>새 매물</b>"; this.url = url }

    @Test
    fun receivedInFrontOpensMessageScreen() {
        AppHost.inForeground(true)
        receive(campaign)
        val started = shadowOf(AppHost.app).nextStartedActivity
        assertEquals(MessageActivity::class.java.name, started.component!!.className)
        started.setExtrasClassLoader(LaunchExtras::class.java.classLoader)
        assertEquals("https://mhome.homeapp.example/event", started.getParcelableExtra<LaunchExtras>("key_notification_message")!!.url)
        assertEquals(campaign, started.getSerializableExtra("data"))
        assertNull(notifications.getNotification(1124))
    }

    @Test
    fun receivedBehindPostsNotificationOpeningMain() {
        AppHost.inForeground(false)
        receive(mapOf("pinpoint.url" to "https://mhome.homeapp.example/event"))
        assertNull(notifications.getNotification(1124))
        receive(campaign)
        val notification = notifications.getNotification(1124)
        assertEquals("이벤트", shadowOf(notification).contentTitle)
        assertEquals("새 매물", shadowOf(notification).contentText.toString())
        val open = shadowOf(notification.contentIntent).savedIntent
        assertEquals(MainActivity::class.java.name, open.component!!.className)
        assertEquals("push-notification", open.action)
        assertNull(shadowOf(AppHost.app).nextStartedActivity)
    }

    @Test
    fun mainOpensPushUrlThenHome() {
        AppHost.inForeground(false)
        val intent = Intent(AppHost.app, MainActivity::class.java).setAction("push-notification")
            .putExtra("key_notification_message", message("https://mhome.homeapp.example/event"))
            .putExtra("data", hashMapOf("pinpoint.campaign.campaign_id" to "c2"))
        val controller = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
        val main = controller.get()
        val web = shadowOf(main.findViewById<WebView>(R.id.main_webview)!!)
        val mobile = AppHost.started(main)
        assertEquals(MobileWebActivity::class.java.name, mobile.component!!.className)
        assertEquals("c2", handedCampaign())
        assertEquals("https://mhome.homeapp.example/event", mobile.getStringExtra("mobile_url_data_key"))
        assertNull(web.lastLoadedUrl)
        shadowOf(main).receiveResult(mobile, Activity.RESULT_OK, null)
        assertEquals("https://mhome.homeapp.example/?android1", web.lastLoadedUrl)

        controller.newIntent(Intent().putExtra("key_notification_message", message("https://mhome.homeapp.example/event/2")))
        assertEquals("https://mhome.homeapp.example/event/2", AppHost.started(main).getStringExtra("mobile_url_data_key"))
    }

    @Test
    fun messageScreenShowsAndOpensUrl() {
        val intent = Intent(AppHost.app, MessageActivity::class.java).setAction("push-notification")
            .putExtra("key_notification_message", message("https://mhome.homeapp.example/event"))
            .putExtra("data", hashMapOf("pinpoint.campaign.campaign_id" to "c3")).putExtra("from", "sender")
        AppHost.inForeground(false)
        val screen = Robolectric.buildActivity(MessageActivity::class.java, intent).setup().get()
        assertEquals("이벤트", screen.findViewById<TextView>(R.id.push_title)!!.text.toString())
        assertEquals("새 매물", screen.findViewById<TextView>(R.id.push_content)!!.text.toString())
        screen.findViewById<View>(R.id.push_allow)!!.performClick()
        assertEquals("https://mhome.homeapp.example/event", AppHost.started(screen).getStringExtra("mobile_url_data_key"))
        assertEquals("c3", handedCampaign())
        assertTrue(screen.isFinishing)

        val plain = Robolectric.buildActivity(MessageActivity::class.java,
            Intent(AppHost.app, MessageActivity::class.java).putExtra("key_notification_message", message(""))).setup().get()
        assertEquals(View.GONE, plain.findViewById<View>(R.id.push_allow)!!.visibility)
        plain.findViewById<View>(R.id.push_close)!!.performClick()
        assertTrue(plain.isFinishing)
    }

    @Test
    fun tokenAndPushesGoToPinpoint() {
        assertTrue(androidx.startup.AppInitializer.getInstance(AppHost.app).isEagerlyInitialized(AppInitializer::class.java))
        val pinpoint = PushTokenHandler.getInstance().getPinpointManager(AppHost.app)
        Robolectric.buildService(FCMListenerService::class.java).create().get().onNewToken("token-1")
        assertEquals("token-1", pinpoint.notificationClient.deviceToken)

        AppHost.inForeground(false)
        PushMessageHandler.getInstance().handleMessage(AppHost.app, "sender", campaign)
        assertEquals("c1", handedCampaign())
    }
}
