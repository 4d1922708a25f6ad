/*
 * Fills both of the application's image caches with one bitmap, then empties them the way log-off
 * does and checks both are empty. The memory cache is cleared through the static clearCache and
 * the file cache through a new ImageFileCache instance. Both are then read back through the app's
 * own instances.
 */
package com.zallevan.officehelper.cache;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;

import com.zallevan.officehelper.base.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImageCacheTest {

	/**
	 * Images cached through the application's caches are gone after logoff, which clears them
	 * through the static clearCache and a fresh ImageFileCache (LogOff.logoffProcess).
	 */
	@Test
	public void logoffClearsTheCachesTheAppFilled() {
		String url = "http://stub.test/files/images/photo_zhangsan.png";
		Bitmap photo = Bitmap.createBitmap(6, 4, Bitmap.Config.ARGB_8888);
		MyApplication.getImgMemCache().addBitmapToCache(url, photo);
		MyApplication.getImgFileCache().saveBitmap(photo, url);

		// A new instance finds the file saved through the app's instance, so file storage is
		// shared between instances.
		assertNotNull(new ImageFileCache().getImage(url));
		assertNotNull(MyApplication.getImgMemCache().getBitmapFromCache(url));

		ImageMemoryCache.clearCache();
		new ImageFileCache().clear();

		assertNull(MyApplication.getImgMemCache().getBitmapFromCache(url));
		// The file is gone for the app's instance too, after clearing through a separate one.
		assertNull(MyApplication.getImgFileCache().getImage(url));
	}
}
