package com.zallevan.officehelper.services;

import android.content.Context;
import android.content.Intent;

import com.zallevan.officehelper.base.MyApplication;
import com.zallevan.officehelper.services.download.cons.LocalDownInfo;
import com.zallevan.officehelper.util.FileUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Static registry that routes download callbacks to one listener per download URL; the URL is the
 * tag passed to every callback.
 */
public class DownlaodFileList {

	/**
	 * Keyed by download URL. It holds at most one listener per URL, and a later subscription
	 * replaces the earlier one.
	 */
	private static final Map<String, OnDownlaodUpdate> downloadPool = new HashMap<String, OnDownlaodUpdate>();

	public static void downloadFile(String path) {
		File temp = FileUtil.getAppDownloadFile(path);
		downloadFile(path, temp);
	}

	/**
	 * 开始下载附件
	 * @param path 下载URL
	 * @param temp 下载的临时文件
	 */
	public static void downloadFile(String path, File temp) {
		Context con = MyApplication.getContext();

		Intent intent = new Intent(con, DownloadListService.class);

		// Only the URL travels in the intent, as the download info the service reads; the temp file
		// argument is not passed to the service.
		LocalDownInfo info = new LocalDownInfo();
		info.setFileUrl(path);
		intent.putExtra(DownloadListService.EXT_STRING_URL, info);
		intent.setAction(DownloadListService.ACTION_START_DOWNLOAD);

		con.startService(intent);
	}

	/**
	 * 下载进度更新
	 * @param what  状态
	 * @param param 进度百分比
	 * @param tag 下载URL
	 */
	public static void onFileDownloadUpdate(String tag, int what, int param) {
		// Callbacks for a URL with no subscribed listener are dropped without notice.
		OnDownlaodUpdate fa = downloadPool.get(tag);
		if (fa != null) {
			fa.progressUpdate(what, param, tag);
		}
	}

	/**
	 * 下载开始更新
	 * @param what  状态
	 * @param tag 下载URL
	 */
	public static void onFileDownloadStart(String tag, int what) {
		OnDownlaodUpdate fa = downloadPool.get(tag);
		if (fa != null) {
			fa.downloadStart(tag, what);
		}
	}

	/**
	 * 下载出现异常
	 * @param what  出现异常的状态
	 * @param param 异常信息
	 * @param tag 下载URL
	 */
	public static void onFileDownloadError(String tag, int what, String param) {
		OnDownlaodUpdate fa = downloadPool.get(tag);
		if (fa != null) {
			fa.downloadError(what, param);
		}
	}

	/**
	 * 下载完成后移除
	 * @param param 下载完成后的文件
	 * @param tag 下载URL
	 */
	public static void onFileDownloadFinish(String tag, File param) {
		OnDownlaodUpdate fa = downloadPool.get(tag);
		if (fa != null) {
			fa.downloadFinish(param, tag);
		}
		// The entry is removed after finish even when no listener exists, so a later download of
		// the same URL needs a new subscription. Errors leave the listener registered.
		downloadPool.remove(tag);
	}

	/**
	 * 订阅进度监听
	 * @param tag 下载URL
	 * @param download 进度监听
	 */
	public static void requestUpdateProgress(String tag, OnDownlaodUpdate download) {
		// A null tag is ignored. A null listener is stored and then behaves like no listener.
		if(tag != null){
			if(downloadPool.containsKey(tag)) {
				downloadPool.remove(tag);
			}
			downloadPool.put(tag, download);
		}
	}

	/**
	 * 下载进度监听
	 *
	 */
	public static interface OnDownlaodUpdate {
		/**
		 * 任务返回进度
		 * @param what  状态
		 * @param param 进度百分比
		 * @param tag 下载URL
		 */
		public void progressUpdate(int what, int param, String tag);

		/**
		 * 下载完成
		 * @param file 下载完成后的文件
		 * @param tag 下载URL
		 */
		public void downloadFinish(File file, String tag);

		/**
		 * 下载开始
		 * @param tag 下载URL
		 * @param status 状态
		 */
		public void downloadStart(String tag, int status);

		/**
		 * 下载出现异常
		 * @param what 出现异常的状态
		 * @param param 异常信息
		 */
		public void downloadError(int what, String param);
	}

}
