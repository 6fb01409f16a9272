/*
 * Stores the push data string first, so it outlasts the process; then posts a notification that
 * opens MainActivity. Only when a MainActivity instance is registered is the same data parsed and
 * handed over at once. The stored value is overwritten by each new message, so only the latest one
 * waits for the next resume.
 */
package com.alsator.p865;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.alsator.p865.globals.Globals;
import com.google.android.gms.gcm.GcmListenerService;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ibm.anzthink.R;

import java.util.HashMap;

/**
 * Receives a push message ("message": the text, "data": the message data as JSON, as MessagesHandler reads it):
 * stores the data for MessagesHandler to open its target on resume, shows the notification and lets a running
 * MainActivity sync.
 */
public class NotificationListenerService extends GcmListenerService {

    @Override
    public void onMessageReceived(String from, Bundle data) {
        // The "data" entry may be missing. Then null is stored and a running activity receives an
        // empty map instead.
        String dataString = data.getString("data");
        // commit() writes synchronously, so the value is saved before the notification can be
        // tapped.
        getSharedPreferences(Globals.sharedPreferencesKey(), Context.MODE_PRIVATE).edit().putString(Globals.notificationDataKey(), dataString).commit();

        Intent notificationIntent = new Intent(this, MainActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
        // The notification id passed to notify below is always 0, so a newer message replaces the
        // one still shown.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this).setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher)).setSmallIcon(R.mipmap.ic_launcher).setContentTitle(getText(R.string.main_application_name)).setAutoCancel(true).setContentText(data.getString("message"));
        notificationBuilder.setContentIntent(pendingIntent);
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).notify(0, notificationBuilder.build());

        // Without a registered activity, only the stored data and the notification remain for the
        // next resume.
        if (MainActivity.getSharedActivity() != null) {
            // Gson turns the JSON object into a map; JSON numbers arrive as Double values.
            HashMap<String, Object> userInfo = (dataString != null) ? new Gson().<HashMap<String, Object>>fromJson(dataString, new TypeToken<HashMap<String, Object>>(){ }.getType()) : new HashMap<String, Object>();
            MainActivity.getSharedActivity().onDidReceiveRemoteNotification(userInfo);
        }
    }
}
