package com.zallevan.officehelper.message;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;

import com.zallevan.officehelper.base.MyApplication;
import com.zallevan.officehelper.constants.PrefName;
import com.zallevan.officehelper.constants.ProtocolType;
import com.zallevan.officehelper.database.DataBase;
import com.zallevan.officehelper.model.App;
import com.zallevan.officehelper.protocol.result.GetAppsResult;
import com.zallevan.officehelper.protocol.send.GetAllApps;
import com.zallevan.officehelper.server.RequestResult;
import com.zallevan.officehelper.server.impl.HttpProtocolService;
import com.zallevan.officehelper.util.Util;

import java.io.IOException;
import java.util.List;

/**
 * Keeps the home apps and their unread counts in the table unread_size. A refresh asks the server
 * for the app list, stores it and then sends the "messageupdatecomplate" broadcast, on which
 * MainActivity redraws the app grid.
 */
public class MessageDataUpdate {

	private static final String TABLE = "unread_size";

	private static class MessageDataUpdateHolder {
		private static final MessageDataUpdate INSTANCE = new MessageDataUpdate();
	}

	private MessageDataUpdate() {
	}

	public static MessageDataUpdate getInstance() {
		return MessageDataUpdateHolder.INSTANCE;
	}

	/** The stored apps, in the order the server sent them. */
	@SuppressWarnings("unchecked")
	public List<App> getAllApps() {
		return new DataBase(MyApplication.getContext()).findAll(App.class,
				"select * from " + TABLE, null);
	}

	/**
	 * Replaces the stored apps with the given ones (none when null), in one transaction.
	 */
	public void insertUnReadSize(List<App> apps) {
		SQLiteDatabase database = new DataBase(MyApplication.getContext())
				.getWritableDatabase();
		try {
			database.beginTransaction();
			database.delete(TABLE, null, null);
			if (apps != null) {
				for (App app : apps) {
					database.insert(TABLE, null, getValues(app));
				}
			}
			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
		}
	}

	/** Only the columns of unread_size. */
	private ContentValues getValues(App app) {
		ContentValues values = new ContentValues();
		values.put("uid", app.getUid());
		values.put("name", app.getName());
		values.put("icon", app.getIcon());
		values.put("installType", app.getInstallType());
		values.put("installUrl", app.getInstallUrl());
		values.put("versionNo", app.getVersionNo());
		values.put("sourceType", app.getSourceType());
		values.put("schemaInfo", app.getSchemaInfo());
		values.put("packageName", app.getPackageName());
		values.put("integrateType", app.getIntegrateType());
		values.put("isAuth", app.getIsAuth());
		values.put("isDef", app.getIsDef());
		values.put("clientId", app.getClientId());
		values.put("unreadSize", app.getUnreadSize());
		values.put("backkey", app.getBackkey());
		return values;
	}

	/**
	 * Fetches the app list in the background, stores it and broadcasts "messageupdatecomplate".
	 * While one refresh runs (pref getmessagetaskrunstatus, cleared by MainActivity at start) a
	 * second one is skipped unless force is set.
	 */
	public void updateMessageData(boolean force) throws IOException {
		final Context context = MyApplication.getContext();
		final SharedPreferences pref = MyApplication.getPref();
		if (!force && pref.getBoolean(PrefName.GET_MESSAGE_TASK_RUN_STATUS, false)) {
			return;
		}
		pref.edit().putBoolean(PrefName.GET_MESSAGE_TASK_RUN_STATUS, true).commit();
		RequestResult result = new RequestResult() {
			@Override
			public void onSuccess(Object response) {
				GetAppsResult apps = (GetAppsResult) response;
				if (apps != null && apps.getData() != null
						&& apps.getData().getResObj() != null) {
					insertUnReadSize(apps.getData().getResObj().getIntegrate());
					context.sendBroadcast(new Intent(DataUpdateService.MESSAGE_UPDATE_COMPLATE));
				}
				finish();
			}

			@Override
			public void onFailure(CharSequence error) {
				Util.print("update apps failed: " + error);
				finish();
			}

			@Override
			public void OnErrorResult(CharSequence error) {
				Util.print("update apps error: " + error);
				finish();
			}

			private void finish() {
				pref.edit().putBoolean(PrefName.GET_MESSAGE_TASK_RUN_STATUS, false).commit();
			}
		};
		HttpProtocolService.sendProtocol(PrefName.getServerUrl() + "/helper/appMgr/getAppBriefsV2",
				new GetAllApps(), "GET", ProtocolType.GETAPPS, result);
	}

	/**
	 * A push with mt 0 tells that the apps or their unread counts changed: refresh them now.
	 */
	public static void updateMessageByPush(Context context, String json) {
		Util.print("push message: " + json);
		try {
			getInstance().updateMessageData(true);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
