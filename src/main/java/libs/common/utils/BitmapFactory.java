/*
 * Decodes image streams into bitmaps, optionally downsampled so the result stays near a pixel
 * budget. decodeStreamInSampleSize first reads only the bounds, rewinds a buffered copy of the
 * stream, turns the bounds into a sample size through computeSampleSize and then decodes with that
 * size. The plain decodeStream overloads skip the bounds pass. Each decode uses RGB_565 when no
 * config is given.
 */
package libs.common.utils;

import android.graphics.Bitmap;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

public class BitmapFactory extends android.graphics.BitmapFactory {
	public static Bitmap decodeStreamInSampleSize(InputStream is, int width,
			int height) {
		return decodeStreamInSampleSize(is, width, height, null);
	}
	public static Bitmap decodeStreamInSampleSize(InputStream is, int width, int height, Bitmap.Config config){
		Options opts = new Options();
		opts.inJustDecodeBounds = true;
		// Reading the bounds consumes the stream, so it is rewound to the mark for the decode.
		is = new BufferedInputStream(is);
		is.mark(Integer.MAX_VALUE);
		decodeStream(is, null, opts);
		try {
			is.reset();
		} catch (IOException e) {
			return null;
		}
		
		// A minSideLength of -1 disables the side limit, so only the pixel budget width*height
		// decides. Example: a 2000x1500 image with a 400x300 budget gives sqrt(3000000/120000) =
		// 5, which rounds up to 8.
		int sampleSize = BitmapFactory.computeSampleSize(opts, -1, width * height);
		return decodeStream(is, sampleSize, config);
	}
	
	public static Bitmap decodeStream(InputStream is){
		return decodeStream(is, 1, null);
	}
	public static Bitmap decodeStream(InputStream is, Bitmap.Config config) {
		return decodeStream(is, 1, config);
	}

	private static Bitmap decodeStream(InputStream is, int sampleSize,
			Bitmap.Config config) {
		Options opts = new Options();
		if (config != null)
			opts.inPreferredConfig = config;
		else
			opts.inPreferredConfig = Bitmap.Config.RGB_565;
		// A size of 1 or less leaves inSampleSize at its default, which means full resolution.
		if (sampleSize > 1)
			opts.inSampleSize = sampleSize;

		return decodeStream(is, null, opts);
	}

	/**
	 * Rounds up to a power of two up to 8 and to a multiple of 8 above that, so 3 becomes 4, 5
	 * becomes 8, 9 becomes 16 and 17 becomes 24.
	 */
	public static int computeSampleSize(Options options, int minSideLength,
			int maxNumOfPixels) {
		int initialSize = computeInitialSampleSize(options, minSideLength,
				maxNumOfPixels);

		int roundedSize;
		if (initialSize <= 8) {
			roundedSize = 1;
			while (roundedSize < initialSize) {
				roundedSize <<= 1;
			}
		} else {
			roundedSize = (initialSize + 7) / 8 * 8;
		}
		return roundedSize;
	}

	private static int computeInitialSampleSize(Options options,
			int minSideLength, int maxNumOfPixels) {
		double w = options.outWidth;
		double h = options.outHeight;

		// lowerBound is the smallest factor that keeps the pixel count within maxNumOfPixels.
		// upperBound is the largest factor that keeps both sides at least minSideLength. A value
		// of -1 disables either limit.
		int lowerBound = (maxNumOfPixels == -1) ? 1 : (int) Math
				.ceil(Math.sqrt(w * h / maxNumOfPixels));
		int upperBound = (minSideLength == -1) ? 128 : (int) Math.min(Math
				.floor(w / minSideLength), Math.floor(h / minSideLength));

		// When the two limits conflict, the pixel budget wins.
		if (upperBound < lowerBound) {
			return lowerBound;
		}

		if ((maxNumOfPixels == -1) && (minSideLength == -1)) {
			return 1;
		} else if (minSideLength == -1) {
			return lowerBound;
		} else {
			return upperBound;
		}
	}
}
