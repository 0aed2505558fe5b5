/*
 * Writes debug log lines under one fixed tag and tests whether a permission is granted.
 */
package sdk.cybelio.net.pixinsightsdk.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

public class Helper {
    private static final String TAG = "PIXinsight";

    public static void log(String msg) {
        Log.d(TAG, msg);
    }

    /**
     * True when the app holds the given permission, e.g. "android.permission.ACCESS_NETWORK_STATE".
     */
    public static boolean checkPermission(Context context, String permission) {
        // checkCallingOrSelfPermission also counts a permission held by the current IPC caller, so
        // outside a binder call it tests the app itself.
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
}
