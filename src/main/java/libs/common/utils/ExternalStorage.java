/*
 * Reads and writes whole text files in the app's private storage through Context.openFileInput and
 * openFileOutput, using the platform default charset in both directions.
 */
package libs.common.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ExternalStorage {

	private Context context;

	public ExternalStorage(Context context) {
		this.context = context;
	}

	/**
	 * Copies the file in 1024-byte chunks. It throws if the file cannot be opened or read.
	 */
	public String read(String filename) throws IOException {
		byte[] buf = new byte[1024];

		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		FileInputStream fis = context.openFileInput(filename);

		int len;
		while ((len = fis.read(buf)) != -1) {
			bos.write(buf, 0, len);
		}
		fis.close();
		bos.close();

		return new String(bos.toByteArray());
	}

	/**
	 * mode is passed to openFileOutput as given. On any I/O failure the stack trace is printed and
	 * false is returned.
	 */
	public boolean save(String filename, String data, int mode) {
		try {
			FileOutputStream fos = context.openFileOutput(filename, mode);
			fos.write(data.getBytes());
			fos.close();
			return true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

}
