/*
 * Looks up an image by URL first in the application's memory cache, then in its file cache, and
 * returns it at once on a hit. A hit from the file cache is also copied into memory. On a miss it
 * returns null and starts a background thread that downloads and decodes the image, stores it in
 * both caches, and posts the callback back to the calling thread. removeImageCache clears a URL
 * from both caches.
 */
package com.zallevan.officehelper.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.zallevan.officehelper.base.MyApplication;
import com.zallevan.officehelper.cache.ImageFileCache;
import com.zallevan.officehelper.cache.ImageMemoryCache;
import com.zallevan.officehelper.server.HttpsUtil;

import java.io.InputStream;

public class AsyncImageLoader {
    /**
     * 加载图片
     *
     * @return Bitmap
     */
    public Bitmap loadDrawable(final String imageUrl, final ImageCallback callback) {
        final ImageMemoryCache imageMemCache = MyApplication.getImgMemCache();
        final ImageFileCache imageFileCache = MyApplication.getImgFileCache();
        try {
            Util.print("jiazai的图片地址:" + imageUrl);
            // Any exception while reading the caches is printed and treated as a miss, so the
            // download below still runs.
            Bitmap bitmap = imageMemCache.getBitmapFromCache(imageUrl);
            if (bitmap != null) {
                Util.print("got image from memCache");
                return bitmap;
            }
            bitmap = imageFileCache.getImage(imageUrl);
            if (bitmap != null) {
                Util.print("got image from fileCache");
                // Copying the file hit into memory lets the next call for this URL return from the
                // first check.
                imageMemCache.addBitmapToCache(imageUrl, bitmap);
                return bitmap;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The handler is bound to the caller's looper so the callback runs on the thread that
        // asked, not on the download thread; the caller therefore needs a Looper.
        final Handler handler = new Handler(Looper.myLooper());

        new Thread() {
            public void run() {
                try {
                    final Bitmap bitmap = loadImageFromUrl(StringUtil.encodeUrl(imageUrl));
                    if (bitmap != null) {
                        // Both caches are keyed by the raw imageUrl, while the request uses the
                        // encoded form.
                        imageMemCache.addBitmapToCache(imageUrl, bitmap);
                        imageFileCache.saveBitmap(bitmap, imageUrl);
                        // The callback is posted only for a decoded bitmap; a failed download
                        // posts nothing, so the caller is never told.
                        handler.post(new Runnable() {
                            public void run() {
                                if (callback != null) {
                                    callback.imageLoaded(bitmap, imageUrl);
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();

        // Null means a cache miss; the bitmap arrives later through the callback.
        return null;
    }

    /**
     * Returns null when the request fails or the data cannot be decoded as an image, since
     * decodeStream yields null for unreadable data.
     */
    protected Bitmap loadImageFromUrl(String url) {
        InputStream is;
        Bitmap bitmap = null;
        try {
            is = HttpsUtil.GET(StringUtil.encodeUrl(url));
            bitmap = BitmapFactory.decodeStream(is);
            is.close();
        } catch (Exception e) {
            Util.print("this url can not load for image: " + url);
        }

        return bitmap;
    }

    public interface ImageCallback {
        public void imageLoaded(Bitmap bitmap, String imgUrl);
    }

    public static void removeImageCache(String imageUrl) {
        MyApplication.getImgMemCache().removeFromCache(
                imageUrl);
        MyApplication.getImgFileCache().removeBitmap(imageUrl);
    }
}
