package net.cybelio.android.panel;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A ScrollView that reports each scroll change to its ScrollViewListener (none when null).
 */
public class ScrollViewExt extends ScrollView {

	public interface ScrollViewListener {
		void onScrollChanged(ScrollViewExt scrollView, int x, int y, int oldx, int oldy);
	}

	private ScrollViewListener scrollViewListener;

	public ScrollViewExt(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setScrollViewListener(ScrollViewListener scrollViewListener) {
		this.scrollViewListener = scrollViewListener;
	}

	@Override
	protected void onScrollChanged(int x, int y, int oldx, int oldy) {
		super.onScrollChanged(x, y, oldx, oldy);
		if (scrollViewListener != null) {
			scrollViewListener.onScrollChanged(this, x, y, oldx, oldy);
		}
	}
}
