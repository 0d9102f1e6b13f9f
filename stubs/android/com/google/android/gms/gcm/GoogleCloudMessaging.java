/*
 * Stand-in for com.google.android.gms.gcm.GoogleCloudMessaging (Google Play services GCM,
 * play-services-gcm), which is not to be had here. Only the members the app calls
 * (AccountAuthenticationAsyncTask, AccountAuthenticationAsyncTask_Register) are here.
 * There is no Play services and no push service on this host, so register() fails the way the
 * real class does when Play services cannot be reached: with an IOException carrying
 * "SERVICE_NOT_AVAILABLE". The callers catch it and go on with an empty registration ID.
 */
package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;

public class GoogleCloudMessaging {
    private static GoogleCloudMessaging instance;

    private GoogleCloudMessaging() {
    }

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleCloudMessaging();
        }
        return instance;
    }

    /**
     * Registers the application for push messages from the given senders.
     * @throws IOException always here: no push service is reachable
     */
    public String register(String... senderIds) throws IOException {
        throw new IOException("SERVICE_NOT_AVAILABLE");
    }
}
