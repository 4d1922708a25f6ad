/*
 * Runs the in-app update flow. checkNewVersion can show a blocking progress dialog and sends a GET
 * request to the version endpoint; the answer arrives in getNewVersionResult. A non-blank version
 * opens popNewVersionDailog. Its start button first tries localUpdate to install an already cached
 * APK and otherwise starts a download. Download progress and completion come back through
 * onDownlaodUpdate, which drives the notification and, for forced updates, an uncancelable
 * progress dialog. The static methods compare the installed versionName with the one saved in
 * preferences to detect the first launch after an update.
 */
package com.zallevan.officehelper.setting;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.KeyEvent;

import com.jw.cjzc.c.R;
import com.zallevan.officehelper.base.MyApplication;
import com.zallevan.officehelper.constants.PrefName;
import com.zallevan.officehelper.constants.ProtocolType;
import com.zallevan.officehelper.protocol.result.AppVersionInfo;
import com.zallevan.officehelper.protocol.send.CheckNewVersion;
import com.zallevan.officehelper.server.RequestResult;
import com.zallevan.officehelper.server.impl.DownlaodFile;
import com.zallevan.officehelper.server.impl.HttpProtocolService;
import com.zallevan.officehelper.util.AppUtil;
import com.zallevan.officehelper.util.FileUtil;
import com.zallevan.officehelper.util.StringUtil;
import com.zallevan.officehelper.util.Util;
import com.zallevan.officehelper.widget.DownlaodNotify;

import java.io.File;
import java.lang.reflect.Field;

public class AppUpdate {

	/**
	 * The context is used for dialogs, toasts, resource strings and installing the downloaded
	 * file.
	 */
	private Context mContext = null;
	/**
	 * When true, errors, failures and the "no new version" result are reported to the user. It
	 * must be set before checkNewVersion so the callback sees it.
	 */
	private boolean showToast = true;
	/**
	 * When true, checkNewVersion shows a blocking dialog, and every callback branch dismisses it.
	 */
	private boolean showProgressDialog = false;
	private ProgressDialog progressDialog;
	private static final String APP_FILE_TYPE = "apk";
	private DownlaodNotify downlaodNotify; // 下载进度通知
	/**
	 * Created only by showForceProgress, so it stays null for optional updates; the download
	 * callbacks check for null before using it.
	 */
	private ProgressDialog forceUpdatePrgDlg;

	public AppUpdate(Context context) {
		mContext = context;
		downlaodNotify = new DownlaodNotify(mContext);
	}

	public void setShowToast(boolean showToast) {
		this.showToast = showToast;
	}

	public void showProgressDialog(boolean showProgressDialog) {
		this.showProgressDialog = showProgressDialog;
	}

	/**
	 * Each outcome dismisses the connection dialog only if it was both requested and created.
	 * Errors are printed through Util.print, while failures are shown as toasts.
	 */
	private RequestResult getNewVersionResult = new RequestResult() {
		@Override
		public void OnErrorResult(CharSequence errorHeader) {
			if (showToast) {
				Util.print(errorHeader);
			}
			if (showProgressDialog && progressDialog != null) {
				progressDialog.dismiss();
			}
		}

		@Override
		public void onFailure(CharSequence message) {
			if (showToast) {
				Util.sendToast(mContext, message);
			}
			if (showProgressDialog && progressDialog != null) {
				progressDialog.dismiss();
			}
		}

		@Override
		public void onSuccess(Object response) {
			if (showProgressDialog && progressDialog != null) {
				progressDialog.dismiss();
			}
			// The NEWVERSION protocol type is expected to deliver an AppVersionInfo, and the cast
			// relies on that.
			final AppVersionInfo info = (AppVersionInfo) response;
			// No local comparison is done: any non-blank version in the response counts as an
			// update, and the installed version travels in the request through setNowVersion.
			if (isNeedUpdate(info.getVersion())) {
				// 有新版本更新
				popNewVersionDailog(info, info.getUrl());
			} else {
				// 没有新版本更新
				if (showToast) {
					Util.sendToast(
							mContext,
							mContext.getString(R.string.setting_about_update_no_new_version));
				}
			}
		}
	};

	/**
	 * This listener is registered with DownlaodFile in startDownloadNewVewsion and receives
	 * progress and completion for the update URL.
	 */
	public DownlaodFile.OnDownlaodUpdate onDownlaodUpdate = new DownlaodFile.OnDownlaodUpdate() {

		@Override
		public void downloadFinish(File file, String next) {
			// Setting the flag lets a later localUpdate call install the cached APK instead of
			// downloading it again.
			PrefName.setNewVersionHasDownlaod(true);
			downlaodNotify.removeDownloadNotify();
			if (forceUpdatePrgDlg != null) {
				forceUpdatePrgDlg.dismiss();
			}
			AppUtil.instanllFile(file, mContext);
		}

		@Override
		public void progressUpdate(int progress, int size, String url) {
			// The size argument, not progress, is what both the notification and the forced dialog
			// receive.
			downlaodNotify.updateDownloadNotify(size);
			if (forceUpdatePrgDlg != null) {
				forceUpdatePrgDlg.setProgress(size);
			}
		}
	};

	/**
	 * The connection dialog is created once and reused on later checks. setCancelable(false) keeps
	 * the user from dismissing it before the callback does.
	 */
	public void checkNewVersion() {
		// 显示连接进度

		if (showProgressDialog) {
			if (progressDialog == null) {
				progressDialog = new ProgressDialog(mContext);
			}

			progressDialog
					.setMessage(mContext.getString(R.string.update_app_version));
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setCancelable(false);
			progressDialog.show();
		}

		CheckNewVersion check = new CheckNewVersion();
		check.setClientType(APP_FILE_TYPE);
		check.setNowVersion(Util.getVersion());
		// The endpoint is built from the server URL stored in preferences.
		String url = PrefName.getServerUrl() + "/helper/version/last";
		HttpProtocolService.sendProtocol(url, check, "GET",
				ProtocolType.NEWVERSION, getNewVersionResult);
	}

	/**
	 * The flag is cleared first, so an interrupted download never counts as installable. The
	 * progress listener is registered for url before the download is started.
	 */
	private void startDownloadNewVewsion(final AppVersionInfo info, String url) {
		PrefName.setNewVersionHasDownlaod(false);
		downlaodNotify.addDownloadNotify(mContext
				.getString(R.string.app_name));
		DownlaodFile.requestUpdateProgress(url, onDownlaodUpdate);
		File downloadFile = FileUtil.getAppUpdateFile(url);
		DownlaodFile.downloadFile(url, downloadFile);

		// Only forced updates add the blocking progress dialog; optional ones show progress in the
		// notification alone.
		if (info.isForce()) {
			showForceProgress(info);
		}
	}

	private void showForceProgress(AppVersionInfo info) {
		forceUpdatePrgDlg = new ProgressDialog(mContext);
		forceUpdatePrgDlg.setTitle(info.getVersion());
		forceUpdatePrgDlg.setCancelable(false);
		forceUpdatePrgDlg.setCanceledOnTouchOutside(false);
		forceUpdatePrgDlg.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		forceUpdatePrgDlg.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// Consumes the back key on key-down so it cannot close the dialog; every other key
				// falls through to default handling.
				return (event.getKeyCode() == KeyEvent.KEYCODE_BACK)
						&& event.getAction() == KeyEvent.ACTION_DOWN;
			}
		});
		forceUpdatePrgDlg.show();
	}

	/**
	 * 弹出更新操作对话框
	 */
	protected void popNewVersionDailog(final AppVersionInfo info,
			final String url) {
		// For a forced update, the dialog cannot be cancelled and the "later" button is kept from
		// closing it, so starting the update is the only way forward.
		AlertDialog.Builder buider = new AlertDialog.Builder(mContext);
		buider.setTitle(mContext
				.getString(R.string.setting_about_update_found_new_version)
				+ info.getVersion());
		buider.setMessage(mContext
				.getString(R.string.setting_about_update_description_title)
				+ info.getDescription());

		// 开始更新
		buider.setPositiveButton(
				mContext.getString(R.string.setting_about_update_start),
				new DialogInterface.OnClickListener() {
					// localUpdate installs a cached newer APK if one exists; only when it returns
					// false is a fresh download started.
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 判断本地是否已下载，若已下载则直接安装。
						if(!localUpdate()){
							// 开始下载
							startDownloadNewVewsion(info, url);
						}
					}
				});
		// 以后再说
		buider.setNegativeButton(
				mContext.getString(R.string.setting_about_update_later),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The dialog's superclass field mShowing is set to false. Because
						// Dialog.dismiss returns early when mShowing is false, the automatic
						// dismiss after this click leaves a forced-update dialog on screen.
						if (info.isForce()) {
							// force update
							Field field;
							try {
								field = dialog.getClass().getSuperclass()
										.getDeclaredField("mShowing");
								field.setAccessible(true);
								// 将mShowing变量设为false，表示对话框已关闭
								field.set(dialog, false);// 这行代码为核心
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				});

		final AlertDialog dialog = buider.create();
		// The key listener returns false, so keys get default handling, which does not cancel a
		// dialog marked uncancelable.
		if (info.isForce()) {
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);
			dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					return false;
				}
			});
		} else {
			dialog.setCancelable(true);
			dialog.setCanceledOnTouchOutside(true);
		}
		try {
			dialog.show();
		} catch (Exception e) {
			// failures while showing the dialog are ignored
		}

	}

	/**
	 * A blank or null version means the server reported nothing to install.
	 */
	private boolean isNeedUpdate(String version) {
		return StringUtil.isNotBlank(version);
	}

	/**
	 * Sets the needAutoLogin flag that isFirstLoginAfterUpdate reads and clears.
	 */
	protected void signAutoLogin() {
		MyApplication.getPref().edit().putBoolean("needAutoLogin", true)
				.commit();
	}

	/**
	 * Returns true at most once per version change, because needAutoLogin is cleared as soon as it
	 * is consumed. It is also true only while the saved version differs from the installed one.
	 */
	public static boolean isFirstLoginAfterUpdate() {
		boolean bret = false;
		SharedPreferences pre = MyApplication.getPref();
		if (isVersionChanged()) {
			boolean needAutoLogin = pre.getBoolean("needAutoLogin", false);
			if (needAutoLogin) {
				pre.edit().putBoolean("needAutoLogin", false).commit();
				bret = true;
			}
		}
		return bret;
	}

	/**
	 * Compares the saved lastVersion, defaulting to "", with the installed versionName. For
	 * example, nothing saved and version "2.1" gives true. If the package lookup fails, both sides
	 * are "" and the answer is false.
	 */
	public static boolean isVersionChanged() {
		boolean bret = false;
		Context context = MyApplication.getContext();
		SharedPreferences pre = MyApplication.getPref();
		PackageInfo packageInfo;
		String versionName = "";
		try {
			packageInfo = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			versionName = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		String lastVersion = pre.getString("lastVersion", "");
		if (lastVersion.equals(versionName) == false) {
			bret = true;
		}
		return bret;
	}

	/**
	 * A blank version name is never saved, so a failed package lookup cannot overwrite a good
	 * stored value.
	 */
	public static void updateSavedVersion() {
		Context context = MyApplication.getContext();
		SharedPreferences pre = MyApplication.getPref();
		PackageInfo packageInfo;
		String versionName = "";
		try {
			packageInfo = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			versionName = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		if (StringUtil.isNotBlank(versionName)) {
			pre.edit().putString("lastVersion", versionName).commit();
		}
	}
	
	/**
	 * 判断本地缓存是否有可安装的最新版本。
	 */
	public boolean localUpdate(){
		// Becomes true only after an install has been started from the cache.
		boolean istrue = false;
		
		//判断是否有最新版本下载
		if(PrefName.isNewVersionDownload()){
			// The update cache folder is scanned only when the last download finished, as recorded
			// by downloadFinish.
			File file = new File(FileUtil.getCacheFilePath()+"/apkUpdate/");
			try{
				//获取当前应用的版本号
				String oldVersion = Util.getVersion(mContext);
				
				if(file.exists()){
					//文件存在的前提下读取安装包版本号
					for(File f: file.listFiles()){
						String cacheVersion = f.getPath();
						//从文件命名规则中取出版本号
						cacheVersion = cacheVersion.substring(cacheVersion.lastIndexOf("_")+1, cacheVersion.indexOf(".apk"));
						
						if(StringUtil.isNotBlank(cacheVersion)){
							//判断文件名得到的版本号是否大于现有版本号；如果大于则直接安装
							boolean isVersion = Util.isNewVersion(oldVersion, cacheVersion);
							// The first cached file that Util.isNewVersion reports as newer is
							// installed, and the loop stops there.
							if(isVersion){
								AppUtil.instanllFile(f, mContext);
								istrue = true;
								break;
							}
						}
					}
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		return istrue;
	}
}
