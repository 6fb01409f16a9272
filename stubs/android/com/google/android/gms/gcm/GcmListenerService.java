/*
 * Stand-in for Google Play services' GCM listener service (not served here; the push service is not
 * rebuilt): the app subclasses it and overrides onMessageReceived.
 */
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

/**
 * Started by GoogleCloudMessaging.deliver with one message per start; each message is handed to
 * onMessageReceived on the main thread, then the start is stopped.
 */
public abstract class GcmListenerService extends Service {

    /**
     * from is the sender id, data the message's key/value pairs.
     */
    public void onMessageReceived(String from, Bundle data) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            Bundle data = intent.getBundleExtra(GoogleCloudMessaging.EXTRA_DATA);
            // This runs on the main thread here. Play services calls it on a background thread.
            onMessageReceived(intent.getStringExtra(GoogleCloudMessaging.EXTRA_FROM), data != null ? data : new Bundle());
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
