/*
 * Holds the server addresses, path suffixes, intent extra key, preference tag and short state
 * codes that the app's classes share, so each value is written once.
 */
package com.telvimex.home_mobile;

public final class Const {
 
    /**
     * Unlike the rest this field is not final and can be reassigned at runtime; it ends in "uid=",
     * so callers append a user id.
     */
    public static String PUSH_VIEW_COUNT_URL		     = "http://push.homeservice.example/push/view_count.html?uid=";
    public static final String HOME_URL                      = "http://mhome.homeservice.example/?android";

    public static final String SERVER_URL                    = "http://home.homeservice.example/app";
    /**
     * These begin with a slash and carry no host, so they are suffixes joined to a base address.
     */
    public static final String CHECK_SERVER_URL        	     = "/check_server.html";
    public static final String CHECK_VER_URL                 = "/home_mobile/hybrid_app_version.html";
    public static final String PUSH_STATE_CHANGE             = "/home/push_change.html";
    public static final String CHECK_PUSH_STATUS_URL         = "/home/push_status_check.html";


    public static final String MOBILE_URL_DATA_KEY           = "mobile_url_data_key";
    public static final String READ_VERSION_TAG              = "version_info";

    /**
     * "X" marks a value never set; My_SharedPreference returns it when no geolocation choice is
     * stored.
     */
    public static final String STATE_ON                      = "ON";
    public static final String STATE_OFF                     = "OFF";
    public static final String STATE_NOTHING                 = "X";

    public static final String STATE_YES                     = "Y";
    public static final String STATE_NO                      = "N";

    public static final String NOTIFICATION_RESERVE          = "reserve";
    public static final String NOTIFICATION_DEFAULT          = "default";

    public static final String STATE_FAIL                    = "F";
    public static final String RESERVE_URL                   = "http://mhome.homeservice.example/jointSearch/?android";
    }
