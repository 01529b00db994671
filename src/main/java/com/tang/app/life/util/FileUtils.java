/*
 * Reports whether external storage is currently mounted with read and write access.
 */
package com.tang.app.life.util;

import android.os.Environment;

public class FileUtils {
	public static boolean hasSDCard() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}
}
