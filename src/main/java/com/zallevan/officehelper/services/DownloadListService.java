/*
 * Runs file downloads as one background thread per URL, kept in the static downloadersPool map
 * keyed by URL. Each intent carries a LocalDownInfo under EXT_STRING_URL and one action: start,
 * pause (ACTION_START_CONTUMINE) or restart (ACTION_START_STOP). Starting records the task in
 * DownLoadDBManager with status 1 and launches the thread only if the stored row reads back as
 * status 1. On destroy, pooled tasks not at status 3 are written as status 2 and their live
 * threads paused.
 */
package com.zallevan.officehelper.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.zallevan.officehelper.services.download.FileDownloaderThread;
import com.zallevan.officehelper.services.download.cons.LocalDownInfo;
import com.zallevan.officehelper.services.download.dao.DownLoadDBManager;
import com.zallevan.officehelper.util.Util;

import java.util.Hashtable;
import java.util.Iterator;

public class DownloadListService extends Service {

	
	@Override
	public void onCreate() {
		super.onCreate();
		Util.print("onCreate", "service onCreate");
	}

	public static final String EXT_STRING_URL = "url";

	public static final String ACTION_START_STOP = "action_stop";
	public static final String ACTION_START_DOWNLOAD = "action_startload";
	public static final String ACTION_START_CONTUMINE = "action_contuine";

	/**
	 * Static, so every command and service instance sees the same threads; a URL maps to at most
	 * one thread, and a restart replaces that entry.
	 */
	public static Hashtable<String, FileDownloaderThread> downloadersPool = new Hashtable<String, FileDownloaderThread>();


	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@SuppressWarnings("deprecation")
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Util.print("onStartCommand", "service onStartCommand");
		// A null intent carries no action or info, so nothing is dispatched.
		if(intent==null){
			return super.onStartCommand(intent, START_NOT_STICKY, startId);
		}
		// 每次启动只处理一种操作
		if(ACTION_START_DOWNLOAD.equals(intent.getAction())){
			LocalDownInfo downInfo = (LocalDownInfo) intent.getSerializableExtra(EXT_STRING_URL);
			// Reuses the pooled thread for this URL, so a second start request for the same URL
			// does not create a second download.
			FileDownloaderThread fdt = downloadersPool.get(downInfo.getFileUrl());
			if(fdt == null){
				fdt = new FileDownloaderThread(downInfo.getFileUrl());
				downloadersPool.put(downInfo.getFileUrl(), fdt);
			}
			startDownloadTask(downInfo, fdt);
		} else if(ACTION_START_CONTUMINE.equals(intent.getAction())){
			LocalDownInfo downInfo = (LocalDownInfo) intent.getSerializableExtra(EXT_STRING_URL);
			FileDownloaderThread fdt = downloadersPool.get(downInfo.getFileUrl());
			if(fdt!=null){
				pauseDownloadTask(fdt);
			}
		} else if(ACTION_START_STOP.equals(intent.getAction())){
			LocalDownInfo downInfo = (LocalDownInfo) intent.getSerializableExtra(EXT_STRING_URL);
			FileDownloaderThread fdt = downloadersPool.get(downInfo.getFileUrl());
			if(fdt!=null){
				restartDownloadTask(downInfo, fdt);
			} else {
				// With no thread pooled for the URL, a restart acts like a fresh start, except
				// that the DB row is updated to status 1 rather than inserted.
				FileDownloaderThread  f = new FileDownloaderThread(downInfo.getFileUrl());
				downloadersPool.put(downInfo.getFileUrl(), f);
				downInfo.setDownLoadStatus(1);
				// 更新任务状态
				DownLoadDBManager.getInstance().updateDownLoadStatus(1, downInfo.getFileUrl());
				LocalDownInfo temp = DownLoadDBManager.getInstance().getDownLoadInfo(downInfo.getFileUrl());
				if(temp!=null&&temp.getDownLoadStatus()==1&&!f.isAlive()){
					f.start();
				}
			}
		}
		return super.onStartCommand(intent, START_NOT_STICKY, startId);
	}

	/**
	 * 重新启动任务（相当于重新下载任务）
	 * @param info 下载信息
	 * @param downThread 原下载线程
	 */
	@SuppressWarnings("deprecation")
	public void restartDownloadTask(LocalDownInfo info, FileDownloaderThread downThread) {
		// The old thread is told to restart and then dropped from the pool; the new thread under
		// the same URL does the download from here on.
		downThread.restart();
		FileDownloaderThread	f = new FileDownloaderThread(info.getFileUrl());
		downloadersPool.put(info.getFileUrl(), f);
		f.start();

	}

	/**
	 * 暂停任务
	 * @param downloadThred 下载线程
	 */
	@SuppressWarnings("deprecation")
	public void pauseDownloadTask(FileDownloaderThread downloadThred) {
		if (downloadThred.isAlive()) {
			downloadThred.pause();
		}
	}

	/**
	 * 任务开始
	 * @param info 下载信息
	 * @param downloadThred 任务实体
	 */
	@SuppressWarnings("deprecation")
	public void startDownloadTask(LocalDownInfo info,FileDownloaderThread downloadThred) {
		// 更新任务状态,启动任务
		info.setDownLoadStatus(1);
		DownLoadDBManager.getInstance().insertDownLoadInfo(info);
		LocalDownInfo temp = DownLoadDBManager.getInstance().getDownLoadInfo(info.getFileUrl());
		// The row read back from the DB decides: if it is missing or not at status 1, or the
		// thread is already running, nothing is started.
		if(temp!=null&&temp.getDownLoadStatus()==1&&!downloadThred.isAlive()){
			downloadThred.start();
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onDestroy() {
		Util.print("onDestroy", "service onDestroy");
		if(downloadersPool.size()==0){
			return;
		}
		// 遍历线程并暂停未完成的任务
		for (Iterator<String> it = downloadersPool.keySet().iterator(); it.hasNext();) {
	        String key =  it.next();
	        FileDownloaderThread downloadThred = downloadersPool.get(key);
	        // Tasks without info or already at status 3 are skipped, so only unfinished ones are
	        // marked 2 and paused.
	        if(downloadThred.downLoadInfo!=null&&downloadThred.downLoadInfo.getDownLoadStatus()!=3){
	    		// 更新任务状态
	    		DownLoadDBManager.getInstance().updateDownLoadStatus(2, downloadThred.downLoadInfo.getFileUrl());
	    		if (downloadThred.isAlive()) {
	    			downloadThred.pause();
	    		}
	        }
		}
		super.onDestroy();
	}
}
