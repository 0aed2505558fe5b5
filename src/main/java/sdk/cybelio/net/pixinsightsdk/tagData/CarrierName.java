/*
 * Reads the name of the mobile network operator through the TelephonyManager system service.
 */
package sdk.cybelio.net.pixinsightsdk.tagData;

import android.content.Context;
import android.telephony.TelephonyManager;

public class CarrierName {

    /**
     * Name of the registered network operator, "" without telephony.
     */
    public static String getCarrieName(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // A null manager means the device has no telephony service, so the answer is "" rather
        // than a crash.
        return manager == null ? "" : manager.getNetworkOperatorName();
    }
}
