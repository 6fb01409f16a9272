/*
 * Stand-in for Google's Android support library (not served here): only the members this app calls,
 * handing on to the platform API.
 */
package android.support.v4.app;

import android.app.Activity;
import android.os.Build;

/**
 * Runtime permission requests: on API 23 and later the activity asks the user itself and reports
 * to its onRequestPermissionsResult, which the callback interface below names.
 */
public class ActivityCompat {

    /**
     * Implemented by the activity (and whoever it forwards to) that receives the answer of
     * requestPermissions.
     */
    public interface OnRequestPermissionsResultCallback {
        void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
    }

    /**
     * Below API 23 permissions are granted at install time, so there is nothing to ask.
     */
    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        // Below API 23 no callback comes. The support library still answers.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            activity.requestPermissions(permissions, requestCode);
        }
    }
}
