/*
 * Holds the constants that the push code shares: server paths, payload extra keys, the
 * notification id and preference names. It also stores the user's push-allow state in a private
 * SharedPreferences file. The save method writes one string, and the load method returns it or "X"
 * when nothing was saved. The registration service sends "enable" only when that value equals "Y",
 * ignoring case.
 */
package com.telvimex.home_mobile.GCM;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class GCMPreferences {

    /**
     * The register and unregister paths are appended to this base URL to form the full endpoint.
     */
    public static final String SERVER_URL = "https://push.service.example/app";
    public static final String REGISTER_URL = "/home/device_regist.html";
    public static final String UNREGISTER_URL = "/home/device_unregist.html";

    public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";


    /**
     * One fixed id, so every new push notification replaces the one before it.
     */
    public static final int NOTIFICATION_ID = 1124;
    public static final String REGISTRATION_COMPLETE = "registrationComplete";
    public static final String SENT_TOKEN_TO_SERVER = "sentTokenToServer";
    public static final String SERVER_REGISTERED = "기기가 등록 되었습니다.";
    public static final String SERVER_REGISTER_ERROR = "기기 등록 실패 :";
    public static final String VALUE_ENABLE = "enable";
    public static final String VALUE_DISABLE = "disable";

    /* Push Message 내용으로 화면 전환을 위한 Extra Key */
    public static final String KEY_NOTIFICATION_MESSAGE = "key_notification_message";

    // GCM MSG KEY
    public static final String KEY_GCM_MSG_TYPE = "type";
    /**
     * These must match the field names in the server payload; for example, the body text arrives
     * under "msg".
     */
    public static final String KEY_GCM_MSG_UID = "uid";
    public static final String KEY_GCM_MSG_TOPIC = "topic";
    public static final String KEY_GCM_MSG_TITLE = "title";
    public static final String KEY_GCM_MSG_CONTENT = "msg";
    public static final String KEY_GCM_MSG_CONTENT_URL = "url";
    public static final String KEY_GCM_MSG_CONTENT_IMAGE_URL = "image_url";
    public static final String KEY_GCM_MSG_BIG_IMAGE_URL = "big_image_url";

    /* 앱 버전을 Preference에 저장 */
    public static final String PROPERTY_APP_VERSION = "appVersion";

    /* 단말의 등록번호를 Preference에 저장 */
    public static final String PROPERTY_REG_ID = "registration_id";

    /* PUSH MESSAGE Confirm */
    public static final int PUSH_MESSAGE_CONFIRM = 52;

    /** push 수신상태 유지 Preferences Key */
    private static final String PREFS_DATA_PUSH_STATE_KEY = "push_state_key";
    /**
     * The first constant names the preferences file and this one names the single entry inside it.
     */
    private static final String PREFS_DATA_PUSH_STATE_VALUE = "push_state_value";

    public static void save_Push_Allow_State_Preferences(Activity act, String state) {
        SharedPreferences mSharedPreferences = act.getSharedPreferences(PREFS_DATA_PUSH_STATE_KEY, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.remove(PREFS_DATA_PUSH_STATE_VALUE);
        editor.putString(PREFS_DATA_PUSH_STATE_VALUE, state);
        // commit writes synchronously on the calling thread before returning.
        editor.commit();
    }

    public static String load_Push_Allow_State_Preferences(Context context) {
        SharedPreferences mSharedPreferences = context.getSharedPreferences(PREFS_DATA_PUSH_STATE_KEY, Activity.MODE_PRIVATE);
        // Returns "X" if the state was never saved, which the registration code reports as
        // "disable".
        return mSharedPreferences.getString(PREFS_DATA_PUSH_STATE_VALUE, "X");
    }
}
