package sdk.cybelio.net.pixinsightsdk.tagData;

import android.content.Context;
import android.provider.Settings;

public class SerialID {

    /**
     * The device's ANDROID_ID: readable without a permission, unlike the hardware serial, which
     * apps can no longer read.
     */
    public static String getSerialID(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
