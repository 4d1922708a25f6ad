/*
 * Shared WebView screen for subclasses that call loadUrl and override getTitleStr, onAlert,
 * onLoadFinish or downloadFile. onCreate builds a cancelable progress dialog, the toolbar and the
 * WebView, then attaches a download listener, a chrome client and a view client. The chrome client
 * updates the title and the progress, routes JS alerts through onAlert, and opens a chooser for
 * file input; the picked file returns through onActivityResult to the stored upload callback. The
 * view client shows or hides a share button for each URL and reports page completion. Back walks
 * WebView history first.
 */
package com.zallevan.officehelper.base;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio.Media;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jw.cjzc.c.R;
import com.zallevan.officehelper.util.BigImageFileUtil;
import com.zallevan.officehelper.util.PhoneUtil;
import com.zallevan.officehelper.util.Util;
import com.zallevan.officehelper.widget.NewToolBar;

import java.io.File;

/**
 * 提供webview的一个共用界面
 */
public class BaseWebActivity extends BaseActivityWithPattern {

	/**
	 * The match is a plain substring test: a URL that contains this marker hides sharing.
	 */
	private static final CharSequence NO_SHARE_SIGN = "wafer_action=no";

	/**
	 * Request code that links the chooser started in openChooser to onActivityResult.
	 */
	private static final int FILECHOOSER_RESULTCODE = 10;

	private WebView webView;

	private NewToolBar toolBar;

	private ProgressDialog progressDialog;

	/**
	 * Set each time the chooser intent is built; read in onActivityResult when the camera returns
	 * no data.
	 */
	private String mCameraFilePath;

	/**
	 * Pending upload callback: non-null while a chooser is open, cleared once it has received a
	 * result.
	 */
	private ValueCallback<Uri> mUploadMessage;

	@SuppressWarnings("deprecation")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_base_web);

		progressDialog = new ProgressDialog(this);
		//加载中（可取消）
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage(getString(R.string.web_regist_progress));
		progressDialog.setCancelable(true);
		// The back key in this dialog also finishes the activity; see dialogKeyBackDown.
		progressDialog.setOnKeyListener(dialogKeyBackDown);

		initToolBar();

		webView = (WebView) findViewById(R.id.regist_web_view);
		WebSettings webSettings = webView.getSettings();
		// JavaScript is on; zoom, form-data saving and password saving are off.
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(false);
		webSettings.setSaveFormData(false);
		webSettings.setSavePassword(false);
		//支持下载
		this.webView.setDownloadListener(new MyWebViewDownLoadListener());
		webView.setWebChromeClient(new RigistChromeClient());
		webView.setWebViewClient(new RigistViewClient());
	}

	private void initToolBar() {
		toolBar = new NewToolBar(this);
		toolBar.setToolbarCentreText(getTitleStr());
		// left_btn is reached as a static member of NewToolBar; its click closes this screen.
		NewToolBar.left_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BaseWebActivity.this.finish();
			}
		});
	}

	/**
	 * 改变标题
	 */
	protected void setTitleBarStr(String title) {
		NewToolBar toolBar = new NewToolBar(this);
		toolBar.setToolbarCentreText(title);
	}

	protected String getTitleStr() {
		// Empty by default; onReceivedTitle replaces it with the page title.
		return "";
	}
	
	protected void loadUrl(String url) {
		webView.loadUrl(url);
	}

	protected boolean onAlert(String url, String message, JsResult result) {
		//以错误提示框显示alert的信息
		Util.alertError(BaseWebActivity.this, message);
		// Returning true makes onJsAlert confirm the JS alert right after the error is shown; a
		// subclass that returns false gets the dialog built there instead.
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == FILECHOOSER_RESULTCODE) {
			// With no pending callback there is nothing to deliver.
			if (null == mUploadMessage) {
				return;
			}
			Uri result = null;
			if (data != null && resultCode == RESULT_OK) {
				result = data.getData();
			}
			// OK with no data is the camera case: the photo was written to mCameraFilePath through
			// EXTRA_OUTPUT.
			if (result == null && data == null && resultCode == RESULT_OK) {
				File photoFile = new File(mCameraFilePath);
				// BigImageFileUtil resizes the photo with 1024 and 1024 limits; the result is used
				// only if the file exists.
				photoFile = BigImageFileUtil.resizeImageFile(photoFile, 1024, 1024);
				if (photoFile.exists()) {
					result = Uri.fromFile(photoFile);

					// Media-scan broadcast so the new photo is indexed.
					sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, result));
				}
			}
			// Called on every outcome, with null when the pick is cancelled or no file exists. It
			// is then cleared so openChooser can start another pick.
			mUploadMessage.onReceiveValue(result);
			mUploadMessage = null;
		}
	}

	protected void onDestroy() {
		// Cancelled and set to null so onProgressChanged does nothing after destroy.
		if (progressDialog != null) {
			progressDialog.cancel();
			progressDialog = null;
		}
		super.onDestroy();
	}

	private class MyWebViewDownLoadListener implements DownloadListener {

		@Override
		public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
			//下载文件
			BaseWebActivity.this.downloadFile(url, contentDisposition, mimetype);
		}

	}

	private class RigistViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning false, as onUrlLoad does by default, lets the WebView load the URL itself.
			return onUrlLoad(url);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			//监听页面加载完成
			onLoadFinish(url);
			super.onPageFinished(view, url);
		}
	}

	/**
	 * 该url可以进行分享的
	 */
	protected boolean onUrlLoad(String url) {
		//带不分享标志的页面隐藏分享按钮
		if (url.contains(NO_SHARE_SIGN)) {
			// E.g. a URL ending "?wafer_action=no" hides the button; any other URL shows it, set
			// to share that URL.
			hideShareBtn();
		} else {
			showShareBtn(url);
		}
		return false;
	}
	
	private void showShareBtn(final String url) {
		//显示分享按钮，分享当前url
		NewToolBar toolBar = new NewToolBar(this);
		toolBar.showRightButton();
		// right_btn is static on NewToolBar. The listener captures the URL of this load, so
		// sharing sends that URL.
		NewToolBar.right_btn.setImageDrawable(getResources().getDrawable(R.drawable.ico_share_to));
		NewToolBar.right_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PhoneUtil.shareText(BaseWebActivity.this, url, getString(R.string.share_url_title));
			}
		});
	}
	
	private void hideShareBtn() {
		NewToolBar.hideRightButton();
	}
	
	/**
	 * 预留接口，用于实现加载完成的后续操作
	 */
	protected void onLoadFinish(String url) {
	}

	/**
	 * 返回键的使用操作
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back walks WebView history first; the default back handling runs only when no history is
		// left.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	protected void downloadFile(String url, String contentDisposition, String mimetype) {//实现下载文件的操作流程
		// By default only the URL is passed to PhoneUtil.openWeb; subclasses can override this to
		// use the disposition and MIME type.
		PhoneUtil.openWeb(BaseWebActivity.this, url);
	}

	/**
	 * 提供webview子类可以实现一些webview相关的共用
	 */
	protected WebView getWebView() {
		return webView;
	}

	/**
	 * 实现webview界面的自定义操作
	 */
	protected class RigistChromeClient extends WebChromeClient {

		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
			// The page title replaces the toolbar text set from getTitleStr.
			toolBar.setToolbarCentreText(title);
		}

		@Override
		public boolean onJsAlert(WebView view, final String url, final String message, final JsResult result) {
			try {
				if (onAlert(url, message, result)) {
					result.confirm();
				} else {
					AlertDialog alertDialog = new AlertDialog.Builder(BaseWebActivity.this).setTitle(R.string.alert_title_message).setMessage(message)
							.setNeutralButton(R.string.alert_ok_button_caption, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dlg, int sumthin) {
									result.confirm();
								}
							}).create();
					// The dialog is shown only while the activity is not finishing.
					if (!BaseWebActivity.this.isFinishing()) {
						alertDialog.show();
					}
				}
			} catch (Exception e) {
				result.cancel();
			}
			// Always returns true so the WebView never shows its own alert. When the alert could
			// not be handled above, it is cancelled so the page's script goes on.
			return true;
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {

			if (progressDialog != null) {
				// At 100 the dialog is dismissed; below 100 it is shown if hidden and its progress
				// is updated. Once progressDialog is null, all of this is skipped, including
				// super.
				if (newProgress == 100) {
					progressDialog.dismiss();
				} else {
					if (!progressDialog.isShowing()) {
						progressDialog.show();
					}
					progressDialog.setProgress(newProgress);
				}

				super.onProgressChanged(view, newProgress);
			}
		}

		public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
			openChooser(uploadMsg, acceptType);
		}

		@Override
		public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
			openChooser(uploadMsg, acceptType);
		}

		private void openChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
			// A request made while another is pending is not opened.
			if (mUploadMessage == null) {
				mUploadMessage = uploadMsg;
				startActivityForResult(createDefaultOpenableIntent(), FILECHOOSER_RESULTCODE);
			}
		}

		private Intent createDefaultOpenableIntent() {
			Intent i = new Intent(Intent.ACTION_GET_CONTENT);
			i.addCategory(Intent.CATEGORY_OPENABLE);
			i.setType("*/*");

			// Capture apps and a file-picking app appear as initial chooser entries next to the
			// GET_CONTENT target.
			Intent chooser = createChooserIntent(createCameraIntent(), createCamcorderIntent(), createSoundRecorderIntent(), createSamsungFileIntent());
			chooser.putExtra(Intent.EXTRA_INTENT, i);
			return chooser;
		}

		private Intent createChooserIntent(Intent... intents) {
			Intent chooser = new Intent(Intent.ACTION_CHOOSER);
			chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents);
			chooser.putExtra(Intent.EXTRA_TITLE, "File Chooser");
			return chooser;
		}

		private Intent createCameraIntent() {
			Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			File externalDataDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
			// Photos go to DCIM/browser-photos, which is created if absent, and are named by the
			// current time in ms, as in <millis>.jpg.
			File cameraDataDir = new File(externalDataDir.getAbsolutePath() + File.separator + "browser-photos");
			cameraDataDir.mkdirs();

			mCameraFilePath = cameraDataDir.getAbsolutePath() + File.separator + System.currentTimeMillis() + ".jpg";
			cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(mCameraFilePath)));
			return cameraIntent;
		}

		private Intent createCamcorderIntent() {
			return new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
		}

		private Intent createSoundRecorderIntent() {
			return new Intent(Media.RECORD_SOUND_ACTION);
		}

		private Intent createSamsungFileIntent() {
			Intent i = new Intent();
			i.setAction("com.sec.android.app.myfiles.PICK_DATA");
			i.putExtra("CONTENT_TYPE", "*/*");
			return i;
		}
	}

	private DialogInterface.OnKeyListener dialogKeyBackDown = new DialogInterface.OnKeyListener() {
		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				BaseWebActivity.this.finish();
			}
			// Returning false leaves the key to the dialog too; being cancelable, the dialog
			// cancels on back.
			return false;
		}
	};

}
