/*
 * Runs one version check on a new thread and hands its outcome back on the main thread. The
 * constructor stores the activity and listener in static fields, and startUpdateCheck copies them
 * at call time. A checker must therefore be made before the check starts, and a later checker
 * changes only the checks started after it.
 */
package com.telvimex.UpdateChecker;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.telvimex.Util.Logging;
import com.telvimex.Util.My_OkHttp;
import com.telvimex.home_mobile.My_Application;

import org.json.JSONObject;

/**
 * Compares the installed versionCode with the one the server publishes. The reply is JSON with the
 * version info under a tag: {"tag": {"latestVersionCode": "12", "downloadUrl": "..."}}. The answer
 * reaches the result listener of the last checker made, on the main thread.
 */
public class UpdateChecker {
    private static final String TAG = UpdateChecker.class.getSimpleName();

    private static Activity sActivity;
    private static UpdateCheckerResult sResult;

    public UpdateChecker(Activity activity, UpdateCheckerResult result) {
        sActivity = activity;
        sResult = result;
    }

    public static void startUpdateCheck(final String url, final String tag) {
        final Activity activity = sActivity;
        final UpdateCheckerResult result = sResult;
        // The installed code is read on the caller's thread before the worker starts.
        final int installed = My_Application.getIntAppVersion(activity);
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                String downloadUrl = null;
                try {
                    JSONObject info = new JSONObject(new My_OkHttp().getString2Get(url)).getJSONObject(tag);
                    // For example, latestVersionCode " 13 " trims to 13, so with 12 installed the
                    // update is offered, while an equal or lower code leaves downloadUrl null. A
                    // missing key, non-numeric text or network error also leaves it null through
                    // the catch, so a failure reports as no update. When downloadUrl is absent,
                    // optString gives an empty string, so the check still reports an update.
                    if (Integer.parseInt(info.getString("latestVersionCode").trim()) > installed) {
                        downloadUrl = info.optString("downloadUrl");
                    }
                } catch (Exception e) {
                    Logging.e(TAG, "Version check failed", e);
                }
                final String update = downloadUrl;
                // The result is posted to the main looper, so the listener runs on the main thread
                // and not on this worker.
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (update != null) {
                            result.returnUpdatable(update);
                        } else {
                            result.returnPassUpdate();
                        }
                    }
                });
            }
        }, "UpdateChecker").start();
    }
}
