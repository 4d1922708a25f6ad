package com.zallevan.officehelper.activity.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.zallevan.officehelper.base.BaseWebActivity;
import com.zallevan.officehelper.base.MyApplication;
import com.zallevan.officehelper.constants.PrefName;
import com.zallevan.officehelper.util.StringUtil;

/**
 * Shows a web app in a WebView. When the server's login page finishes loading, it logs in with the
 * stored user.
 */
public class WebAppActivity extends BaseWebActivity {

	private static final String EXT_WEB_APP_URL = "ext.web.app.url";
	private static final String EXT_WEB_APP_NAME = "ext.web.app.name";
	public static final String AUTHOR_PAGE_URL = "/login.jsp";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String appUrl = this.getIntent().getStringExtra(EXT_WEB_APP_URL);
		String appName = this.getIntent().getStringExtra(EXT_WEB_APP_NAME);
		this.setTitleBarStr(appName);
		if (StringUtil.isNotBlank(appUrl)) {
			this.loadUrl(appUrl);
		}
	}

	/**
	 * 加载指定URL中的数据
	 * 
	 * @param context
	 *            上下文
	 * @param url
	 *            数据URL
	 * @param name
	 *            页面名称
	 */
	public static void start(Context context, String url, String name) {
		Intent intent = new Intent(context, WebAppActivity.class);
		intent.putExtra(EXT_WEB_APP_URL, url);
		intent.putExtra(EXT_WEB_APP_NAME, name);
		context.startActivity(intent);
	}

	@Override
	protected void onLoadFinish(String url) {
		if (isAuthorUrl(url)) {
			submitUserInfo();
		}
		super.onLoadFinish(url);
	}

	private boolean isAuthorUrl(String url) {
		// The server's login page is any URL under the server URL (a path follows it, so a host
		// that only begins with the server's name is not it) that ends with "/login.jsp".
		String server = PrefName.getServerUrl();
		return url.startsWith(server) && (server.endsWith("/") || url.startsWith("/", server.length()))
				&& url.endsWith(AUTHOR_PAGE_URL);
	}

	private void submitUserInfo() {
		String name = PrefName.getCurrUserId();
		String domain = MyApplication.getPref().getString("lastdomain", "");
		String passwd = PrefName.getCurrUserPasswd();

		// Calls the page's login(user@domain, password) function. Each value is escaped so a quote
		// inside it cannot end the string.
		String functionUrl = "javascript:login('" + escapeJs(name) + "@"
				+ escapeJs(domain) + "','" + escapeJs(passwd) + "')";
		this.getWebView().loadUrl(functionUrl);
	}

	/** Escapes a value for use inside a single-quoted JavaScript string. */
	private static String escapeJs(String value) {
		if (value == null) {
			return null;
		}
		// The backslash must be escaped first, or the backslashes added for quotes and newlines
		// would be doubled. For example o'k becomes o\'k. A null value stays null and is joined
		// into the script as "null".
		return value.replace("\\", "\\\\").replace("'", "\\'")
				.replace("\n", "\\n").replace("\r", "\\r");
	}
}
