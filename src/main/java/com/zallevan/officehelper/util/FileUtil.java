package com.zallevan.officehelper.util;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.Environment;

import com.zallevan.officehelper.base.MyApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 文件与目录
 */
public class FileUtil {

	private static final Pattern VERSION = Pattern.compile("\\d+(\\.\\d+)*");

	/**
	 * The app's cache folder: on external storage when there is one (the installer and the camera
	 * must read or write files there), else the internal cache.
	 */
	public static String getCacheFilePath() {
		Context context = MyApplication.getContext();
		File dir = context.getExternalCacheDir();
		if (dir == null) {
			dir = context.getCacheDir();
		}
		return dir.getPath();
	}

	/**
	 * The file the update APK of url is saved to: getCacheFilePath()/apkUpdate/officehelper_<version>.apk,
	 * where version is the last number (digits and dots) in the file name of url, e.g.
	 * ".../officehelper_1.2.0.apk" or ".../app-1.2.0.apk?t=1" give "1.2.0" ("0" when it holds none).
	 * AppUpdate.localUpdate reads the version back between the last "_" and ".apk".
	 */
	public static File getAppUpdateFile(String url) {
		String name = fileName(url);
		if (name.toLowerCase().endsWith(".apk")) {
			name = name.substring(0, name.length() - 4);
		}
		String version = "0";
		Matcher m = VERSION.matcher(name);
		while (m.find()) {
			version = m.group();
		}
		File dir = new File(getCacheFilePath() + "/apkUpdate/");
		dir.mkdirs();
		return new File(dir, "officehelper_" + version + ".apk");
	}

	/**
	 * The file a download of url is saved to, under getCacheFilePath()/download/; distinct URLs
	 * with the same file name get distinct files.
	 */
	public static File getAppDownloadFile(String url) {
		File dir = new File(getCacheFilePath() + "/download/");
		dir.mkdirs();
		return new File(dir, Integer.toHexString(url.hashCode()) + "_" + fileName(url));
	}

	// last path segment of url without query or fragment
	private static String fileName(String url) {
		String path = url.replaceAll("[?#].*$", "");
		return path.substring(path.lastIndexOf('/') + 1);
	}

	/**
	 * @return the folder saved pictures go to, null when there is no external storage
	 */
	public static File getPicSaveDir() {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return null;
		}
		File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
				"OfficeHelper");
		if (!dir.isDirectory() && !dir.mkdirs()) {
			return null;
		}
		return dir;
	}

	public static void copyFile(File src, File dst) throws IOException {
		File parent = dst.getParentFile();
		if (parent != null) {
			parent.mkdirs();
		}
		saveStream(new FileInputStream(src), dst);
	}

	/**
	 * Writes the whole stream to dst, then closes both.
	 */
	public static void saveStream(InputStream in, File dst) throws IOException {
		try {
			OutputStream out = new FileOutputStream(dst);
			try {
				copyStream(in, out);
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
	}

	public static void copyStream(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) != -1) {
			out.write(buf, 0, n);
		}
	}

	/**
	 * Lets the media scanner add the file, so that galleries show it.
	 */
	public static void refreshImageFile(Context context, File file) {
		MediaScannerConnection.scanFile(context, new String[] { file.getPath() }, null, null);
	}

	/**
	 * The file a camera app writes a new photo to.
	 */
	public static File getTempPhotoFile() {
		return new File(getCacheFilePath(), "temp_photo.jpg");
	}

	/**
	 * Deletes a file, or a folder with everything in it.
	 */
	public static void deleteDir(File dir) {
		File[] files = dir.listFiles();
		if (files != null) {
			for (File f : files) {
				deleteDir(f);
			}
		}
		dir.delete();
	}
}
