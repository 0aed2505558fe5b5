package sdk.cybelio.net.pixinsightsdk.tagData;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;

public class BluetoothStatus {

    /**
     * "true" when the device has Bluetooth and it is switched on, otherwise "false".
     */
    public static String getBluetoothStatus(Context context) {
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = manager == null ? null : manager.getAdapter();
        return String.valueOf(adapter != null && adapter.isEnabled());
    }
}
