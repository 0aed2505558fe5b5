package sdk.cybelio.net.pixinsightsdk.tagData;

import android.content.Context;
import android.nfc.NfcAdapter;

public class NfcStatus {

    /**
     * "true" when the device has NFC and it is switched on, otherwise "false".
     */
    public static String getNfcStatus(Context context) {
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(context);
        return String.valueOf(adapter != null && adapter.isEnabled());
    }
}
