/*
 * Plays a sequence of raw image resources frame by frame on a SurfaceView. setResources takes the
 * frame ids and shows the first one as the background. prepareImage starts an ImageBuilder thread
 * that decodes each frame into imgPool, keyed by resource id. start clears the background and
 * starts a Drawer thread that draws pooled frames every anidur milliseconds, scaled to cover the
 * viewport. imgPool is shared by both threads and by reset, and each access locks it. A frame that
 * is not yet decoded is not drawn; the Drawer retries the same frame until the builder has pooled
 * it.
 */
package libs.common.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.util.SparseArray;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.InputStream;

import libs.common.utils.BitmapFactory;

public class AnimationPlayer extends SurfaceView {
	/**
	 * Milliseconds per frame; the default of 33 gives about 30 fps.
	 */
	private int				anidur			= 33;
	private int				currentFrame	= 0;
	private Handler			handler			= new Handler();
	private SurfaceHolder	holder			= getHolder();
	private ImageBuilder	imgBuilder		= null;
	private SparseArray<Bitmap>	imgPool			= new SparseArray<Bitmap>();
	public boolean			isPlaying		= false;
	private boolean			isReady			= false;
	public boolean			loop			= true;
	private Matrix			matrix			= new Matrix();
	private Runnable		onFinishHandler	= null;
	private Paint			paint			= null;
	private Drawer			player;
	private Resources		res				= getResources();
	private int[]			residAry		= null;
	private int				totalFrame		= 0;
	private Rect			viewPort		= null;

	public AnimationPlayer(Context context) {
		super(context);
	}

	private class Drawer extends Thread {
		@Override
		public void run() {
			super.run();
			// When loop is set, currentFrame goes back to 0 at the end, so the loop only exits on
			// interrupt. Without loop, it ends after the last frame.
			while (currentFrame < totalFrame) {
				int resId = residAry[currentFrame];
				long start;
				// The pool is held from lookup through drawing, so reset() cannot recycle the frame
				// in between and ImageBuilder does not write the pool meanwhile.
				synchronized (imgPool) {
					Bitmap img = imgPool.get(resId);
					start = SystemClock.currentThreadTimeMillis();
					if (img != null) {
						draw(img);
						currentFrame++;

						if (currentFrame == totalFrame) {
							if (onFinishHandler != null) {
								// Posted to the Handler created with the view, then cleared so it
								// runs only once even while looping.
								handler.post(onFinishHandler);
								onFinishHandler = null;
							}
							if (loop)
								currentFrame = 0;
						}

					}
				}
				// Sleeps for whatever is left of the frame period. Example: with anidur 33 and 5
				// ms of work, it sleeps 28 ms.
				long processTime = SystemClock.currentThreadTimeMillis() - start;
				int diff = (int) (anidur - processTime);

				// When the work used up the whole period, sleeping is skipped, but an interrupt
				// from stop() still ends the thread.
				if (diff < 1) {
					if (interrupted()) {
						break;
					} else {
						continue;
					}
				}
				try {
					sleep(diff);

				} catch (InterruptedException e) {
					break;
				}

			}
		}
	}

	private class ImageBuilder extends Thread {
		private int	buildCount	= 0;

		@Override
		public void run() {
			// Decodes the frames in order; isReady is set once the loop ends.
			while (buildCount < totalFrame && !this.interrupted()) {
				int resId = residAry[buildCount];
				getBitmap(resId);
				++buildCount;
			}
			isReady = true;
		}
	}

	/**
	 * Returns the pooled bitmap, or decodes it from the raw resource and pools it. The decode is
	 * downsampled to the viewport's pixel count when a viewport is set. The lock is not held while
	 * decoding, so the Drawer can keep drawing meanwhile.
	 */
	private Bitmap getBitmap(int resId) {
		Bitmap bitmap;
		synchronized (imgPool) {
			bitmap = imgPool.get(resId);
		}
		if (bitmap == null) {
			InputStream is = res.openRawResource(resId);
			if (viewPort != null) {
				bitmap = BitmapFactory.decodeStreamInSampleSize(is, viewPort.width(), viewPort.height());
			} else {
				bitmap = BitmapFactory.decodeStream(is);
			}
		}
		synchronized (imgPool) {
			imgPool.put(resId, bitmap);
		}
		return bitmap;
	}

	/**
	 * Scales the bitmap uniformly to cover the viewport, or the view size when no viewport is set,
	 * and centres the overflow. Example: a 400x300 viewport with a 200x200 image gives scale 2 and
	 * ty = (300 - 400) / 2 = -50, cropping 50 px at the top and at the bottom.
	 */
	public void draw(Bitmap bitmap) {
		Canvas canvas = holder.lockCanvas();
		// lockCanvas gives null while the surface is unavailable; the frame is then dropped.
		if (canvas == null) {
			Log.d(this.getClass().getName(), "canvas is null");
			return;
		}
		float imgHeight = bitmap.getHeight();
		float imgWidth = bitmap.getWidth();
		float tx = 0;
		float ty = 0;
		float scale;
		float viewPortW, viewPortH;
		if (viewPort == null) {
			viewPortW = getWidth();
			viewPortH = getHeight();
		} else {
			viewPortW = viewPort.width();
			viewPortH = viewPort.height();
		}
		if ((viewPortW / viewPortH) > (imgWidth / imgHeight)) {
			scale = viewPortW / imgWidth;
			ty = (viewPortH - imgHeight * scale) / 2;
		} else {
			scale = viewPortH / imgHeight;
			tx = (viewPortW - imgWidth * scale) / 2;
		}
		matrix.setScale(scale, scale);
		matrix.postTranslate(tx, ty);
		canvas.drawBitmap(bitmap, matrix, paint);
		holder.unlockCanvasAndPost(canvas);

	}

	public int getFPS() {
		// Integer division: anidur 33 gives 30.
		return 1000 / anidur;
	}

	public void prepareImage() {
		if (isReady)
			return;
		// Only one builder thread runs at a time.
		if (imgBuilder == null || !imgBuilder.isAlive()) {
			imgBuilder = new ImageBuilder();
			imgBuilder.start();
		}
	}

	public void reset() {
		synchronized (imgPool) {
			for (int i = 0; i < totalFrame; ++i) {
				int resId = residAry[i];
				getBitmap(resId).recycle();
				imgPool.delete(resId);
			}
		}
		// The next prepareImage() builds the frames again.
		isReady = false;
	}

	public void setAA(boolean enableAA) {
		if (enableAA) {
			// FILTER_BITMAP_FLAG smooths bitmaps when they are scaled; a null paint draws them
			// without filtering.
			paint = new Paint(Paint.FILTER_BITMAP_FLAG);
		} else {
			paint = null;
		}
	}

	public void setFPS(int fps) {
		// fps must be nonzero. For example, 30 gives 33 ms and 24 gives 41 ms.
		anidur = 1000 / fps;
	}

	public void setOnFinishHandler(Runnable onFinishHandler) {
		this.onFinishHandler = onFinishHandler;
	}

	public void setResources(int[] residAry) {
		// A null or empty array is ignored and the previous frames are kept.
		if (residAry == null || residAry.length < 1)
			return;
		this.residAry = residAry;
		totalFrame = this.residAry.length;
		currentFrame = 0;
		setBackgroundResource(residAry[0]);
	}

	public void setViewPort(Rect viewPort) {
		this.viewPort = viewPort;
	}

	public void start() {
		if (residAry == null)
			return;
		if (!isPlaying) {
			isPlaying = true;
			// A finished Thread cannot be started again, so a new Drawer replaces one that has
			// ended.
			if (player == null || !player.isAlive())
				player = new Drawer();
			currentFrame = 0;
			// Removes the first-frame background so the surface drawing is visible.
			setBackgroundResource(0);
			player.start();
		}
	}

	public void stop() {
		if (player != null)
			player.interrupt();
		player = null;
		isPlaying = false;
	}
}
