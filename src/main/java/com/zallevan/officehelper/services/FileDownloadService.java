/*
 * Downloads a URL to a given file over HTTP on a fixed pool of three worker threads, reporting
 * wait, progress, cancel, error and finish through DownlaodFile. Each start intent supplies the
 * URL, target file path and cookie; the URL is marked waiting in waitTask and a worker is queued.
 * A worker runs only if it can still remove its URL from waitTask, then streams the body into the
 * file, checking cancelTask between chunks. Status callbacks are posted through myHandler, so they
 * run on the looper of the thread that built the service, not on the workers.
 */
package com.zallevan.officehelper.services;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.zallevan.officehelper.server.HttpsUtil;
import com.zallevan.officehelper.server.impl.DownlaodFile;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

public class FileDownloadService extends Service{

	public static final int STATUS_NOT_START = -1;
	public static final int STATUS_DOING = 1;
	public static final int STATUS_PAUSE = 2;
	public static final int STATUS_FINISH = 3;
	public static final int STATUS_INSTALLING = 4;
	public static final int STATUS_CANCEL = 5;
	public static final int STATUS_ERROR = 6;
	public static final int STATUS_START = 0;
	public static final int STATUS_WAIT = 7;

	public static final String EXT_STRING_URL = "url";
	public static final String EXT_STRING_COOKIE = "cookie";
	public static final String EXT_STRING_TAG_FILE = "file";
	
	private static final int MAX_DOWNLOAD_THREAD_COUNT = 3;
	
	/**
	 * Static and fixed at three threads, so at most three downloads run at once; further tasks
	 * wait in the executor's queue until a worker is free.
	 */
	private static ExecutorService mExecutorService = Executors.newFixedThreadPool(MAX_DOWNLOAD_THREAD_COUNT);

	/**
	 * URLs whose running download should stop. An entry stays until a worker for that URL consumes
	 * it. Synchronized, as the main thread and the workers both use it.
	 */
	private static List<String> cancelTask = Collections.synchronizedList(new ArrayList<String>());
	
	/**
	 * URLs queued but not yet picked up by a worker. A worker proceeds only if it removes its URL
	 * from here itself, which is how a cancel before start takes effect. Synchronized, as above.
	 */
	private static List<String> waitTask = Collections.synchronizedList(new ArrayList<String>());
	
	private boolean cancelUpdate = false;

	private Handler myHandler = new Handler(Looper.myLooper());

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if(intent==null){
			return super.onStartCommand(intent, flags, startId);
		}
		final String url = intent.getStringExtra(EXT_STRING_URL);
		String fileStr = intent.getStringExtra(EXT_STRING_TAG_FILE);
		String cookie = intent.getStringExtra(EXT_STRING_COOKIE);
		// Posted before the URL is queued, and the handler runs posts in order, so WAIT reaches
		// listeners ahead of this task's worker updates.
		myHandler.post(new Runnable() {
			
			@Override
			public void run() {
				progressUpdate(url, STATUS_WAIT, 0);
			}
		});
		waitTask.add(url);
		downFile(url, fileStr, cookie);
		
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {

		super.onDestroy();
	}

	private void downFile(final String url, final String fileStr, final String cookie) {
		if(url == null) {
			return;
		}
		mExecutorService.execute(new Runnable() {

			private File tempFile = new File(fileStr);

			private int percent = 0;

			@Override
			public void run() {
				// Failing to remove the URL means cancelDownload already took it off the waiting
				// list, so the task ends without sending any request.
				if(!waitTask.remove(url)) {
					return;
				}
				try {
					handlePercent(percent);
					HttpClient httpClient = HttpsUtil.getNewHttpClient();

					HttpGet get = new HttpGet(url);
					get = addDownloadHeader(get, cookie);
					HttpResponse response = httpClient.execute(get);
					HttpEntity entity = response.getEntity();
					long length = entity.getContentLength();
					InputStream is = entity.getContent();
					if (is != null) {
						// Any existing file at the path is replaced, so a retry never appends to
						// an old partial file.
						if (tempFile.exists()) {
							tempFile.delete();
						}
						tempFile.createNewFile();
						BufferedInputStream bis = new BufferedInputStream(is);
						FileOutputStream fos = new FileOutputStream(tempFile);
						BufferedOutputStream bos = new BufferedOutputStream(fos);

						long count = 0;
						byte[] buffer = new byte[1024];
						int len;
						int precent = 0;
						while (!isCanceled(url)
								&& (len = bis.read(buffer)) != -1) {
							bos.write(buffer, 0, len);
							count += len;
							// Percent is bytes so far over the content length; e.g. 2,048 of
							// 200,000 bytes gives 1.024, truncated to 1, which is 1 above the last
							// reported 0 and so is posted.
							percent = (int) (((double) count / length) * 100);
							// 每下载完成1%就通知任务更新
							if (percent - precent >= 1) {
								precent = percent;
								handlePercent(percent);
							}
						}
						// Cancellation is checked again here, so a cancel arriving during the
						// final read still deletes the file instead of reporting finish.
						if(!isCanceled(url)){
							myHandler.post(new Runnable() {
								
								@Override
								public void run() {
									downlaodFinish(url, tempFile);
								}
							});
						} else {
							resetCancel(url);
							handleCancel();

							tempFile.delete();
						}
						is.close();
						bos.flush();
						bos.close();
						fos.flush();
						fos.close();
						bis.close();

					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					handleError();
				} catch (IOException e) {
					e.printStackTrace();
					handleError();
				}catch (Exception e) {
					e.printStackTrace();
					handleError();
				}
			}
			
			// An exception while a cancel is pending counts as a cancel, clearing the flag and
			// deleting the partial file; otherwise listeners get ERROR with param 0.
			private void handleError() {
				if(isCanceled(url)){ //取消下载
					resetCancel(url);
					handleCancel();
					tempFile.delete();
				} else {
					myHandler.post(new Runnable() {
						
						@Override
						public void run() {
							progressUpdate(url, STATUS_ERROR, 0);
						}
					});
				}
			}
			
			private void handleCancel() {
				myHandler.post(new Runnable() {
					
					@Override
					public void run() {
						progressUpdate(url, STATUS_CANCEL, 0);
					}
				});
			}
			
			private void handlePercent(final int percent) {
				myHandler.post(new Runnable() {
					
					@Override
					public void run() {
						progressUpdate(url, STATUS_DOING, percent);
					}
				});
			}
		});
	}

	/**
	 * Adds fixed browser-style headers plus the caller's cookie to the request and returns the
	 * same HttpGet.
	 */
	protected HttpGet addDownloadHeader(HttpGet get, String cookie) {
		get.addHeader("User-Agent", "Mozilla/5.0 (Linux; Android 4.4.2; sdk Build/KK) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/30.0.0.0 Mobile Safari/537.36"); 
		get.addHeader("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,image/webp,*/*;q=0.8"); 
		get.addHeader("Accept-Encoding", "gzip,deflate"); 
		get.addHeader("Accept-Language", "en-US"); 
		get.addHeader("Cookie", cookie);
		
		return get;
	}

	protected void resetCancel(String url) {
		cancelTask.remove(url);
	}

	/**
	 * A still-waiting URL is cancelled at once and CANCEL is reported on the calling thread; a URL
	 * already picked up gets a flag its worker checks between chunks, added only once.
	 */
	public static void cancelDownload(String url) {
		if(url != null){
			if(waitTask.remove(url)) {
				progressUpdate(url, STATUS_CANCEL, 0);
			} else if(!cancelTask.contains(url)) {
				cancelTask.add(url);
			}
		}
	}

	protected boolean isCanceled(String url) {
		return cancelTask.contains(url);
	}
	
	public static boolean isWaiting(final String url) {
		return waitTask != null && waitTask.contains(url);
	}


	/**
	 * Reports FINISH with param 1 before the finish callback, so listeners see the final status
	 * before receiving the file.
	 */
	private void downlaodFinish(String url, File file) {
		DownlaodFile.onFileDownloadUpdate(url, STATUS_FINISH, 1);
		DownlaodFile.onFileDownloadFinish(url, file);
	}

	private static void progressUpdate(String url, int what, int param) {
		DownlaodFile.onFileDownloadUpdate(url, what, param);
	}

}
