package com.zallevan.officehelper.server.impl;

import android.content.Context;
import android.content.Intent;

import com.zallevan.officehelper.base.MyApplication;
import com.zallevan.officehelper.services.FileDownloadService;
import com.zallevan.officehelper.util.FileUtil;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class DownlaodFile {
    /**
     * Keyed by URL with one listener each. An entry lives from requestUpdateProgress until
     * onFileDownloadFinish. Synchronized, as the main thread and the download threads both use it.
     */
    private static final Map<String, OnDownlaodUpdate> downloadPool = Collections.synchronizedMap(new HashMap<String, OnDownlaodUpdate>());

    /**
     * 下载文件
     *
     * @param url 下载地址
     */
    public static void downloadFile(String url) {
        File file = FileUtil.getAppDownloadFile(url);
        downloadFile(url, file);
    }

    /**
     * 下载文件
     *
     * @param url 下载地址
     */
    public static void downloadFile(String url, File file) {
        Context context = MyApplication.getContext();
        Intent intent = new Intent(context, FileDownloadService.class);
        intent.putExtra("url", url);
        // file must not be null; only its path string is put into the intent.
        intent.putExtra("file", file.getPath());
        context.startService(intent);
    }

    /**
     * 下载文件
     *
     * @param url 下载地址
     */
    public static void downloadFile(String url, File file, String cookieStr) {
        Context context = MyApplication.getContext();
        Intent intent = new Intent(context, FileDownloadService.class);
        intent.putExtra("url", url);
        intent.putExtra("file", file.getPath());
        intent.putExtra("cookie", cookieStr);
        context.startService(intent);
    }

    /**
     * 在下载线程中，当下载进度更新时调用的方法，不应在别的地方调用该方法
     *
     * @param url
     * @param type
     * @param percent
     */
    public static void onFileDownloadUpdate(String url, int type, int percent) {
        OnDownlaodUpdate update = downloadPool.get(url);
        if (update != null) {
            // The listener runs on the thread that reports progress, not the main thread.
            update.progressUpdate(type, percent, url);
        }
    }

    /**
     * 当下载完成时，在下载线程中调用，不应在别的地方调用该方法
     *
     * @param url
     * @param file
     */
    public static void onFileDownloadFinish(String url, File file) {
        OnDownlaodUpdate update = downloadPool.get(url);
        if (update != null) {
            update.downloadFinish(file, url);
        }
        // Removed after the callback, so hadDownloading is false once the file is finished.
        downloadPool.remove(url);
    }

    /**
     * 申请以进度监听的方式下载文件
     *
     * @param update
     */
    public static void requestUpdateProgress(String url, OnDownlaodUpdate update) {
        // A null URL is ignored. A new listener for the same URL replaces the old one.
        if (url != null) {
            if (downloadPool.containsKey(url)) {
                downloadPool.remove(url);
            }
            downloadPool.put(url, update);
        }
    }

    /**
     * 取消下载
     *
     * @param url
     */
    public static void cancelInstall(String url) {
        // Leaves downloadPool untouched, so the listener stays registered.
        FileDownloadService.cancelDownload(url);
    }

    public static boolean isWaiting(String url) {
        return FileDownloadService.isWaiting(url);
    }

    public static boolean hadDownloading(String url) {
        // True only while a listener is registered for the URL, whatever the service is doing.
        return downloadPool.containsKey(url);
    }

    /**
     * @类名：文件下载监听器
     */
    public interface OnDownlaodUpdate {
        void downloadFinish(File file, String url);

        /**
         * @param type        进度状态
         * @param percent     当前进度百分比
         * @param downloadUrl 下载地址
         */
        void progressUpdate(int type, int percent, String downloadUrl);
    }
}
