/*
 * Returns the cached voice file for a URL, or on a miss returns null and downloads it on a
 * background thread. The downloaded stream is written through saveWavFile, and the saved file is
 * then read back from the cache and passed to the callback on the shared handler's thread.
 * Exceptions during the download or save are reported through loadError instead.
 */
package com.zallevan.officehelper.util;

import android.os.Handler;
import android.os.Looper;

import com.zallevan.officehelper.base.MyApplication;
import com.zallevan.officehelper.cache.VoiceFileCache;
import com.zallevan.officehelper.server.HttpsUtil;

import java.io.File;
import java.io.InputStream;

public class CacheFileUtil {

    /**
     * Static, so it binds to the looper of whichever thread first initialises this class, not of
     * each caller; every callback runs on that thread.
     */
    static final Handler handler = new Handler(Looper.myLooper());

    /**
     * 加载文件
     *
     * @return File
     */
    public static File loadFile(final String fileUrl, final FileCallback callback) {
        final VoiceFileCache voiceFileCache = MyApplication.getVoiFileCache();
        try {
            Util.print("文件地址:" + fileUrl);
            File cache = voiceFileCache.getCacheFile(fileUrl);
            if (cache != null) {
                return cache;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        new Thread() {
            public void run() {
                try {
                    InputStream inputStream = loadFileFromUrl(fileUrl);
                    // A null stream sends neither fileLoaded nor loadError.
                    if (inputStream != null) {
                        voiceFileCache.saveWavFile(inputStream, fileUrl);
                        handler.post(new Runnable() {
                            public void run() {
                                if (callback != null) {
                                    // The file is looked up again after saving, so the callback
                                    // gets the copy the cache now holds under fileUrl.
                                    File file = voiceFileCache.getCacheFile(fileUrl);
                                    callback.fileLoaded(file, fileUrl);
                                }
                            }
                        });
                    }
                } catch (final Exception e) {
                    // The exception is final so the posted runnable can read it; its message may
                    // be null.
                    handler.post(new Runnable() {
                        public void run() {
                            if (callback != null) {
                                callback.loadError(e.getMessage());
                            }
                        }
                    });
                    e.printStackTrace();
                }
            }
        }.start();

        // Null means a cache miss; the file arrives later through the callback.
        return null;
    }

    protected static InputStream loadFileFromUrl(String url) throws Exception {
        return HttpsUtil.GET(StringUtil.encodeUrl(url));
    }

    public interface FileCallback {
        public void fileLoaded(File file, String fileUrl);

        void loadError(String errorMsg);
    }
}
