package com.zallevan.officehelper.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.zallevan.officehelper.util.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 图片文件缓存：one file per URL in getCacheFilePath()/imageCache; every instance uses that same
 * folder.
 */
public class ImageFileCache {

	private final File dir;

	public ImageFileCache() {
		dir = new File(FileUtil.getCacheFilePath(), "imageCache");
	}

	/**
	 * @return the cached image of url, null when there is none (an unreadable file is dropped)
	 */
	public Bitmap getImage(String url) {
		File file = new File(dir, cacheName(url));
		if (!file.isFile()) {
			return null;
		}
		Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
		if (bitmap == null) {
			file.delete();
		}
		return bitmap;
	}

	public void saveBitmap(Bitmap bitmap, String url) {
		if (bitmap == null || url == null) {
			return;
		}
		dir.mkdirs();
		File file = new File(dir, cacheName(url));
		try {
			FileOutputStream out = new FileOutputStream(file);
			try {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			file.delete();
		}
	}

	public void removeBitmap(String url) {
		new File(dir, cacheName(url)).delete();
	}

	public void clear() {
		FileUtil.deleteDir(dir);
	}

	/**
	 * File name of url in a cache folder: the MD5 of the URL in hex.
	 */
	static String cacheName(String url) {
		try {
			byte[] md5 = MessageDigest.getInstance("MD5").digest(String.valueOf(url).getBytes(StandardCharsets.UTF_8));
			return String.format("%032x", new BigInteger(1, md5));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
