package com.google.android.gms.gcm;

import android.content.Context;
import android.os.Bundle;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for GCM's topic subscriptions (play-services-gcm is not served): keeps, on this
 * device, the topics each token is subscribed to.
 */
public class GcmPubSub {
    private static GcmPubSub instance;
    private final Set<String> subscriptions = new HashSet<>();

    public static synchronized GcmPubSub getInstance(Context context) {
        if (instance == null) {
            instance = new GcmPubSub();
        }
        return instance;
    }

    public synchronized void subscribe(String registrationToken, String topic, Bundle extras) throws IOException {
        subscriptions.add(registrationToken + " " + topic);
    }
}
