/*
 * Checks that FullscreenImageView draws its drawable through a matrix that makes the image span
 * the view's width. It sits at the top by default, or with its bottom on the view's bottom edge
 * when alignBottom is set. imageBounds maps the drawable's intrinsic corners through the image
 * matrix to get the image's on-screen edges.
 */
package libs.common.view;

import static org.junit.Assert.assertEquals;

import android.graphics.drawable.Drawable;
import android.widget.ImageView.ScaleType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FullscreenImageViewTest {
	private float[] imageBounds(boolean alignBottom, int w, int h) {
		FullscreenImageView view = new FullscreenImageView(RuntimeEnvironment.getApplication(), alignBottom);
		view.setRes(android.R.drawable.star_big_on, w, h);
		view.layout(0, 0, w, h);
		assertEquals(ScaleType.MATRIX, view.getScaleType());
		Drawable image = view.getDrawable();
		// Two points, (0, 0) and (width, height); after mapPoints, indices 0 to 3 hold the left,
		// top, right and bottom in view pixels.
		float[] corners = { 0, 0, image.getIntrinsicWidth(), image.getIntrinsicHeight() };
		view.getImageMatrix().mapPoints(corners);
		return corners;
	}

	@Test
	public void imageFillsTheWidthAndOptionallySitsOnTheBottom() {
		float[] top = imageBounds(false, 480, 300);
		assertEquals(0f, top[0], 0.01f);
		assertEquals(0f, top[1], 0.01f);
		assertEquals(480f, top[2], 0.01f);

		float[] bottom = imageBounds(true, 480, 300);
		assertEquals(480f, bottom[2], 0.01f);
		// In a 480 by 300 view, the mapped right edge is 480 and the mapped bottom is 300, the
		// view's bottom edge.
		assertEquals(300f, bottom[3], 0.01f);
	}
}
