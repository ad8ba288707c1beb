/*
 * Stand-in for the file helpers of the sz.itguy video recorder library (outside code that can't
 * be had): the storage state comes from Android's Environment.
 */
package sz.itguy.utils;

import android.os.Environment;

import java.io.File;

public class FileUtil {

	public static boolean isSDCardMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** Deletes the file when there is one. */
	public static boolean deleteFile(String path) {
		return path != null && new File(path).delete();
	}
}
