/*
 * Stores the device id and the geolocation-show state, each in its own private preferences file
 * under one string key. Loads fall back to a default when nothing is stored: an empty string for
 * the device id and the STATE_NOTHING code "X" for geolocation.
 */
package com.telvimex.home_mobile;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class My_SharedPreference {
        private static final String KEY_DEVICE_ID_PREFS			= "key_device_id_prefs";
        private static final String VALUE_DEVICE_ID				= "value_device_id";

        private static final String KEY_GEOLOCATION_PREFS       = "key_geolocation_prefs";
        private static final String VALUE_GEOLOCATION_SHOW      = "value_geolocation_show";

        public String load_DeviceId_Preferences(Context mContext){
            SharedPreferences device_id_SharedPreferences = mContext.getSharedPreferences(KEY_DEVICE_ID_PREFS, Context.MODE_PRIVATE);
            return device_id_SharedPreferences.getString(VALUE_DEVICE_ID, "");
        }
        public void save_DeviceId_Preferences(Context mContext, String value){
            SharedPreferences device_id_SharedPreferences = mContext.getSharedPreferences(KEY_DEVICE_ID_PREFS, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = device_id_SharedPreferences.edit();
            editor.putString(VALUE_DEVICE_ID, value);
            // commit writes synchronously on the calling thread before returning.
            editor.commit();
        }

        public String load_GeoLocation_Show_Preferences(Context mContext)
        {
            SharedPreferences geolocation_SharedPreferences = mContext.getSharedPreferences(KEY_GEOLOCATION_PREFS, Context.MODE_PRIVATE);
            // Returns "X" until a choice is saved, letting callers tell never-asked from a stored
            // answer.
            return geolocation_SharedPreferences.getString(VALUE_GEOLOCATION_SHOW, Const.STATE_NOTHING);
        }
        public void save_GeoLocation_Show_Preferences(Activity act, String value)
        {
            // Only the Activity's Context methods are used, so it reads and writes the same file
            // as the load method.
            SharedPreferences display_SharedPreferences = act.getSharedPreferences(KEY_GEOLOCATION_PREFS, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = display_SharedPreferences.edit();
            editor.putString(VALUE_GEOLOCATION_SHOW, value);
            editor.commit();
        }
    }
