/*
 * Stand-in for Google's Android support library (not served here): only the members this app calls,
 * handing on to the platform API.
 */
package android.support.v4.app;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;

/**
 * Notification builder over android.app.Notification.Builder. From API 26 a notification only shows
 * on a channel, so the builder posts on one default channel (named after the app) that build()
 * creates when it is missing.
 */
public class NotificationCompat {

    public static class Builder {

        private static final String DEFAULT_CHANNEL_ID = "default";

        private final Context _context;
        private final Notification.Builder _builder;

        public Builder(Context context) {
            _context = context;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                _builder = new Notification.Builder(context, DEFAULT_CHANNEL_ID);
            }
            else {
                _builder = new Notification.Builder(context);
            }
        }

        public Builder setLargeIcon(Bitmap icon) {
            _builder.setLargeIcon(icon);
            return this;
        }

        public Builder setSmallIcon(int icon) {
            _builder.setSmallIcon(icon);
            return this;
        }

        public Builder setContentTitle(CharSequence title) {
            _builder.setContentTitle(title);
            return this;
        }

        public Builder setContentText(CharSequence text) {
            _builder.setContentText(text);
            return this;
        }

        public Builder setAutoCancel(boolean autoCancel) {
            _builder.setAutoCancel(autoCancel);
            return this;
        }

        public Builder setContentIntent(PendingIntent intent) {
            _builder.setContentIntent(intent);
            return this;
        }

        public Notification build() {
            // The support library's builder never creates a channel and leaves that to the app.
            // Here build() creates the default channel itself.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationManager notificationManager = (NotificationManager) _context.getSystemService(Context.NOTIFICATION_SERVICE);
                if (notificationManager.getNotificationChannel(DEFAULT_CHANNEL_ID) == null) {
                    CharSequence name = _context.getApplicationInfo().loadLabel(_context.getPackageManager());
                    notificationManager.createNotificationChannel(new NotificationChannel(DEFAULT_CHANNEL_ID, name, NotificationManager.IMPORTANCE_DEFAULT));
                }
            }
            return _builder.build();
        }
    }
}
