package libs.common.utils;

import android.content.res.Resources;

public class DisplayUtil {
	/**
	 * Rounds to the nearest pixel. Example: 32dp at density 1.5 gives 48.
	 */
	public static int dp2px(float dp, Resources res) {
		return (int) (dp * res.getDisplayMetrics().density + 0.5f);
	}
}
