/*
 * Stand-in for Google's Android support library (not served here): only the members this app calls,
 * handing on to the platform API.
 */
package android.support.v4.content;

import android.content.Context;
import android.os.Process;

/**
 * Permission check for the calling process, answered by the platform.
 */
public class ContextCompat {

    /**
     * Returns PackageManager.PERMISSION_GRANTED or PackageManager.PERMISSION_DENIED.
     */
    public static int checkSelfPermission(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
