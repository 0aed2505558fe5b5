/*
 * Checks ExternalStorage on the Robolectric application. Saving with MODE_PRIVATE writes the file
 * anew, MODE_APPEND adds to its end, and read returns the whole text. Reading a name that was
 * never saved throws FileNotFoundException.
 */
package libs.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.FileNotFoundException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ExternalStorageTest {
	private final ExternalStorage storage = new ExternalStorage(RuntimeEnvironment.getApplication());

	@Test
	public void savedTextReadsBack() throws Exception {
		// save reports success as true, which each call here must return before the read is
		// checked.
		assertTrue(storage.save("note.txt", "草稿 1", Context.MODE_PRIVATE));
		assertTrue(storage.save("note.txt", "+2", Context.MODE_APPEND));
		assertEquals("草稿 1+2", storage.read("note.txt"));
	}

	@Test(expected = FileNotFoundException.class)
	public void readingAMissingFileThrows() throws Exception {
		storage.read("missing.txt");
	}
}
