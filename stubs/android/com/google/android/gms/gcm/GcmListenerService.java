package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for GCM's listener service (play-services-gcm is not served). GCM hands each message
 * to onMessageReceived on a worker thread; called members only.
 */
public abstract class GcmListenerService extends Service {

    public void onMessageReceived(String from, android.os.Bundle data) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
