/*
 * Thin wrappers over android.util.Log; i passes a null message on as the text "null".
 */
package com.telvimex.Util;

import android.util.Log;

public class Logging {

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }
}
