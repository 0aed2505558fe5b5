package sdk.cybelio.net.pixinsightsdk.tagData;

import android.content.Context;
import android.graphics.Point;
import android.hardware.display.DisplayManager;
import android.view.Display;

/**
 * Screen density and size in pixels. The plain readers give the whole display; the _metrics ones
 * give the area the app's resources are laid out for (without system bars).
 */
public class DisplayStatus {

    public static String getDensityStatus(Context context) {
        return String.valueOf(context.getResources().getDisplayMetrics().densityDpi);
    }

    public static String screenWidthStatus(Context context) {
        return String.valueOf(realSize(context).x);
    }

    public static String screenHeightStatus(Context context) {
        return String.valueOf(realSize(context).y);
    }

    public static String screenWidthStatus_metrics(Context context) {
        return String.valueOf(context.getResources().getDisplayMetrics().widthPixels);
    }

    public static String screenHeightStatus_metrics(Context context) {
        return String.valueOf(context.getResources().getDisplayMetrics().heightPixels);
    }

    private static Point realSize(Context context) {
        DisplayManager manager = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
        Point size = new Point();
        manager.getDisplay(Display.DEFAULT_DISPLAY).getRealSize(size);
        return size;
    }
}
