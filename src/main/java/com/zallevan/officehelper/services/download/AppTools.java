package com.zallevan.officehelper.services.download;

import android.os.Environment;

import com.zallevan.officehelper.base.MyApplication;

import java.io.File;

/**
 * Storage helpers for the app downloads.
 */
public class AppTools {

	/** True when the external storage is mounted and writable. */
	public static boolean isSDCardAvailable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * The folder the downloaded packages are saved in, without a trailing "/". It is created if
	 * missing, because the downloader opens files in it directly. It lies on the external storage,
	 * where the package installer can read the files.
	 */
	public static String getApkSavePath() {
		File dir = MyApplication.getContext().getExternalFilesDir("apk");
		dir.mkdirs();
		return dir.getAbsolutePath();
	}
}
