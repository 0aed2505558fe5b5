package libs.common.utils;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory.Options;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBitmapFactory;

@RunWith(RobolectricTestRunner.class)
public class BitmapFactoryTest {
	@Test
	public void decodesAFileStreamSampledDownToThePixelBudget() throws Exception {
		File png = File.createTempFile("photo", ".png");
		png.deleteOnExit();
		ImageIO.write(new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB), "png", png);
		// Data that holds no image then decodes to null, as on a device.
		ShadowBitmapFactory.setAllowInvalidImageData(false);

		// A file stream cannot rewind by itself, so both passes must read the same bytes.
		FileInputStream in = new FileInputStream(png);
		Bitmap bitmap = BitmapFactory.decodeStreamInSampleSize(in, 100, 75);
		in.close();

		assertEquals(100, bitmap.getWidth());
		assertEquals(75, bitmap.getHeight());
	}

	@Test
	public void sampleSizeRoundsUpToAPowerOfTwoThenToEights() {
		Options opts = new Options();
		opts.outWidth = 2000;
		opts.outHeight = 1500;
		assertEquals(8, BitmapFactory.computeSampleSize(opts, -1, 400 * 300));
		assertEquals(16, BitmapFactory.computeSampleSize(opts, -1, 200 * 150));
		assertEquals(1, BitmapFactory.computeSampleSize(opts, -1, -1));
	}
}
