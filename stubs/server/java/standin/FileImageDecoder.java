/*
 * Part of the phone (the host): Robolectric's legacy ImageDecoder shadow decodes streams but no file descriptor, so an
 * image read from a local file (ImageView.setImageURI with a file: Uri) came back as no decoder at all. This reads
 * the file descriptor as a stream and hands it to that shadow. Named in robolectric.properties.
 */
package standin;

import android.graphics.ImageDecoder;

import java.io.FileDescriptor;
import java.io.FileInputStream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowImageDecoder;

@Implements(ImageDecoder.class)
public class FileImageDecoder extends ShadowImageDecoder {
	@Implementation
	protected static ImageDecoder nCreate(FileDescriptor fd, long length, boolean preferAnimation, ImageDecoder.Source src) {
		return ImageDecoder_nCreateInputStream(new FileInputStream(fd), new byte[8192], src);
	}
}
