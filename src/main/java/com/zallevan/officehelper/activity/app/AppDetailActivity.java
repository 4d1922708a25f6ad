/*
 * Shows one app's icon, name, size and version, lets the user download, install or open it through
 * one button, and switches between a detail fragment and a comment fragment. The App arrives in
 * the launching intent and is replaced by the server's copy when the detail request succeeds. The
 * stored download record (downLoadInfo) is re-read on create and on every resume. The button label
 * is both display and state: the click handler picks the download action by comparing the label
 * text, so the status switch, the download callbacks and the clicks must keep labels in step. An
 * install receiver flips isInstalled for this app's package.
 */
package com.zallevan.officehelper.activity.app;

import android.app.FragmentTransaction;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.jw.cjzc.c.R;
import com.zallevan.officehelper.base.BaseActivityWithPattern;
import com.zallevan.officehelper.constants.PrefName;
import com.zallevan.officehelper.constants.ProtocolType;
import com.zallevan.officehelper.model.App;
import com.zallevan.officehelper.model.GetAppInfo;
import com.zallevan.officehelper.protocol.result.AppInfoResult;
import com.zallevan.officehelper.receiver.AppInstallReciever;
import com.zallevan.officehelper.server.RequestResult;
import com.zallevan.officehelper.server.impl.HttpProtocolService;
import com.zallevan.officehelper.services.download.AppTools;
import com.zallevan.officehelper.services.download.FileDownLoad;
import com.zallevan.officehelper.services.download.cons.LocalDownInfo;
import com.zallevan.officehelper.services.download.dao.DownLoadDBManager;
import com.zallevan.officehelper.util.AppUtil;
import com.zallevan.officehelper.util.AsyncImageLoader;
import com.zallevan.officehelper.util.Util;
import com.zallevan.officehelper.widget.NewToolBar;

import java.io.File;
import java.math.BigDecimal;

public class AppDetailActivity extends BaseActivityWithPattern implements
		RadioGroup.OnCheckedChangeListener {
	protected static final String DETAIL_TAG = "detail";
	protected static final String COMMENT_TAG = "comment";
	private App app = null;
	private ImageView logo_iv;
	private TextView name_tv;
	private TextView info_tv;
	private TextView progress_num;
	private Button instal_bt;
	private ProgressBar download_pb;
	private AppCommentFragment commentFragment;
	private AppDetailFragment detailFragment;
	/**
	 * Starts empty and is filled from the App by initLocalInfo, or replaced by the stored record
	 * when the database holds one for the install URL.
	 */
	private LocalDownInfo downLoadInfo = new LocalDownInfo();
	/**
	 * Starts false and is changed only by the install receiver callbacks; while true,
	 * initInstalledBtn leaves the button and progress untouched.
	 */
	private boolean isInstalled = false;
	/**
	 * Read from the "isUpdate" intent extra; it only changes the label shown for download status
	 * 0.
	 */
	private boolean isUpdate;

	/**
	 * Set just before the detail request so both result callbacks can log the elapsed
	 * milliseconds.
	 */
	private long requestStartTime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_app_detail);
		// initToolBar must run first because it loads app from the intent and every later step
		// reads app; initLocalInfo also needs info_tv from initViews.
		initToolBar();
		initViews();
		initLocalInfo();
		getAppInfo();
		initFragments();
		addPackageInstallListener();
	}

	private void addPackageInstallListener() {
		// Keeps isInstalled and the button visibility in step with install and uninstall events
		// of this screen's app, registered under the key "appDetailActivity".
		AppInstallReciever.addListener("appDetailActivity", new AppInstallReciever.PackageInstallChange() {

			@Override
			public void uninstall(String packageName) {
				if (!packageName.equals(app.getPackageName())) return;
				isInstalled = false;
				instal_bt.setVisibility(View.VISIBLE);
			}

			@Override
			public void install(String packageName) {
				if (!packageName.equals(app.getPackageName())) return;
				isInstalled = true;
				instal_bt.setVisibility(View.GONE);
			}
		});

	}

	/**
	 * Asks the server for the app's details by its uid with a GET request; the answer arrives in
	 * getAppInfoResult.
	 */
	protected void getAppInfo() {
		GetAppInfo getAppInfo = new GetAppInfo();
		getAppInfo.setAppId(app.getUid());
		requestStartTime = System.currentTimeMillis();
		HttpProtocolService.sendProtocol(PrefName.getServerUrl()
				+ "/helper/appMgr/getAppDetail", getAppInfo,
				"GET", ProtocolType.APPINFO,
				getAppInfoResult);
	}

	private RequestResult getAppInfoResult = new RequestResult() {

		@Override
		public void onSuccess(Object response) {
			long time = System.currentTimeMillis() - requestStartTime;
			Util.print("time : " + time);
			AppInfoResult result = (AppInfoResult) response;
			App appInfo = result.getData().getResObj();

			// A null payload keeps the App from the intent; otherwise the server copy replaces it,
			// so later clicks and the size text use the new values.
			if (appInfo != null) {
				app = appInfo;
				info_tv.setText(FormatFileSize(app.getSize()) + "  V"
						+ app.getVersionNo());
				detailFragment.refData(app);
			}
		}

		@Override
		public void onFailure(CharSequence failure) {
			// Shows the failure text as given, while OnErrorResult shows a fixed message and also
			// logs the timing.
			Util.sendToast(failure);
		}

		@Override
		public void OnErrorResult(CharSequence error) {
			Util.sendToast(R.string.get_app_error);
			long time = System.currentTimeMillis() - requestStartTime;
			Util.print("time : " + time);

		}
	};

	private void initToolBar() {
		isUpdate = getIntent().getBooleanExtra("isUpdate", false);
		app = (App) getIntent().getSerializableExtra("app");
		NewToolBar toolBar = new NewToolBar(this);
		toolBar.setToolbarCentreText(getString(R.string.app_detail_title));
		NewToolBar.left_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, including the first one after onCreate, so the stored download
		// record and the button state are rebuilt each time; setOnClickListener then replaces the
		// previous click listener.
		initLocalInfo();
		initInstalledBtn(isInstalled);
	}

	private void initLocalInfo() {
		// Looks up the stored download by install URL. With no record, the App's URL, name, icon
		// and package fill the default info. With a record, that record is used and the size text
		// falls back to its end position when the App reports size 0.
		LocalDownInfo downInfo = DownLoadDBManager.getInstance()
				.getDownLoadInfo(app.getInstallUrl());
		if (downInfo == null) {
			downLoadInfo.setFileUrl(app.getInstallUrl());// 设置文件的地址
			downLoadInfo.setFileName(app.getName());
			downLoadInfo.setPhotourl(app.getIcon());
			downLoadInfo.setPackageName(app.getPackageName());
			info_tv.setText(FormatFileSize(app.getSize()) + "  V"
					+ app.getVersionNo());
		} else {
			if (app.getSize() != 0) {
				info_tv.setText(FormatFileSize(app.getSize()) + "  V"
						+ app.getVersionNo());
			} else {
				info_tv.setText(FormatFileSize(downInfo.getEndPos()) + "  V"
						+ app.getVersionNo());
			}
			downLoadInfo = downInfo;
		}

	}

	/**
	 * Divides by 1024 until the value is below 1024, counting the steps to pick the unit, then
	 * prints one decimal in the default locale. Example: 1536000 becomes 1500 and then about 1.46
	 * after two steps, giving "1.5MB"; 0 gives "0.0B" and 1023 gives "1023.0B".
	 */
	private String FormatFileSize(long fileS) {// 转换文件大小
		String[] units = { "", "K", "M", "G", "T" };
		double sizeVal = fileS;
		int unitIndex = 0;
		while (sizeVal >= 1024.0) {
			sizeVal /= 1024.0;
			unitIndex++;
		}
		return String.format("%.1f", sizeVal) + units[unitIndex] + "B";
	}

	/** 根据app是否安装显示按钮状态 */
	private void initInstalledBtn(boolean isInstalled) {
		// Only an app that is not installed gets the progress bar, the status label, the click
		// handler and the progress callback.
		if (!isInstalled) {
			download_pb.setVisibility(View.VISIBLE);
			// The fraction done, as a float; with 512 of 2048 bytes this is 0.25, so the bar gets
			// 25 and the text shows 25.0 percent after rounding to two places.
			float num = (float) downLoadInfo.getProgressSize()
					/ downLoadInfo.getEndPos();
			// An end position of 0 with nothing downloaded gives 0/0, which is NaN; Float.compare
			// treats NaN as equal to NaN, so this catches it and shows 0.
			if (Float.compare(num, Float.NaN) == 0) {
				num = 0;
			}
			BigDecimal result = new BigDecimal(num * 100);
			download_pb.setProgress((int) (num * 100));
			progress_num.setText(getResources().getString(R.string.progress_num,
					result.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue()
							+ "%"));
			// Maps the stored status code to a label: 0 gives the download label (or the update
			// label when isUpdate is set), 1 the stop label, 2 the continue label and 3 the open
			// label; any other code keeps the current text.
			switch (downLoadInfo.getDownLoadStatus()) {
			case 0:
				if (isUpdate) {
					instal_bt.setText(getString(R.string.download_update));
				} else {
					instal_bt.setText(getString(R.string.download_load));
				}
				break;
			case 1:
				instal_bt.setText(getString(R.string.download_stop));
				break;
			case 2:
				instal_bt.setText(getString(R.string.download_contnine));
				break;
			case 3:
				instal_bt.setText(getString(R.string.download_opean));
				break;
			default:
				break;
			}
			instal_bt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// A click does nothing while the SD card is unavailable.
					if (AppTools.isSDCardAvailable()) {
						// 开始下载
						String type = instal_bt.getText().toString().trim();
						// Each branch first relabels the button and then passes the download info
						// with an action string to FileDownLoad, so the next click is decided by
						// the new label.
						if (getString(R.string.download_load).equals(type)
								|| getString(R.string.download_update).equals(type)) {
							instal_bt.setText(getString(R.string.download_stop));
							FileDownLoad.downloadFile(downLoadInfo,
									"action_startload");
							// 停止下载
						} else if (getString(R.string.download_stop).equals(type)) {
							instal_bt
									.setText(getString(R.string.download_contnine));
							FileDownLoad.downloadFile(downLoadInfo,
									"action_contuine");
							// 继续下载
						} else if (getString(R.string.download_contnine).equals(
								type)) {
							instal_bt.setText(getString(R.string.download_stop));
							FileDownLoad.downloadFile(downLoadInfo,
									"action_stop");
							// 安装
						} else if (getString(R.string.download_opean).equals(
								type)) {
							// The APK is looked up in the save directory under the last URL
							// segment; for a URL ending in "/files/app.apk" the path is the save
							// path plus "/app.apk".
							String urlstr = downLoadInfo.getFileUrl();
							String path = AppTools.getApkSavePath()
									+ "/"
									+ urlstr.substring(
											urlstr.lastIndexOf("/") + 1,
											urlstr.length());
							AppUtil.instanllFile(new File(path),
									AppDetailActivity.this);
						} else if (getString(R.string.download_opean_package)
								.equals(type)) {
							try {
								// Launch failures are caught and printed, leaving the screen
								// unchanged.
								AppUtil.startApp(app.getPackageName());
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}

				}

			});
			// Registers for progress on this file URL; each update recomputes the fraction the
			// same way as above, including the NaN case.
			FileDownLoad.requestUpdateProgress(downLoadInfo.getFileUrl(),
					new FileDownLoad.OnDownlaodUpdate() {

						@Override
						public void progressUpdate(LocalDownInfo info) {
							float num = (float) info.getProgressSize()
									/ info.getEndPos();
							if (Float.compare(num, Float.NaN) == 0) {
								num = 0;
							}
							BigDecimal result = new BigDecimal(num * 100);
							download_pb.setProgress((int) (num * 100));
							progress_num.setText(getResources().getString(
									R.string.progress_num,
									result.setScale(2,
											BigDecimal.ROUND_HALF_UP)
											.floatValue() + "%"));

						}

						@Override
						public void downloadFinishError(String errormsg) {
							// On a download error the user sees the no-connection message, the
							// label becomes continue, and "action_contuine" is sent for the same
							// download info.
							Util.sendToast(getString(R.string.connection_no));
							instal_bt
									.setText(getString(R.string.download_contnine));
							FileDownLoad.downloadFile(downLoadInfo,
									"action_contuine");
						}

						@Override
						public void downloadFinish(LocalDownInfo info) {

							// A finished download switches the label to open, so the next click
							// installs the saved APK.
							instal_bt.setText(getString(R.string.download_opean));
						}
					});

		}
	}

	/** 初始化各控件 */
	private void initViews() {
		logo_iv = (ImageView) findViewById(R.id.logo_iv);
		name_tv = (TextView) findViewById(R.id.name_tv);
		info_tv = (TextView) findViewById(R.id.info_tv);
		progress_num = (TextView) findViewById(R.id.progress_num);
		instal_bt = (Button) findViewById(R.id.instal_bt);
		download_pb = (ProgressBar) findViewById(R.id.download_pb);
		// The name and icon come from the intent's App and are not refreshed when the server copy
		// arrives.
		name_tv.setText(app.getName());
		updateImageView(app.getIcon(), logo_iv);
	}

	/**
	 * A relative icon path is prefixed with the server URL. If the loader returns a bitmap at once
	 * it is shown; otherwise the placeholder shows until the callback sets the loaded image.
	 */
	private void updateImageView(String url, final ImageView iv) {
		// 回调函数，在异步加载图片完成后对图片进行显示
		AsyncImageLoader.ImageCallback callback = new AsyncImageLoader.ImageCallback() {
			// 异步加载完成后调用
			@Override
			public void imageLoaded(Bitmap bitmap, String imageUrl) {
				iv.setImageBitmap(bitmap);
			}
		};

		// 异步加载图片
		Bitmap bitmap;
		if (url.contains("://")) {
			bitmap = new AsyncImageLoader().loadDrawable(url, callback);
		} else {
			bitmap = new AsyncImageLoader().loadDrawable(
					PrefName.getServerUrl() + url, callback);
		}
		// 对图片进行显示，注意这里，如果返回的bitmap为空，则使用默认的图片
		if (bitmap != null) {
			iv.setImageBitmap(bitmap);
		} else {
			iv.setImageResource(R.drawable.empty_photo);
		}
	}

	/** 创建fragment */
	private void initFragments() {
		// Both fragments get the App as it was at this point; the detail fragment is refreshed
		// later through refData.
		commentFragment = new AppCommentFragment();
		Bundle extComment = new Bundle();
		extComment
				.putSerializable("extApp", this.app);
		commentFragment.setArguments(extComment);

		detailFragment = new AppDetailFragment();
		Bundle extDetail = new Bundle();
		extDetail.putSerializable(AppDetailFragment.EXT_APP, this.app);
		detailFragment.setArguments(extDetail);

		RadioGroup detailRG = (RadioGroup) findViewById(R.id.detail_rg);
		detailRG.setOnCheckedChangeListener(this);

		RadioButton detailRB = (RadioButton) findViewById(R.id.detail_rb);
		// The listener is set before the detail button is checked, so this check runs
		// onCheckedChanged and adds the detail fragment on first display.
		detailRB.setChecked(true);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// One transaction per change. The first time a tab is chosen, its fragment is added to the
		// container with its tag; after that, show and hide switch between the two. Any other id
		// commits an empty transaction.
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		switch (checkedId) {
		case R.id.detail_rb:
			if (detailFragment.isAdded()) {
				showDetail(ft);
			} else {
				addDetail(ft);
			}
			break;
		case R.id.comment_rb:
			if (commentFragment.isAdded()) {
				showComment(ft);
			} else {
				addComment(ft);
			}
			break;
		default:
			break;
		}
		ft.commit();
	}

	private void showDetail(FragmentTransaction ft) {
		ft.show(detailFragment);
		ft.hide(commentFragment);
	}

	private void showComment(FragmentTransaction ft) {
		ft.show(commentFragment);
		ft.hide(detailFragment);
	}

	private void addDetail(FragmentTransaction ft) {
		// Adds the fragment under DETAIL_TAG and hides the comment fragment in the same
		// transaction, so only one is visible.
		ft.add(R.id.fragment_container, detailFragment, DETAIL_TAG);
		ft.show(detailFragment);
		ft.hide(commentFragment);
	}

	private void addComment(FragmentTransaction ft) {
		ft.add(R.id.fragment_container, commentFragment, COMMENT_TAG);
		ft.show(commentFragment);
		ft.hide(detailFragment);
	}

}
