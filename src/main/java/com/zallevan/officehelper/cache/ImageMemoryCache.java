/*
 * Wraps one static LruCache shared by every instance. The first constructor sizes it and later
 * ones reuse it. Gets, puts and removes skip null keys, and clearCache empties the cache without
 * discarding it.
 */
package com.zallevan.officehelper.cache;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * 图片内存缓存：one cache per process, an eighth of the app's memory class, least recently used
 * images dropped first.
 */
public class ImageMemoryCache {

	private static LruCache<String, Bitmap> sCache;

	public ImageMemoryCache(Context context) {
		// The class lock stops two first constructions from each creating a cache.
		synchronized (ImageMemoryCache.class) {
			if (sCache == null) {
				int memClass = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
				// The limit is an eighth of the memory class in bytes. Example: a class of 64
				// gives 64 * 1024 * 1024 / 8 = 8,388,608 bytes.
				sCache = new LruCache<String, Bitmap>(memClass * 1024 * 1024 / 8) {
					@Override
					protected int sizeOf(String key, Bitmap value) {
						// Measured in bytes so entry sizes match the byte limit above.
						return value.getRowBytes() * value.getHeight();
					}
				};
			}
		}
	}

	public Bitmap getBitmapFromCache(String url) {
		return url == null ? null : sCache.get(url);
	}

	public void addBitmapToCache(String url, Bitmap bitmap) {
		if (url != null && bitmap != null) {
			sCache.put(url, bitmap);
		}
	}

	public void removeFromCache(String url) {
		if (url != null) {
			sCache.remove(url);
		}
	}

	public static void clearCache() {
		// Does nothing if no instance has created the cache yet.
		if (sCache != null) {
			sCache.evictAll();
		}
	}
}
