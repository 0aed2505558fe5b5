/*
 * Drives a menu that slides vertically by changing the bottomMargin of a shared LinearLayout's
 * layout params. Touches on the content, handle and toggle views all pass through one listener
 * into a GestureDetector. Scrolling moves the margin between defaultMargin (open) and
 * -mbottomMargin (closed). A tap animates to the opposite end, and releasing after a scroll snaps
 * to the nearer end. fillPanelContainer must run before any touch, because every gesture handler
 * reads the params (lp) it captures. The open and closed callbacks fire from scroll handling.
 */
package net.cybelio.android.panel;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

public class SliceMenu extends LinearLayout implements GestureDetector.OnGestureListener {
	private GestureDetector mGestureDetector;

	private Context mContext;

	private static final int HANDLE_WIDTH = 30;

	/**
	 * Pixels moved per animation step.
	 */
	private static final int MOVE_SPEED = 80;

	private LinearLayout panelContainer;

	/**
	 * Static, like both height fields below, so the most recently configured instance sets them
	 * for every SliceMenu.
	 */
	public static LinearLayout menu_content;

	private static int mMenuHeight;

	private static int mMenuHeightSingle;

	private View btnHandler;

	private View toggleArea;

	private int mbottomMargin = 0;

	private View currentView;

	private boolean mIsScrolling = false;

	private float mScrollX;

	private LayoutParams lp;

	private PanelClosedEvent panelClosedEvent = null;

	private PanelOpenedEvent panelOpenedEvent = null;

	private int defaultMargin = 0;

	public Boolean isTaped = false;

	private AsyncTask movetask ;
	/**
	 * Stores the heights and routes touches from content, handle and toggle area through
	 * handlerTouchEvent.
	 */
	public SliceMenu(final Context context, View label, View content, View handle, View mtoggleArea, int width, int speed, int menuHeight,int menuHeightSingle) {
		super(context);
		mContext = context;
		 mMenuHeight = menuHeight;
		 mMenuHeightSingle = menuHeightSingle;
		 Log.d("--------height--------", "---" + mMenuHeight);
		 Log.d("-----heightsingle-----", "---" + mMenuHeightSingle);

			mGestureDetector = new GestureDetector(mContext, this);

		// With long press disabled, a finger held still before dragging still produces scroll
		// events.
		mGestureDetector.setIsLongpressEnabled(false);
		panelContainer = new LinearLayout(context);
		panelContainer.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, mMenuHeight));
		content.setOnTouchListener(handlerTouchEvent);
		handle.setOnTouchListener(handlerTouchEvent);
		mtoggleArea.setOnTouchListener(handlerTouchEvent);
		toggleArea = mtoggleArea;
	}

	public void setPanelClosedEvent(PanelClosedEvent panelClosedEvent) {
		Helper.log("收縮");
		this.panelClosedEvent = panelClosedEvent;
	}

	public void setPanelOpenedEvent(PanelOpenedEvent panelOpenedEvent) {
		Helper.log("展開");
		this.panelOpenedEvent = panelOpenedEvent;
	}

	public void fillPanelContainer(final LinearLayout menu_content) {
		lp = (LayoutParams) menu_content.getLayoutParams();
		// The closed offset is the current margin's size plus the menu height; for example, margin
		// -40 and height 200 give 240, so closed is bottomMargin -240.
		mbottomMargin = Math.abs(lp.bottomMargin) + mMenuHeight;
		SliceMenu.menu_content = menu_content;
	}

	public void setMenuHeight(final int menuHeight) {
		mMenuHeight = menuHeight;
		// The two abs terms cancel, so mbottomMargin becomes menuHeight; for example, margin -40
		// and height 200 give 160 + 40 = 200. Requires lp, so it needs fillPanelContainer first.
		mbottomMargin = (mMenuHeight - Math.abs(lp.bottomMargin)) + Math.abs(lp.bottomMargin);
	}
	public int getMenuHeight() {
		// Returns the current bottomMargin, not a height.
		return lp.bottomMargin;
	}
	public void tweenMenu(){
		if (movetask != null) {
			// Thread.interrupted clears only the calling thread's interrupt flag; cancel(true)
			// interrupts the task's background thread.
			Thread.interrupted();
			movetask.cancel(true);
		}
		movetask = new AsynMove().execute(-MOVE_SPEED);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		// Fully open selects the single-height closing distance, and either closed position
		// selects the full height. With heights 300 and 100, a drag from 0 closes to -100, and a
		// drag from -100 or -300 can open and later close to -300.
		if (lp.bottomMargin == 0) {
			setMenuHeight(mMenuHeightSingle);
		}
		if (lp.bottomMargin == -mMenuHeightSingle || lp.bottomMargin == -mMenuHeight) {
			setMenuHeight(mMenuHeight);
		}
		// mScrollX accumulates from the start of each gesture.
		mScrollX = 0;
		mIsScrolling = false;
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		mIsScrolling = true;
		// distanceY is the previous y minus the current y, so dragging down makes mScrollX
		// positive (toward open). Because the running total is added on each event, three events
		// of -10 move the margin by 10 + 20 + 30 = 60 pixels.
		mScrollX -= distanceY;
		if (lp.bottomMargin < defaultMargin && mScrollX > 0) {
			lp.bottomMargin = Math.min(lp.bottomMargin + (int) mScrollX, defaultMargin);
			menu_content.setLayoutParams(lp);
		} else if (lp.bottomMargin > -mbottomMargin && mScrollX < 0) {
			lp.bottomMargin = Math.max(lp.bottomMargin + (int) mScrollX, -mbottomMargin);
			menu_content.setLayoutParams(lp);
		}

		// These fire on every scroll event that leaves the margin at an end, not just once per
		// open or close.
		if (lp.bottomMargin == defaultMargin && panelOpenedEvent != null) {
			panelOpenedEvent.onPanelOpened(this);
		} else if (lp.bottomMargin == -mbottomMargin && panelClosedEvent != null) {
			panelClosedEvent.onPanelClosed(this);
		}

		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		// currentView was set by onTouch just before the detector ran, so taps on the toggle area
		// never animate.
		if (currentView == toggleArea) {
			return true;
		}
		if (movetask != null) {
			Thread.interrupted();
			movetask.cancel(true);
		}
		isTaped = true;
		// Any closed or partly closed margin animates toward open, and a margin at or above 0
		// animates toward closed.
		if (lp.bottomMargin < 0) {

			slideUp(MOVE_SPEED);
		} else if (lp.bottomMargin >= 0) {
			slideUp(-MOVE_SPEED);
		}
		return false;
	}

	public void slideUp(final int moveSpeed) {
		// The first step runs immediately on the caller's thread, then the Handler, bound to that
		// thread's looper, reposts the next step every 5 ms until the clamped margin reaches an
		// end.
		new Runnable() {
			private Handler handler = new Handler();

			@Override
			public void run() {
				if (moveSpeed < 0) {
					lp.bottomMargin = Math.max(lp.bottomMargin + moveSpeed, -mbottomMargin);
					menu_content.setLayoutParams(lp);
					if (lp.bottomMargin == -mbottomMargin) {
						return;
					}
				} else {

					lp.bottomMargin = Math.min(lp.bottomMargin + moveSpeed, defaultMargin);
					menu_content.setLayoutParams(lp);
					if (lp.bottomMargin == defaultMargin) {
						return;
					}
				}
				handler.postDelayed(this, 5);
			}
		}.run();

	}

	public interface PanelOpenedEvent {
		void onPanelOpened(View panel);
	}

	public interface PanelClosedEvent {
		void onPanelClosed(View panel);
	}

	class AsynMove extends AsyncTask<Integer, Integer, Void> {

		@Override
		protected Void doInBackground(Integer... params) {
			// With defaultMargin 0, the divisions and modulo come to 0, so times is mbottomMargin,
			// or mbottomMargin + 1 when that is nonzero; for example, 240 gives 241. Once the task
			// is cancelled at an end, later publishProgress calls no longer reach
			// onProgressUpdate.
			int times = (mbottomMargin - defaultMargin % Math.abs(params[0]) == 0) ? (mbottomMargin - defaultMargin / Math
					.abs(params[0])) : (mbottomMargin - defaultMargin / Math.abs(params[0]) + 1);
			for (int t = 0; t < times; t++) {
				publishProgress(params);
				try {
					Thread.sleep(2);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... params) {
			// Clamps each step so the margin never passes either end.
			if (params[0] < 0) {
				lp.bottomMargin = Math.max(lp.bottomMargin + params[0], -mbottomMargin);
			} else {
				lp.bottomMargin = Math.min(lp.bottomMargin + params[0], defaultMargin);
			}
			// Reaching an end cancels movetask, which is this task when it was the last one
			// started.
			if (lp.bottomMargin == defaultMargin) {
				Thread.interrupted();
				movetask.cancel(true);
			} else if (lp.bottomMargin == -mbottomMargin) {
				Thread.interrupted();
				movetask.cancel(true);
			}
			menu_content.setLayoutParams(lp);
		}

	}

	private OnTouchListener handlerTouchEvent = new OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {

			if (event.getAction() == MotionEvent.ACTION_UP && mIsScrolling) {
				if (movetask != null) {
					Thread.interrupted();
					movetask.cancel(true);
				}
				// Snaps to the nearer end; with mbottomMargin 240, a margin of -120 opens and -121
				// closes.
				if (lp.bottomMargin >= -(mbottomMargin / 2)) {
					movetask = new AsynMove().execute(MOVE_SPEED);

				} else if (lp.bottomMargin < -(mbottomMargin / 2)) {
					movetask = new AsynMove().execute(-MOVE_SPEED);
				}

			}
			currentView = v;
			mGestureDetector.onTouchEvent(event);
			// Returning true keeps the rest of the gesture coming to this listener.
			return true;
		}

	};

}
