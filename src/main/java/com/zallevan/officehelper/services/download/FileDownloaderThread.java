package com.zallevan.officehelper.services.download;

import android.os.Handler;
import android.os.Looper;

import com.zallevan.officehelper.base.MyApplication;
import com.zallevan.officehelper.mydownload.cons.HttpConnPars;
import com.zallevan.officehelper.mydownload.utils.NetUtil;
import com.zallevan.officehelper.services.DownloadListService;
import com.zallevan.officehelper.services.download.cons.LocalDownInfo;
import com.zallevan.officehelper.services.download.cons.LocalPublicCons.NetType;
import com.zallevan.officehelper.services.download.dao.DownLoadDBManager;
import com.zallevan.officehelper.util.Util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;

/**
 * One thread per URL. It resumes from the saved progress with an HTTP Range request and writes
 * into a file already sized to the full length.
 */
public class FileDownloaderThread extends Thread {

	private static final int INIT = 0;

	private static final int DOWNLOADING = 1;

	private static final int PAUSE = 2;

	private String urlstr;// 下载路径

	private String localPath;// 保存路径

	public LocalDownInfo downLoadInfo;

	private volatile int state = INIT;// 下载状态，默认为下载初始化状态

	private long fileSize;// 文件大小

	private Handler myHandler = new Handler(Looper.getMainLooper());

	private boolean isConnect = true;// 网络是否连接，默认连接

	public FileDownloaderThread(String urlstr) {
		this.urlstr = urlstr;
		// The file name is everything after the last '/', so ".../a/b.mp4" is saved as "<save
		// dir>/b.mp4". A query string stays in the name.
		this.localPath = AppTools.getApkSavePath()
				+ "/"
				+ urlstr.substring(urlstr.lastIndexOf("/") + 1,
						urlstr.length());
	}

	public boolean isdownloading() {
		return state == DOWNLOADING;
	}

	/**
	 * 获取下载信息
	 */
	public LocalDownInfo getDownloadInfo() {
		DownLoadDBManager dbMag = DownLoadDBManager.getInstance();
		downLoadInfo = dbMag.getDownLoadInfo(urlstr);
		// An endPos of 0 means the size was never fetched, and -1 that the server sent none; it is
		// then asked from the server and stored.
		if (downLoadInfo.getEndPos() <= 0) {
			init();
			downLoadInfo.setEndPos(fileSize);
			dbMag.updateFileSize(urlstr, fileSize);// 更新文件大小信息
		}
		return downLoadInfo;
	}

	/**
	 * 初始化下载信息，主要是下载文件大小和文件的总大小
	 */
	private void init() {
		HttpURLConnection conn = null;
		try {
			DownLoadDBManager dbMag = DownLoadDBManager.getInstance();
			// 网络不可用时，暂停任务并通知下载出错
			if (NetUtil.getNetWorkType(MyApplication.getContext()) == NetType.INVALID) {
				isConnect = false;
				// Listener callbacks are always posted to the main looper, never run on this
				// thread.
				myHandler.post(new Runnable() {
					@Override
					public void run() {
						FileDownLoad.onFileDownloadUpdateError(downLoadInfo
								.getFileUrl());
					}
				});
				dbMag.updateDownLoadStatus(PAUSE, downLoadInfo.getFileUrl());
			}
			if (isConnect) {
				conn = NetUtil.buildConnection(urlstr);
				// Set normal pars of connection
				conn.setInstanceFollowRedirects(false);
				conn.setRequestProperty(HttpConnPars.REFERER.content, urlstr);
				conn.connect();
				// An error reply's length is not the file's: it goes to the catch, and the size is
				// asked again next time.
				if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
					throw new IOException("HTTP " + conn.getResponseCode());
				}
				// This is -1 when the server sends no length, and setLength(-1) then throws into
				// the catch, which pauses the task.
				fileSize = conn.getContentLength();
				File file = new File(localPath);
				// The file is sized up front so that ranged writes can seek to any offset.
				RandomAccessFile accessFile = new RandomAccessFile(file, "rwd");
				accessFile.setLength(fileSize);
				accessFile.close();
				Util.print("-------HttpURLConnection init file size --------------"
						+ fileSize);
			}
		} catch (Exception e) {
			Util.print("-------init error--------------");
			// Without the size the thread does not go on to download; Continue starts it again.
			state = PAUSE;
			myHandler.post(new Runnable() {
				@Override
				public void run() {
					FileDownLoad.onFileDownloadUpdateError(downLoadInfo
							.getFileUrl());
				}
			});
			DownLoadDBManager.getInstance().updateDownLoadStatus(PAUSE, downLoadInfo.getFileUrl());
			e.printStackTrace();
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}

	/**
	 * 下载前检测任务是否正在下载和任务下载信息是否存在
	 */
	public void download() {
		getDownloadInfo();
		if (downLoadInfo == null) {
			return;
		}
		// A pause that came before the first byte stays in force.
		if (state == DOWNLOADING || state == PAUSE)
			return;
		state = DOWNLOADING;
	}

	@Override
	public void run() {
		download();
		if (state == PAUSE) {
			return;
		}
		RandomAccessFile randomAccessFile = null;
		try {
			HttpURLConnection conn = null;
			try {
				// 网络不可用时，暂停任务并通知下载出错
				if (NetUtil.getNetWorkType(MyApplication.getContext()) == NetType.INVALID) {
					isConnect = false;
					myHandler.post(new Runnable() {
						@Override
						public void run() {
							FileDownLoad.onFileDownloadUpdateError(downLoadInfo
									.getFileUrl());
						}
					});
					DownLoadDBManager.getInstance().updateDownLoadStatus(PAUSE,
							downLoadInfo.getFileUrl());
				}
				if (isConnect) {
					conn = NetUtil.buildConnection(urlstr);
					// Set normal pars of connection
					conn.setInstanceFollowRedirects(false);
					conn.setRequestProperty(HttpConnPars.REFERER.content, urlstr);
					// 设置断点续传的起始点
					conn.setRequestProperty("Range", "bytes="
							+ downLoadInfo.getProgressSize() + "-"
							+ downLoadInfo.getEndPos());
					conn.connect();
					// Only a 206 reply is written. Any other code writes nothing, and the task is
					// paused with an error below unless it was already complete.
					if (conn.getResponseCode() == HttpURLConnection.HTTP_PARTIAL) {
						randomAccessFile = new RandomAccessFile(
								localPath, "rwd");
						randomAccessFile.seek(downLoadInfo.getProgressSize());
						Util.print("-------downlaoding seek --------------" + downLoadInfo.getProgressSize());
						InputStream is = conn.getInputStream();
						// 写入到文件
						byte[] buffer = new byte[4096];
						int length = 0;
						while ((length = is.read(buffer)) != -1) {
							randomAccessFile.write(buffer, 0, length);
							// Progress is stored after every chunk of up to 4096 bytes, so a
							// restart resumes from the last written byte.
							downLoadInfo
									.setProgressSize(downLoadInfo.getProgressSize()
											+ length);
							Util.print("-------downlaoding updated --------------" + (downLoadInfo
									.getProgressSize() + length));
							myHandler.post(new Runnable() {
								@Override
								public void run() {
									FileDownLoad.onFileDownloadUpdate(downLoadInfo);
								}
							});
							DownLoadDBManager.getInstance().updateCompeleteSize(
									downLoadInfo, urlstr);
							// pause() only sets the state, so the stop takes effect after the
							// current chunk has been written and saved.
							if (state == PAUSE) {
								return;
							}
						}
					}
					// The task counts as finished only when progress equals endPos exactly, also when
					// a pause after the last chunk left nothing to fetch (the server refuses that range).
					if (downLoadInfo.getProgressSize() == downLoadInfo
							.getEndPos()) {
						DownLoadDBManager.getInstance().updateDownLoadStatus(
								3, urlstr);
						myHandler.post(new Runnable() {
							@Override
							public void run() {
								FileDownLoad.onFileDownloadFinish(downLoadInfo);
							}
						});
						DownloadListService.downloadersPool.remove(urlstr);
						Util.print("-------downlaod updated ok--------------");
					} else {
						throw new IOException("download ended at " + downLoadInfo.getProgressSize()
								+ " of " + downLoadInfo.getEndPos() + ", HTTP " + conn.getResponseCode());
					}
				}
			} catch (Exception e) {
				myHandler.post(new Runnable() {
					@Override
					public void run() {
						FileDownLoad.onFileDownloadUpdateError(downLoadInfo
								.getFileUrl());
					}
				});
				DownLoadDBManager.getInstance().updateDownLoadStatus(PAUSE,
						downLoadInfo.getFileUrl());
				e.printStackTrace();
			}
		} finally {
			if (randomAccessFile != null) {
				try {
					randomAccessFile.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public void pause() {
		state = PAUSE;
		// The last chunk's progress write stores this status too, so it must not undo the pause.
		if (downLoadInfo != null) downLoadInfo.setDownLoadStatus(PAUSE);
		DownLoadDBManager.getInstance().updateDownLoadStatus(PAUSE, urlstr);
	}

	/**
	 * This sets the state and DB status only. It does not start the thread.
	 */
	public void restart() {
		state = DOWNLOADING;
		DownLoadDBManager.getInstance().updateDownLoadStatus(DOWNLOADING,
				urlstr);
	}

	public void delete(String urlstr) {
		state = PAUSE;
		DownLoadDBManager.getInstance().deleteDownLoadInfoByUrl(urlstr);
	}
}
