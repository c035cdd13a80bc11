/*
 * Opens the app's screens by class name: each navigation method appends a fixed suffix to the
 * caller's package name, loads that class by reflection and starts it with an Intent carrying its
 * own flags and extras. When the class cannot be loaded or built, the error is logged and nothing
 * is started. It also builds the device-id query fragment for the reservation address using the
 * shared My_Util instance.
 */
package com.telvimex.home_mobile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.telvimex.Util.Logging;
import com.telvimex.Util.My_Util;

public class My_App_Util {
    private static final String TAG = My_App_Util.class.getSimpleName();
    private My_Util my_util = null;
    public My_App_Util(){
        my_util = My_Util.getInstance();
    }
    /**
     * Builds an instance through the no-argument constructor only to get its Class for an Intent;
     * any failure, including a class that is not an Activity, is caught and yields null.
     */
    private Activity findActivity(String menuClass) {
        Activity actCategory = null;
        try {
            Class<?> cls = Class.forName(menuClass);
            actCategory = (Activity) cls.newInstance();
        } catch (Exception e) {
            Logging.e(TAG, "Find Activity Error : ", e);
        }
        return actCategory;
    }
    public void startMainPage(Activity act, Bundle push_bundle, String open_url) {
        // For package com.telvimex.home_mobile this resolves
        // com.telvimex.home_mobile.ui.MainActivity.
        Activity actNext = findActivity(act.getPackageName() + ".ui.MainActivity");
        if(actNext != null) {
            Intent next_intent = new Intent(act, actNext.getClass());
            next_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            next_intent.putExtra(Const.MOBILE_URL_DATA_KEY, open_url);
            if(push_bundle != null) {
                Logging.i(TAG, "push_bundle not null !");
                // Added after the URL extra, so a bundle key equal to MOBILE_URL_DATA_KEY replaces
                // the URL.
                next_intent.putExtras(push_bundle);
            }
            act.startActivity(next_intent);
        }
    }
    public void goReservePage(Activity act) {
        Activity actNext    = findActivity(act.getPackageName() + ".Activitys.Act_Reserve");
        if(actNext != null) {
            Intent intent   = new Intent(act, actNext.getClass());
            // CLEAR_TOP with SINGLE_TOP reuses an existing reservation screen in the back stack
            // instead of stacking a second one.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                            Intent.FLAG_ACTIVITY_SINGLE_TOP);
            act.startActivity(intent);
        }
    }
    public void goReservePageForResult(Activity act, int requestCode) {
        Activity actNext    = findActivity(act.getPackageName() + ".Activitys.Act_Reserve");
        if(actNext != null) {
            Intent intent   = new Intent(act, actNext.getClass());
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                            Intent.FLAG_ACTIVITY_SINGLE_TOP);
            act.startActivityForResult(intent, requestCode);
        }
    }
    public void startNotificationMessagePage(Activity act, Bundle bundle) {
        Activity actNext   = findActivity(act.getPackageName() + ".Activitys.Act_Message");
        if(actNext != null) {
            Intent notificationIntent = new Intent(act, actNext.getClass());
            notificationIntent.putExtras(bundle);
            // setFlags replaces any flags rather than adding to them, leaving only NEW_TASK.
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            act.startActivity(notificationIntent);
        }
    }
    public void startMobileWebPage(Activity act, String link_Url) {
        Activity actNext = findActivity(act.getPackageName() + ".ui.MobileWebActivity");
        if(actNext != null) {
            Intent intent = new Intent(act, actNext.getClass());
            intent.putExtra(Const.MOBILE_URL_DATA_KEY, link_Url);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            act.startActivity(intent);
        }
    }
    /**
     * Returns an empty string, not null, when the id fails My_Util's check; "abc" gives
     * "&device_id=abc", ready to append to an address that already has a query.
     */
    public String make_ReserveInfo_Url(String deviceId) {
        String result_url = null;
        StringBuilder sb = new StringBuilder();
        if(my_util.strNotNullAndBlank(deviceId)) { sb.append("&device_id="   + deviceId); }//디바이스 id
        if(sb != null) { result_url = sb.toString(); }
        return result_url;
    }
}
