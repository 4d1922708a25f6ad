/*
 * Relays download work and its callbacks: downloadFile starts DownloadListService with the task
 * info, and download threads report back through the static on... methods. Each of those looks up
 * the listener that requestUpdateProgress stored under the file URL, and does nothing if there is
 * none. The pool is a plain HashMap, so callers run these methods on the main thread via a
 * Handler.
 */
package com.zallevan.officehelper.services.download;

import android.content.Context;
import android.content.Intent;

import com.zallevan.officehelper.base.MyApplication;
import com.zallevan.officehelper.services.DownloadListService;
import com.zallevan.officehelper.services.download.cons.LocalDownInfo;

import java.util.HashMap;
import java.util.Map;

public class FileDownLoad {

	/**
	 * Holds at most one listener per URL, because a new registration replaces the old one.
	 */
	private static final Map<String, OnDownlaodUpdate> downloadPool = new HashMap<String, OnDownlaodUpdate>();

	/**
	 * The info goes in the "url" extra and action is set as the intent action, so
	 * DownloadListService reads both from the intent.
	 */
	public static void downloadFile(LocalDownInfo localDownInfo,
			String action) {
		Context context = MyApplication.getContext();
		Intent intent = new Intent(context, DownloadListService.class);
		intent.putExtra("url", localDownInfo);
		intent.setAction(action);
		context.startService(intent);
	}

	public static void onFileDownloadUpdate(LocalDownInfo info) {
		OnDownlaodUpdate onDownlaodUpdate = downloadPool.get(info.getFileUrl());
		if (onDownlaodUpdate != null) {
			onDownlaodUpdate.progressUpdate(info);
		}
	}

	public static void onFileDownloadUpdateError(String url) {
		OnDownlaodUpdate onDownlaodUpdate = downloadPool.get(url);
		if (onDownlaodUpdate != null) {
			onDownlaodUpdate.downloadFinishError(url);
		}
	}

	public static void onFileDownloadFinish(LocalDownInfo info) {
		OnDownlaodUpdate onDownlaodUpdate = downloadPool.get(info.getFileUrl());
		if (onDownlaodUpdate != null) {
			onDownlaodUpdate.downloadFinish(info);
		}
		// Dropped after finishing, whereas an error leaves the listener registered.
		downloadPool.remove(info.getFileUrl());
	}

	public static void requestUpdateProgress(String fileUrl,
			OnDownlaodUpdate onDownlaodUpdate) {
		// A null URL registers nothing.
		if (fileUrl != null) {
			if (downloadPool.containsKey(fileUrl)) {
				downloadPool.remove(fileUrl);
			}
			downloadPool.put(fileUrl, onDownlaodUpdate);
		}
	}

	public interface OnDownlaodUpdate {
		void downloadFinish(LocalDownInfo info);

		void downloadFinishError(String url);

		void progressUpdate(LocalDownInfo info);
	}
}
