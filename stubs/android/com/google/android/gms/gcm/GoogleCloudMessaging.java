/*
 * Stand-in for Google Play services' GCM client (not served here; the push service is not rebuilt):
 * registration hands out a token kept on the device, and deliver() stands in for the push service
 * bringing a message to the app's own listener service.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import java.io.IOException;
import java.util.UUID;

/**
 * The token is "<package>:<sender ids>:<random part>"; the random part is made once and kept in the
 * preferences "com.google.android.gms.gcm", so registering again gives the same token.
 */
public class GoogleCloudMessaging {

    static final String EXTRA_FROM = "from";
    static final String EXTRA_DATA = "data";

    private static final String PREFERENCES_NAME = "com.google.android.gms.gcm";
    private static final String PREFERENCES_KEY_INSTANCE = "instanceId";

    private static GoogleCloudMessaging _instance;

    private final Context _context;

    private GoogleCloudMessaging(Context context) {
        _context = context;
    }

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (_instance == null) {
            _instance = new GoogleCloudMessaging(context.getApplicationContext());
        }
        return _instance;
    }

    /**
     * Blocking in the real client, so callers run it off the main thread. Fails with IOException
     * when the token cannot be stored.
     */
    public String register(String... senderIds) throws IOException {
        // Unlike Play services, calling this on the main thread does not fail with MAIN_THREAD.
        SharedPreferences preferences = _context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        String instanceId = preferences.getString(PREFERENCES_KEY_INSTANCE, null);
        if (instanceId == null) {
            instanceId = UUID.randomUUID().toString();
            if (!preferences.edit().putString(PREFERENCES_KEY_INSTANCE, instanceId).commit()) {
                throw new IOException("SERVICE_NOT_AVAILABLE");
            }
        }
        return _context.getPackageName() + ":" + TextUtils.join(",", senderIds) + ":" + instanceId;
    }

    /**
     * Delivers a push message to the app's listener service: starts it with an Intent holding the
     * sender under "from" and the message data as a Bundle under "data"; the service passes both to
     * onMessageReceived.
     */
    public static void deliver(Context context, Class<? extends GcmListenerService> service, String from, Bundle data) {
        Intent intent = new Intent(context, service);
        intent.putExtra(EXTRA_FROM, from);
        intent.putExtra(EXTRA_DATA, data);
        context.startService(intent);
    }
}
