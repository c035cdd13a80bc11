/*
 * Turns Firebase data messages into a LaunchExtras holding a title, body and URL. If the app is in
 * the foreground, it opens MessageActivity directly; otherwise it posts a system notification
 * whose tap opens MainActivity. Both intents carry the same extras: the message, a copy of the raw
 * data map and the sender. Both also carry the "push-notification" action, which MessageActivity
 * checks before passing the data on. New device tokens are registered through PushTokenHandler's
 * Pinpoint manager.
 */
package com.telvimex.home_mobile.util.message

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.graphics.Color
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.telvimex.home_mobile.ForegroundTracker
import com.telvimex.home_mobile.GCM.GCMPreferences
import com.telvimex.home_mobile.HtmlTextUtil
import com.telvimex.home_mobile.R
import com.telvimex.home_mobile.model.LaunchExtras
import com.telvimex.home_mobile.ui.MainActivity
import com.telvimex.home_mobile.ui.push.MessageActivity

class FCMListenerService : FirebaseMessagingService() {

    private fun showNotification(message: LaunchExtras, from: String, data: HashMap<String, String>) {
        // The same channel id is given to the builder on every Android version; the channel itself
        // is created only on API 26 and later.
        val channelId = getString(R.string.default_notification_channel_id)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val name: CharSequence = getString(R.string.channel_name)
            val description = getString(R.string.channel_description)
            val channel = NotificationChannel(getString(R.string.default_notification_channel_id), name, NotificationManager.IMPORTANCE_LOW)
            channel.description = description
            channel.enableLights(true)
            channel.lightColor = Color.GREEN
            channel.enableVibration(true)
            // Android reads the pattern as alternating off and on times in milliseconds: wait 100,
            // vibrate 200, wait 300, vibrate 400, and so on.
            channel.vibrationPattern = longArrayOf(100, 200, 300, 400, 500, 400, 300, 200, 400)
            // With private visibility, the lock screen shows the notification but hides its
            // content.
            channel.lockscreenVisibility = NotificationCompat.VISIBILITY_PRIVATE

            // Register the channel with the system. You can't change the importance
            // or other notification behaviors after this.
            val notificationManager = getSystemService(NotificationManager::class.java)!!
            // Creating a channel whose id already exists does not reset the user's settings, so
            // this can safely run for every message.
            notificationManager.createNotificationChannel(channel)
            // The channel under the old id is deleted on each call, not just once.
            notificationManager.deleteNotificationChannel(getString(R.string.old_notification_id))
        }
        // In the foreground, no notification is posted; the message screen opens at once.
        if (ForegroundTracker.isInForeground(this)) {
            val messageIntent = Intent(this, MessageActivity::class.java)
            messageIntent.action = "push-notification"
            messageIntent.putExtra("key_notification_message", message)
            messageIntent.putExtra("data", data)
            messageIntent.putExtra("from", from)
            // NEW_TASK is required because the activity is started from a service context rather
            // than from an activity.
            messageIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(messageIntent)
        } else {
            val builder = NotificationCompat.Builder(applicationContext, channelId)
            builder.setSmallIcon(R.drawable.ic_notification)
            builder.setContentTitle(message.title)
            builder.setTicker(message.title)
            // An empty body gives empty text instead of going through the HTML conversion.
            builder.setContentText(if (message.content.isNotEmpty()) HtmlTextUtil.fromHtml(message.content) else "")
            builder.setWhen(System.currentTimeMillis())
            builder.setColor(Color.WHITE)
            builder.setAutoCancel(true)
            val startIntent = Intent(this, MainActivity::class.java)
            startIntent.action = "push-notification"
            startIntent.addCategory(Intent.CATEGORY_LAUNCHER)
            // SINGLE_TOP together with CLEAR_TOP makes an existing MainActivity receive this
            // intent instead of stacking a new one.
            startIntent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            startIntent.putExtra("key_notification_message", message)
            startIntent.putExtra("data", data)
            startIntent.putExtra("from", from)
            // Request code 0 with FLAG_UPDATE_CURRENT means every notification shares one
            // PendingIntent, whose extras are replaced by the latest message.
            val pendingIntent = PendingIntent.getActivity(this, 0, startIntent, PendingIntent.FLAG_UPDATE_CURRENT)
            builder.setContentIntent(pendingIntent)

            val notification = builder.build()
            val notificationManager = NotificationManagerCompat.from(applicationContext)
            // A fixed notification id makes each new message replace the one already shown.
            notificationManager.notify(GCMPreferences.NOTIFICATION_ID, notification)
        }
    }

    override fun onMessageReceived(message: RemoteMessage) {
        // Messages that carry only a notification payload have an empty data map and are dropped
        // here.
        if (message.data.isEmpty()) {
            // No data items, so ignore this message
            return
        }

        // RemoteMessage.from can be null.
        val from = message.from ?: ""
        // The map is copied into a HashMap because the intent extras need a Serializable value.
        val data = HashMap<String, String>(message.data)
        // Each missing Pinpoint key becomes an empty string, so the fields are never null.
        val launchExtras = LaunchExtras().apply {
            title = message.data["pinpoint.notification.title"] ?: ""
            content = message.data["pinpoint.notification.body"] ?: ""
            url = message.data["pinpoint.url"] ?: ""
        }
        // A message with only a URL, for example, is dropped because both its title and body are
        // empty.
        if (launchExtras.title.isEmpty() && launchExtras.content.isEmpty()) {
            // Messages with no title and no content are a no-operation
            return
        }
        showNotification(launchExtras, from, data)
    }

    override fun onNewToken(token: String) {
        super.onNewToken(token)
        // Register the new device token
        PushTokenHandler.getInstance().getPinpointManager(applicationContext).getNotificationClient().registerDeviceToken(token)
    }

}
