/*
 * Reads the app's identity from its Context: the package name serves as the app ID, and the
 * version comes from the installed package record.
 */
package sdk.cybelio.net.pixinsightsdk.tagData;

import android.content.Context;
import android.content.pm.PackageManager;

public class AppInfo {

    /**
     * The app's versionName, or "" when the package cannot be read.
     */
    public static String getAppVersion(Context context) {
        try {
            // Flags 0 ask only for the basic package record, which already holds versionName.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getAppID(Context context) {
        return context.getPackageName();
    }
}
