package sdk.cybelio.net.pixinsightsdk.tagData;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * Last known GPS position. hasLocation reads it (the caller holds ACCESS_FINE_LOCATION); the
 * getters give the position that call found.
 */
public class LocationInfo {
    private static Location location;

    public static boolean hasLocation(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        location = null;
        if (manager != null && manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            location = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        }
        return location != null;
    }

    public static double getLatitude() {
        return location.getLatitude();
    }

    public static double getLongitude() {
        return location.getLongitude();
    }
}
