package sdk.cybelio.net.pixinsightsdk.tagData;

import android.content.Context;
import android.content.pm.PackageManager;

public class TelephonyStatus {

    /**
     * "true" when the device can make phone calls (has the telephony feature), otherwise "false".
     */
    public static String getTelephonyStatus(Context context) {
        return String.valueOf(context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY));
    }
}
