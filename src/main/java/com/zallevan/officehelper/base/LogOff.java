/*
 * Logs the current user out and handles pushed IM control messages. startLogoff sends a logout
 * request to the server but ignores its outcome, then runs the local cleanup and finally calls the
 * optional callback. The local cleanup resets login preferences, empties the message and contact
 * tables, clears the image caches, and stops the push and download services. gotIMMsg parses a
 * pushed JSON message and branches on its numeric type to show a PC-login notice or to trigger a
 * re-login.
 */
package com.zallevan.officehelper.base;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;

import com.zallevan.officehelper.cache.ImageFileCache;
import com.zallevan.officehelper.cache.ImageMemoryCache;
import com.zallevan.officehelper.constants.PrefName;
import com.zallevan.officehelper.constants.ProtocolType;
import com.zallevan.officehelper.database.DataBase;
import com.zallevan.officehelper.message.DataUpdateService;
import com.zallevan.officehelper.mina.ServiceManager;
import com.zallevan.officehelper.notification.PcLoginNotify;
import com.zallevan.officehelper.protocol.send.SendLogoff;
import com.zallevan.officehelper.server.RequestResult;
import com.zallevan.officehelper.server.impl.HttpProtocolService;
import com.zallevan.officehelper.services.DownloadListService;
import com.zallevan.officehelper.util.Util;

import org.json.JSONObject;

public class LogOff {
	
	public static void startLogoff(final OnLogoffFinish callBack) {
		// All three handlers are empty, so a success, failure or error from the server changes
		// nothing, and the local logoff below runs either way.
		RequestResult logoutResult = new RequestResult() {

			@Override
			public void onSuccess(Object response) {
			}

			@Override
			public void onFailure(CharSequence failureMsg) {
			}

			@Override
			public void OnErrorResult(CharSequence errorMsg) {
			}
		};

		// 发送logoff请求
		SendLogoff sendLogoff = new SendLogoff();
		sendLogoff.setDevToken(PrefName.getCurrUserId());
		// The server URL and token are read from PrefName here, before logoffProcess clears the
		// stored login preferences.
		String url = PrefName.getServerUrl() + "/helper/devToken/logout?token=" + PrefName.getToken();
		HttpProtocolService.sendProtocol(url, sendLogoff, "GET", ProtocolType.BASE, logoutResult);
		// 执行本地logoff处理
		logoffProcess();
		// The callback is optional and runs only after the local cleanup has returned. It does not
		// depend on any server reply.
		if (callBack != null) {
			callBack.logoffFinish();;
		}
	}

	
	
	public interface OnLogoffFinish{
		void logoffFinish();
	}
	
	
	
	
	
	/**
	 * Public so the local cleanup can run without the server request. Preferences are reset first,
	 * then the database, caches and services.
	 */
	public static void logoffProcess() {
		clearPrefData();
		clearDatabase();
		clearCache();
		stopPushService();
		stopDownLoadService();
	}
	
	
	
	private static void stopDownLoadService() {
		Intent i = new Intent(MyApplication.getContext(), DownloadListService.class);
		i.setAction("action_stop");
		MyApplication.getContext().stopService(i);
	}



	private static void stopPushService() {
		ServiceManager sm = new ServiceManager(MyApplication.getContext());
		sm.stopService();
	}



	/**
	 * The token is set to an empty string rather than removed, and the login flag is set to false.
	 * The stored user, password and server URL are removed. The custom menu is reset so that the
	 * server default view is used again.
	 */
	protected static void clearPrefData() {
		SharedPreferences mSharedPreferences = MyApplication.getPref();
		mSharedPreferences.edit().putString("currenttoken", "").commit();
		//登出时，停止数据更新服务
		Intent intent = new Intent(MyApplication.getContext(), DataUpdateService.class);
		MyApplication.getContext().stopService(intent);
		mSharedPreferences.edit().putBoolean("idocloginsign", false).commit();
		mSharedPreferences.edit().remove("idocuser").commit();
		mSharedPreferences.edit().remove("idocpasswd").commit();
		mSharedPreferences.edit().remove("idocserverurl").commit();
		mSharedPreferences.edit().putString("customViewApps", null).commit();// 清除自定义菜单
		mSharedPreferences.edit().putString("customViewApps", null).commit();
		mSharedPreferences.edit().putBoolean("useServerDefaultCustomView", true).commit();
	}

	/**
	 * 清空数据库
	 */
	private static void clearDatabase() {
		// Deletes every row but keeps the tables. The helper is closed right after the two
		// deletes.
		DataBase mDataBase = new DataBase(MyApplication.getContext(),
				DataBase.DATABASE_NAME, null,
				DataBase.DATABASE_VERSION);
		SQLiteDatabase db = mDataBase.getWritableDatabase();
		db.execSQL("delete from message_content_table");
		db.execSQL("delete from contact_table");
		mDataBase.close();
		// The directory is gone, so the contact tab fetches it again on its first show.
		MyApplication.getPref().edit().putBoolean("contact.has.downlaod", false).commit();
	}

	/**
	 * 清空缓存
	 */
	private static void clearCache() {
		ImageMemoryCache.clearCache();
		ImageFileCache imgFileCache = new ImageFileCache();
		imgFileCache.clear();
	}

	/**
	 * 收到IM Mina戳一戳消息
	 * 
	 * @param msg
	 */
	public static void gotIMMsg(String msg) {
		// Any exception, such as bad JSON or a missing "type" or "content" field, is caught and
		// printed, so a malformed message is dropped without effect.
		try {
			JSONObject json = new JSONObject(msg);
			int type = json.getInt("type");
			switch (type) {
			case 1:// 通知PC登录
				showPcLogin(json.getString("content"));
				break;
			case 2:// 密码修改
				passwdChanged(json.getString("content"));
				break;
			case 3:// 令牌失效
				// A token-invalid message only triggers reLogin when the isRunningBaseActivity
				// preference is true. For example, {"type":3,...} arriving while that flag is
				// false does nothing.
				boolean isRunning = MyApplication.getPref().getBoolean("isRunningBaseActivity", false);
				if (isRunning) {
					BaseActivity.reLogin(json.getString("content"));
				}
				break;
			// Unknown type values are ignored.
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static void passwdChanged(String msgContent) {
	}

	/**
	 * 通知PC登录
	 * 
	 * @param msgContent
	 */
	private static void showPcLogin(String msgContent) {
		// The PC-login notification is shown only when Util.isNotShowRun returns true for the app
		// context.
		if (Util.isNotShowRun(MyApplication.getContext())) {
			new PcLoginNotify(MyApplication.getContext())
					.setMsgContent(msgContent).show();
		}
	}
}
