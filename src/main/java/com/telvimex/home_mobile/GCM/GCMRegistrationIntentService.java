package com.telvimex.home_mobile.GCM;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.gcm.GcmPubSub;
import com.google.android.gms.iid.InstanceID;
import com.telvimex.Util.Logging;
import com.telvimex.Util.My_OkHttp;
import com.telvimex.home_mobile.Bean.NameCode_Bean;
import com.telvimex.home_mobile.My_Application;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;

/**
 * Fetches a GCM token, sends it to the app server and stores it locally. It then broadcasts
 * REGISTRATION_COMPLETE, whether or not those steps succeeded.
 */
public class GCMRegistrationIntentService extends IntentService {
    private static final String TAG = "RegIntentService";
    private static final String[] TOPICS = {"global"};

    /**
     * Back-off timer
     */
    private static final int MAX_ATTEMPTS = 3;
    private static final int BACKOFF_MILLI_SECONDS = 1000;
    private static final Random random = new Random();

    public GCMRegistrationIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        try {
            InstanceID instanceID = InstanceID.getInstance(this);

            // getToken performs a blocking network call; IntentService runs onHandleIntent on a
            // worker thread.
            String token = instanceID.getToken(GCMPreferences.SENDER_ID,
                    "GCM",
                    null);
            Logging.i(TAG, "GCM Registration Token received");

            // Save Token to Server
            sendRegistrationToServer(token);

            // Store whether the generated token has been sent to the server.
            sharedPreferences.edit().putBoolean(GCMPreferences.SENT_TOKEN_TO_SERVER, true).apply();

            storeRegistrationId(this, token);

        } catch (Exception e) {
            Logging.e(TAG, "Failed to complete token refresh", e);
            // Mark the token as not sent to the server.
            sharedPreferences.edit().putBoolean(GCMPreferences.SENT_TOKEN_TO_SERVER, false).apply();
        }
        // Notify UI that registration has completed.
        Intent registrationComplete = new Intent(GCMPreferences.REGISTRATION_COMPLETE);
        // Sent on both success and failure, so the waiting UI always gets a signal.
        // SENT_TOKEN_TO_SERVER tells which case occurred.
        LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
    }

    /**
     * Sending the registration ID to your server over HTTP
     * account_id       사용자 ID
     * device_id        모바일 device id
     * reg_id           push를 위한 모바일 registration ID
     * device_type      모바일 단말기 종류 구분
     * device_model     모바일 단말기 모델 명
     * device_version   모바일 단말기 OS 버전
     * app_name         앱 이름
     * app_version      앱 버전
     * push_status      푸시 설정상태 (enable/disable)
     * badge_num        뱃지 수
     **/
    private void sendRegistrationToServer(String token) throws IOException {
        String serverUrl = GCMPreferences.SERVER_URL + GCMPreferences.REGISTER_URL;
        String device_id = My_Application.getDEVICE_ID();
        String push_check = GCMPreferences.load_Push_Allow_State_Preferences(this);

        Logging.i(TAG, "serverUrl : " + serverUrl + "/ push_check : " + push_check);

        // push_check가 Y인 경우에만 enable
        String push_status = GCMPreferences.VALUE_DISABLE;
        // Only "Y", in any case, enables push. null, the unset default "X", and every other value
        // send "disable".
        if (   (push_check != null)
            && (!push_check.equals("")) && (!push_check.equals("null"))
            && (push_check.equalsIgnoreCase("Y"))
            ){
            push_status = GCMPreferences.VALUE_ENABLE;
        }

        ArrayList<NameCode_Bean> httpParams = new ArrayList<>();
        httpParams.add(new NameCode_Bean("account_id", My_Application.getUserAccountName(this)));
        httpParams.add(new NameCode_Bean("device_id", device_id));
        httpParams.add(new NameCode_Bean("reg_id", token));
        httpParams.add(new NameCode_Bean("device_type", "Android"));
        httpParams.add(new NameCode_Bean("device_model", android.os.Build.MODEL));
        httpParams.add(new NameCode_Bean("device_version", My_Application.getDeviceOSVer()));
        httpParams.add(new NameCode_Bean("app_name", "Home_Mobile"));
        httpParams.add(new NameCode_Bean("app_version", My_Application.getAppVersion(this)));
        httpParams.add(new NameCode_Bean("push_status", push_status));
        httpParams.add(new NameCode_Bean("badge_num", "0"));  // badge_num : 0을 넣어줌.

        Logging.i(TAG,
                "account_id=" + My_Application.getUserAccountName(this) +
                "&device_id=" + device_id +
                "&push_status=" + push_status);

        // The first delay is 1000 to 1999 ms and doubles after each failed I/O attempt; for
        // example, 1500 ms and then 3000 ms.
        long backoff = BACKOFF_MILLI_SECONDS + random.nextInt(1000);
        My_OkHttp my_HTTP = new My_OkHttp();

        // Makes at most MAX_ATTEMPTS posts and returns as soon as the server answers "1"; else it
        // throws, so the caller does not mark the token as sent.
        for (int i = 1; i <= MAX_ATTEMPTS; i++) {
            try {
                //HTTP Post
                String result = my_HTTP.getString2Post(serverUrl, httpParams, My_OkHttp.MEDIA_TYPE_TEXT_EUC_KR);

                Logging.i(TAG, "register result : " + result);

                // result => 1 : 성공
                if((result != null) && (!result.equals("")) && (!result.equals("null"))) {
                    // Only the exact reply "1" counts as registered.
                    if(result.equals("1")){
                        String message = GCMPreferences.SERVER_REGISTERED;
                        Logging.i(TAG, "message : " + message);
                        return; // ALL DONE
                    }
                }

            } catch (IOException e) {
                // Retry on I/O errors until the last attempt.
                if (i == MAX_ATTEMPTS) {
                    // After the last attempt's I/O error, the method gives up without sleeping
                    // and passes the error to the caller.
                    throw e;
                }
                try {
                    Thread.sleep(backoff);
                } catch (InterruptedException e1) {
                    // Restore the interrupt status.
                    Thread.currentThread().interrupt();
                }
                // increase backoff exponentially
                backoff *= 2;
            }
        }
        throw new IOException("The server did not register the token");
    }

    /**
     * Stores the registration ID and the app versionCode in the default SharedPreferences.
     *
     * @param context application's context.
     * @param regId   registration ID
     */
    private void storeRegistrationId(Context context, String regId) {

        // Save Device Token Id and App Version
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The app version is saved next to the token in the default SharedPreferences.
        int appVersion = My_Application.getIntAppVersion(context);
        Logging.i(TAG, "Saving regId on app version " + appVersion);
        sharedPreferences.edit().putString(GCMPreferences.PROPERTY_REG_ID, regId).apply();
        sharedPreferences.edit().putInt(GCMPreferences.PROPERTY_APP_VERSION, appVersion).apply();
    }

    /**
     * Subscribes the token to the GCM topics.
     *
     * @param token The new token.
     */
    private void subscribeTopics(String token) throws IOException {
        // Each entry in TOPICS becomes "/topics/<name>"; for example, "global" becomes
        // "/topics/global".
        GcmPubSub pubSub = GcmPubSub.getInstance(this);
        for (String topic : TOPICS) {
            pubSub.subscribe(token, "/topics/" + topic, null);
        }
    }
}
