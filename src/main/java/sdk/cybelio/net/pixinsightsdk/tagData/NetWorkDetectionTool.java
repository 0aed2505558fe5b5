package sdk.cybelio.net.pixinsightsdk.tagData;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Reads the active network; needs android.permission.ACCESS_NETWORK_STATE.
 */
public class NetWorkDetectionTool {

    /**
     * Type of the active network, e.g. "WIFI" or "MOBILE"; "NONE" when there is none.
     */
    public static String getCurrentConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info == null ? "NONE" : info.getTypeName();
    }

    public static boolean isConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }
}
