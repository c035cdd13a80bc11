/*
 * An Android Handler that passes its stored request code to the shared intro activity whenever a
 * message arrives.
 */
package com.telvimex.home_mobile.Handler;

import android.os.Handler;
import android.os.Message;

import com.telvimex.home_mobile.Activitys.Act_Intro;

public class Handler_Push_Intro extends Handler {

    /**
     * This must be set before any message is handled, since handleMessage ignores the message and
     * calls it directly.
     */
    public static Act_Intro activity;
    public int requestCode;

    public Handler_Push_Intro(int requestCode){
        super();
        this.requestCode = requestCode;
    }

    @Override
    public void handleMessage(Message msg) {
        activity.handleActivityResult(requestCode);
    }
}
