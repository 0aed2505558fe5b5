/*
 * Returns the device's manufacturer, model and brand from the fixed Build fields the system
 * provides.
 */
package sdk.cybelio.net.pixinsightsdk.tagData;

import android.os.Build;

public class BuildInfo {

    public static String getBuildManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getBuildModel() {
        return Build.MODEL;
    }

    public static String getBuildBrand() {
        return Build.BRAND;
    }
}
