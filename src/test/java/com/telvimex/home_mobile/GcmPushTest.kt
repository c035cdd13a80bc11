/*
 * Drives push messages and device registration through the app's GCM classes. A message handed to
 * GCMListenerService on a worker thread either posts notification 1124, whose tap runs Act_Intro
 * and then MainActivity, or, when My_Application says the app is running, starts Act_Message at
 * once. Act_Message is built directly with a PushMessage_Bean to check its dialog buttons and
 * where each one leads. Registration runs GCMRegistrationIntentService and waits for its
 * completion broadcast before checking the stored preferences and the request log. Each test
 * starts with the app marked not running, and the served data is reset afterwards.
 */
package com.telvimex.home_mobile

import android.app.Activity
import android.app.Notification
import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.os.Bundle
import android.preference.PreferenceManager
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.telvimex.home_mobile.Activitys.Act_Intro
import com.telvimex.home_mobile.Activitys.Act_Message
import com.telvimex.home_mobile.Activitys.Act_Reserve
import com.telvimex.home_mobile.GCM.GCMListenerService
import com.telvimex.home_mobile.GCM.GCMPreferences
import com.telvimex.home_mobile.GCM.GCMRegistrationIntentService
import com.telvimex.home_mobile.GCM.PushMessage_Bean
import com.telvimex.home_mobile.Handler.Handler_Push_Intro
import com.telvimex.home_mobile.model.LaunchExtras
import com.telvimex.home_mobile.ui.MainActivity
import com.telvimex.home_mobile.ui.MobileWebActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class GcmPushTest {
    /**
     * A getter, not a stored value, so each use reads the NotificationManager of the application
     * that belongs to the current test.
     */
    private val notifications get() = shadowOf(AppHost.app.getSystemService(NotificationManager::class.java))
    private val event = "https://mhome.homeapp.example/event"

    @Before
    fun setUp() {
        // Installs the manifest's providers, marks the app as in front and grants location, audio
        // and storage permissions.
        AppHost.start()
        // With the app marked not running, the listener takes the notification path unless a test
        // switches this on.
        My_Application.setAppRunning(false)
    }

    @After
    fun tearDown() = AppHost.serve()

    /**
     * Writes an 8x8 PNG into the cache dir and returns its file URI, so a message's image field
     * points at a readable image; each call overwrites the same file.
     */
    private fun image() = File(AppHost.app.cacheDir, "push.png").apply {
        outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
    }.toURI().toString()

    // As GCM hands a message over: on a worker thread.
    private fun receive(vararg fields: Pair<String, String>) {
        // Every field goes in as a string, the form in which the listener receives message data.
        val data = Bundle().apply { fields.forEach { putString(it.first, it.second) } }
        val service = Robolectric.buildService(GCMListenerService::class.java).create().get()
        // join blocks until onMessageReceived returns, so the notification or started activity
        // exists before the test checks it.
        thread { service.onMessageReceived("sender", data) }.join()
    }

    // Act_Message as the listener starts it, while the intro the app began with is there to be told.
    private fun showMessage(message: PushMessage_Bean?): Act_Message {
        // The intro is only constructed, never created; Act_Message needs an instance it can reach
        // through Handler_Push_Intro.
        Handler_Push_Intro.activity = Robolectric.buildActivity(Act_Intro::class.java).get()
        // Clears earlier dialogs so AppHost.dialog finds the one this screen shows, not one left
        // by a screen built before it in the same test.
        ShadowDialog.reset()
        val intent = Intent(AppHost.app, Act_Message::class.java)
        // With a null message no extra is put, which is the case where Act_Message finishes
        // straight away.
        message?.let { intent.putExtra("key_notification_message", it) }
        return Robolectric.buildActivity(Act_Message::class.java, intent).setup().get()
    }

    /**
     * The default empty url stands for a message that has no content page to open.
     */
    private fun message(type: String, url: String = "") = PushMessage_Bean().apply {
        title = "이벤트"; content = "새 매물"; setType(type); content_url = url
    }

    @Test
    fun receivedWhileClosedNotifiesAndOpensIntroThenMain() {
        // The msg field carries markup; the content text asserted next is the same words with the
        // tags gone.
        receive("title" to "이벤트", "msg" to "<b>새 매물</b>", "url" to event, "big_image_url" to image())
        val notification = notifications.getNotification(1124)
        assertEquals("이벤트", shadowOf(notification).contentTitle)
        assertEquals("새 매물", shadowOf(notification).contentText.toString())
        // The picture extra exists only because big_image_url pointed at an image that could be
        // decoded.
        assertNotNull(notification.extras.get(Notification.EXTRA_PICTURE))
        // savedIntent is the Intent the PendingIntent would send, so the tap can be replayed
        // without the notification shade.
        val open = shadowOf(notification.contentIntent).savedIntent
        assertEquals(Act_Intro::class.java.name, open.component!!.className)

        // The intro is launched with the notification's own intent, and it must hand on to
        // MainActivity.
        val main = AppHost.started(Robolectric.buildActivity(Act_Intro::class.java, open).setup().get())
        assertEquals(MainActivity::class.java.name, main.component!!.className)
        // The extras are unparcelled in the test, so the class loader has to know LaunchExtras.
        main.setExtrasClassLoader(LaunchExtras::class.java.classLoader)
        // The message's url field arrives at MainActivity as LaunchExtras.url.
        assertEquals(event, main.getParcelableExtra<LaunchExtras>("key_notification_message")!!.url)
    }

    @Test
    fun receivedWhileRunningOpensMessageAtOnce() {
        My_Application.setAppRunning(true)
        receive("title" to "이벤트", "msg" to "새 매물", "type" to "reserve")
        // The listener starts the activity from the application context, so the start is read from
        // the application's shadow rather than from an activity's.
        val started = shadowOf(AppHost.app).nextStartedActivity
        assertEquals(Act_Message::class.java.name, started.component!!.className)
        started.setExtrasClassLoader(PushMessage_Bean::class.java.classLoader)
        assertEquals("reserve", started.getParcelableExtra<PushMessage_Bean>("key_notification_message")!!.type)
    }

    @Test
    fun messageWithUrlOpensItAndCountsTheView() {
        // A uid unique to this run, so the request-log line awaited at the end can only come from
        // this test.
        val uid = "u" + System.nanoTime()
        // Posts a notification under 1124 first, so the later null check proves that confirming
        // the message cancels it.
        AppHost.app.getSystemService(NotificationManager::class.java)!!.notify(1124, Notification())
        val screen = showMessage(message("default", event).apply { setUid(uid); content_image_url = image() })
        val dialog = AppHost.dialog("이벤트")
        assertEquals("새 매물", dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        // Tapping the image opens the content url just as the detail button does.
        dialog.findViewById<ImageView>(R.id.iv_image)!!.performClick()
        assertEquals(event, AppHost.started(screen).getStringExtra("mobile_url_data_key"))
        // With a url present, the positive button reads as a detail button instead of a close
        // button.
        assertEquals("상세보기", dialog.getButton(DialogInterface.BUTTON_POSITIVE).text)
        dialog.press(DialogInterface.BUTTON_POSITIVE)
        val detail = AppHost.started(screen)
        assertEquals(MobileWebActivity::class.java.name, detail.component!!.className)
        assertEquals(event, detail.getStringExtra("mobile_url_data_key"))
        assertNull(notifications.getNotification(1124))
        assertTrue(screen.isFinishing)
        // The view count is requested in the background, so the log is polled until the GET
        // carrying this uid appears with the expected result.
        AppHost.await { AppHost.requests("GET push.homeservice.example/push/view_count.html {uid=$uid} -> 200 1").firstOrNull() }
    }

    @Test
    fun reserveTypeOpensReservePageOtherwiseOnlyClose() {
        val reserve = showMessage(message("reserve"))
        // For type reserve, the positive button leads to Act_Reserve.
        AppHost.dialog("이벤트").press(DialogInterface.BUTTON_POSITIVE)
        assertEquals(Act_Reserve::class.java.name, AppHost.started(reserve).component!!.className)

        val plain = showMessage(message("default"))
        val dialog = AppHost.dialog("이벤트")
        // Without a url, the message offers only one button: the negative button is hidden and the
        // positive one closes.
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).visibility)
        assertEquals("닫기", dialog.getButton(DialogInterface.BUTTON_POSITIVE).text)
        dialog.press(DialogInterface.BUTTON_POSITIVE)
        assertTrue(plain.isFinishing)

        // No message extra at all: the screen finishes during setup.
        assertTrue(showMessage(null).isFinishing)
    }

    private fun register(): Boolean {
        var completed = false
        // The receiver is registered before the service starts, so the completion broadcast cannot
        // arrive with nobody listening.
        LocalBroadcastManager.getInstance(AppHost.app).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                completed = true
            }
        }, IntentFilter(GCMPreferences.REGISTRATION_COMPLETE))
        // startCommand(0, 1) sends the service an empty intent, with flags 0 and start id 1.
        Robolectric.buildService(GCMRegistrationIntentService::class.java).create().startCommand(0, 1)
        // Waits up to 20 seconds, twice the default, because the retry path makes several requests
        // before it finishes; the result is always true.
        return AppHost.await(20) { completed.takeIf { it } }
    }

    @Test
    fun registrationPostsTheDeviceAndStoresItsToken() {
        My_Application.setDEVICE_ID("device-registered")
        // The push allow state Y is what turns into push_status=enable in the posted body; a plain
        // Activity is enough to act as the Context here.
        GCMPreferences.save_Push_Allow_State_Preferences(Robolectric.buildActivity(Activity::class.java).get(), "Y")
        register()
        val prefs = PreferenceManager.getDefaultSharedPreferences(AppHost.app)
        assertTrue(prefs.getBoolean(GCMPreferences.SENT_TOKEN_TO_SERVER, false))
        // The stored app version is 1 after a registration that succeeded.
        assertEquals(1, prefs.getInt(GCMPreferences.PROPERTY_APP_VERSION, 0))
        val token = prefs.getString(GCMPreferences.PROPERTY_REG_ID, null)!!
        AppHost.await {
            AppHost.requests("POST push.service.example/app/home/device_regist.html", "device_id=device-registered",
                "push_status=enable", "reg_id=$token", "-> 200 1").firstOrNull()
        }
    }

    @Test
    fun registrationRetriesWhileTheServerIsDown() {
        My_Application.setDEVICE_ID("device-retried")
        AppHost.serve("server.up" to "false")
        register()
        // With the server down the device POST is made exactly 3 times, each logged with 503; no
        // allow state was saved, so the status is disable.
        assertEquals(3, AppHost.requests("device_regist.html", "device_id=device-retried", "push_status=disable", "-> 503").size)
        // not registered: the token is not marked as sent, so a later start tries again
        val prefs = PreferenceManager.getDefaultSharedPreferences(AppHost.app)
        // The default here is true, so this check passes only if false was actually stored, not
        // merely left unset.
        assertFalse(prefs.getBoolean(GCMPreferences.SENT_TOKEN_TO_SERVER, true))
        assertNull(prefs.getString(GCMPreferences.PROPERTY_REG_ID, null))
    }
}
