/*
 * An ImageView that fills its RelativeLayout parent and draws its drawable through a matrix scaled
 * to a given width, optionally pinned to the bottom of a given height. It also hides the
 * navigation bar where the platform supports that.
 */
package libs.common.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class FullscreenImageView extends ImageView {

	public boolean alignBottom = false;

	public FullscreenImageView(Context context) {
		super(context);
	}

	public FullscreenImageView(Context context, boolean alignBottom) {
		super(context);
		this.alignBottom = alignBottom;
	}

	public void setRes(int resId, int w, int h) {
		RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		setLayoutParams(p);
		setImageResource(resId);
		Drawable draw = getDrawable();
		Matrix mat = new Matrix();
		// The scale comes from the width alone, so the height follows the aspect ratio. Example: w
		// 1080 with an intrinsic width of 540 gives scale 2.
		float scale = 1.0f * w / draw.getIntrinsicWidth();
		mat.setScale(scale, scale);
		if (alignBottom) {
			// Moves the image so its bottom meets h. Example: an intrinsic height of 1000 at scale
			// 2 is 2000, so h 1920 gives -80, shifting the image up.
			float transY = h - draw.getIntrinsicHeight() * scale;
			mat.postTranslate(0f, transY);
		}
		setImageMatrix(mat);
		setScaleType(ScaleType.MATRIX);
		// SYSTEM_UI_FLAG_HIDE_NAVIGATION exists only on API levels above HONEYCOMB_MR2.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2) {
			setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
		}
	}
}
