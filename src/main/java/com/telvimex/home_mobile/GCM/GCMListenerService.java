/*
 * Turns each incoming GCM data message into a PushMessage_Bean by copying eight string extras
 * under the keys in GCMPreferences, then posts a notification built from it. Text passes through
 * Html.fromHtml. A big picture, when its URL is set and downloads, replaces the big-text style and
 * raises the priority. If the app is running, the bean also goes straight to Act_Message;
 * otherwise tapping the notification opens Act_Intro with the bean.
 */
package com.telvimex.home_mobile.GCM;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import androidx.core.app.NotificationCompat;
import android.text.Html;

import com.google.android.gms.gcm.GcmListenerService;
import com.squareup.picasso.Picasso;
import com.telvimex.Util.Logging;
import com.telvimex.Util.My_Util;
import com.telvimex.home_mobile.Activitys.Act_Intro;
import com.telvimex.home_mobile.Activitys.Act_Message;
import com.telvimex.home_mobile.My_Application;
import com.telvimex.home_mobile.R;

import java.io.IOException;

public class GCMListenerService extends GcmListenerService {
    final private static String TAG = "GCMListenerService";

    /**
     * A shared singleton, used here only for its strNotNullAndBlank checks.
     */
    private static My_Util my_util = My_Util.getInstance();

    /*
    *   MSG Format :
       {"message":[

            {"uid":"abcde01", "title": "Boat K1s", "topic": "[Boat K1s] 보트의 새로운 시대", "url": "http://m.news.naver.com/rankingList.nhn?type=popular", "image_url": "", "big_image_url": "", "msg": "3가지 가장 큰 변화"},

        ]}
     */
    @Override
    public void onMessageReceived(String from, Bundle extras) {
        Logging.i(TAG, ">>>>>>>>>>>>>>>>>>>>>>>>> : onMessageReceived ");

        // The catch covers parsing and the whole of sendNotification, so any exception while
        // building or posting only gets logged and the message is dropped.
        try{
            PushMessage_Bean pm = new PushMessage_Bean();
            // A missing key leaves that field null; sendNotification substitutes "" where it
            // checks.
            pm.setType(extras.getString(GCMPreferences.KEY_GCM_MSG_TYPE));
            pm.setUid(extras.getString(GCMPreferences.KEY_GCM_MSG_UID));
            pm.setTopic(extras.getString(GCMPreferences.KEY_GCM_MSG_TOPIC));
            pm.setTitle(extras.getString(GCMPreferences.KEY_GCM_MSG_TITLE));
            pm.setContent(extras.getString(GCMPreferences.KEY_GCM_MSG_CONTENT));
            pm.setContent_url(extras.getString(GCMPreferences.KEY_GCM_MSG_CONTENT_URL));
            pm.setContent_image_url(extras.getString(GCMPreferences.KEY_GCM_MSG_CONTENT_IMAGE_URL));
            pm.setBig_image_url(extras.getString(GCMPreferences.KEY_GCM_MSG_BIG_IMAGE_URL));

            sendNotification(pm);

        }catch (Exception e){
            Logging.e(TAG, "Error : ", e);
        }
    }

    private void sendNotification(PushMessage_Bean pMsg) {
        if(pMsg != null) {
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getApplicationContext());

            Intent notificationIntent;

            mBuilder.setSmallIcon(R.drawable.ic_stat_gcm);
            // The ticker falls back to the title when the topic is blank, and that title may
            // itself be null.
            mBuilder.setTicker(my_util.strNotNullAndBlank(pMsg.getTopic()) ? pMsg.getTopic() : pMsg.getTitle());
            mBuilder.setContentTitle(my_util.strNotNullAndBlank(pMsg.getTitle()) ? pMsg.getTitle() : "");
            mBuilder.setContentText(my_util.strNotNullAndBlank(pMsg.getContent()) ? Html.fromHtml(pMsg.getContent()) : "");

            mBuilder.setWhen(System.currentTimeMillis());

            // Uses the default sound, vibration and lights.
            mBuilder.setDefaults(NotificationCompat.DEFAULT_ALL);

            // Removes the notification when the user clicks it
            mBuilder.setAutoCancel(true);

            // The big-text style is set first, so it stays in place when there is no picture or
            // the picture step fails.
            NotificationCompat.BigTextStyle style_big_text = new NotificationCompat.BigTextStyle();
            mBuilder.setStyle(style_big_text
                            .bigText(my_util.strNotNullAndBlank(pMsg.getContent()) ? Html.fromHtml(pMsg.getContent()) : "")
            );


            String big_image_url = pMsg.getBig_image_url();
            if(my_util.strNotNullAndBlank(big_image_url)){
                NotificationCompat.BigPictureStyle style_big_picture = new NotificationCompat.BigPictureStyle();

                try {
                    // Picasso's get() blocks until the bitmap is loaded or throws IOException.
                    Bitmap mBitmap = Picasso.with(getApplicationContext()).load(big_image_url).get();
                    if(mBitmap != null){
                        style_big_picture.bigPicture(mBitmap);

                        style_big_picture.setSummaryText(my_util.strNotNullAndBlank(pMsg.getContent()) ? Html.fromHtml(pMsg.getContent()) : "");

                        // This replaces the big-text style, and the content moves into the
                        // picture's summary text.
                        mBuilder.setStyle(style_big_picture);

                        // HEADS-UP
                        mBuilder.setPriority(NotificationCompat.PRIORITY_MAX);
                    }
                } catch (IOException e) {
                    // On failure the notification still goes out, with the big-text style and
                    // default priority.
                    Logging.e(TAG, "Failed to bigLargeIcon : ", e);
                }

            }

            // When the app is running, Act_Message is started at once and no content intent is
            // set, so tapping the notification only removes it through auto-cancel.
            if (My_Application.isAppRunning()) {
                notificationIntent = new Intent(this, Act_Message.class);
                notificationIntent.putExtra(GCMPreferences.KEY_NOTIFICATION_MESSAGE, pMsg);
                // NEW_TASK is needed because the activity is started from a Service context, not
                // an Activity.
                notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(notificationIntent);
            } else {
                // Built like a launcher intent so that Act_Intro opens as on a normal app start,
                // carrying the message.
                notificationIntent = new Intent(Intent.ACTION_MAIN);
                notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                notificationIntent.setComponent(new ComponentName(this, Act_Intro.class));
                notificationIntent.putExtra(GCMPreferences.KEY_NOTIFICATION_MESSAGE, pMsg);

                // With request code 0 and FLAG_UPDATE_CURRENT, a later message overwrites the
                // extras of the existing PendingIntent. Since notify below always uses the same
                // NOTIFICATION_ID, each push also replaces the previous notification.
                PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                mBuilder.setContentIntent(contentIntent);

            }
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).notify(GCMPreferences.NOTIFICATION_ID, mBuilder.build());
        }
    }
}
