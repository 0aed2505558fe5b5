package sdk.cybelio.net.pixinsightsdk.tagData;

import java.util.Locale;

public class DeviceLanguage {

    /**
     * ISO language code of the device's locale, e.g. "zh" or "en".
     */
    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }
}
