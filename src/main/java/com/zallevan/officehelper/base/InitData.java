/*
 * Refreshes login-time data as a chain of steps. startUpdate stores the callback, updateContact
 * may refresh contacts, updateMessage asks the server for the unread total, and updateUserInfo
 * fetches the profile and writes it to MyApplication's prefs before onFinish is called. Each step
 * starts the next from its completion callback, so the order is fixed. A failed unread request
 * still moves on to user info, and every user-info outcome ends in onFinish.
 */
package com.zallevan.officehelper.base;

import android.content.Context;

import com.zallevan.officehelper.constants.PrefName;
import com.zallevan.officehelper.constants.ProtocolType;
import com.zallevan.officehelper.contact.ContactDataUpdate;
import com.zallevan.officehelper.message.MessageDataUpdate;
import com.zallevan.officehelper.protocol.result.GetAppsResult;
import com.zallevan.officehelper.protocol.result.UpdateUserInfoObjs;
import com.zallevan.officehelper.protocol.result.UpdateUserInfoResult;
import com.zallevan.officehelper.protocol.send.BaseSend;
import com.zallevan.officehelper.protocol.send.GetAllApps;
import com.zallevan.officehelper.server.RequestResult;
import com.zallevan.officehelper.server.impl.HttpProtocolService;
import com.zallevan.officehelper.setting.LanguageSetting;
import com.zallevan.officehelper.util.StringUtil;
import com.zallevan.officehelper.util.Util;

import java.util.Calendar;

/**
 * 初始化访问数据，返回联系人列表信息和用户信息
 */
public class InitData {
	// 上下文
	private Context mContext;

	public InitData(Context context) {
		this.mContext = context;
	}

	/**
	 * 是否属于登录初始化更新数据
	 */
	private boolean isLogin = false;

	/**
	 * 回调
	 */
	private InitDataCallBack mInitDataCallBack;

	/**
	 * Fired at the end of the chain: after any user-info outcome, or early when sending the unread
	 * request throws.
	 */
	public interface InitDataCallBack {
		void onFinish();
	}

	public void startUpdate(InitDataCallBack initDataCallBack, boolean forceUpdate) {
		// isLogin defaults to false.
		startUpdate(initDataCallBack, forceUpdate, false);
	}

	public void startUpdate(InitDataCallBack initDataCallBack,
			boolean forceUpdate, boolean isLogin) {
		this.isLogin = isLogin;
		// An instance holds one callback; calling startUpdate again before the chain ends replaces
		// it.
		this.mInitDataCallBack = initDataCallBack;
		updateContact(forceUpdate);
	}

	/**
	 * 更新联系人，完成后更新消息未读数量
	 */
	private void updateContact(boolean forceUpdate) {
		try {
			Util.print("loginInitData", "start update contact: "
					+ " " + Calendar.getInstance().getTimeInMillis());
			// The contact refresh continues the chain from its updated callback.
			ContactDataUpdate.ContactsUpdated contactUpdate = new ContactDataUpdate.ContactsUpdated() {
				@Override
				public void updated() {
					updateMessage();
				}
			};

			if (forceUpdate) {
				// domainType defaults to 0, and only the value 2 skips contacts: 0 or 1 refresh
				// them, while 2 goes straight to updateMessage.
				int domainType = MyApplication.getPref().getInt("domainType", 0);
				if (domainType != 2) {
					ContactDataUpdate dataUpdate = ContactDataUpdate.getInstance();
					dataUpdate.updateContacts(PrefName.getToken(), "zh_CN", contactUpdate);
				} else {
					//该域不用更新联系人
					updateMessage();
				}
			} else {
				updateMessage();
			}
		} catch (Exception e) {
			// An exception here stops the chain, so onFinish is not called.
			e.printStackTrace();
		}
	}

	/**
	 * 更新消息未读数量
	 */
	private void updateMessage() {
		try {
			RequestResult unreadCountResult = new RequestResult() {
				@Override
				public void onSuccess(Object resultObj) {
					try {
						GetAppsResult getAppsResult = (GetAppsResult) resultObj;
						// Each level is null-checked, and parse errors are swallowed, so
						// updateUserInfo still runs.
						if(getAppsResult != null && getAppsResult.getData() != null && getAppsResult.getData().getResObj() != null) {
							//获取总未读
							MessageDataUpdate.getInstance().insertUnReadSize(getAppsResult.getData().getResObj().getIntegrate());
						}
					} catch (Exception e) {
					}
					updateUserInfo();
				}

				@Override
				public void OnErrorResult(CharSequence errorMsg) {
					// Errors and failures also go on to user info, so the unread count never stops
					// the chain.
					updateUserInfo();
				}

				@Override
				public void onFailure(CharSequence errorMsg) {
					updateUserInfo();
				}

				@Override
				public ProtocolType getType() {
					return ProtocolType.GETAPPS;
				}
			};

			// Sent as GET with a GetAllApps body; the GETAPPS type passed here matches getType
			// above.
			String url = PrefName.getServerUrl() + "/helper/appMgr/getAppBriefsV2";
			HttpProtocolService.sendProtocol(url, new GetAllApps(), "GET", ProtocolType.GETAPPS, unreadCountResult);
		} catch (Exception e) {
			e.printStackTrace();
			// If sending throws, user info is skipped and the chain ends here.
			if (mInitDataCallBack != null) {
				mInitDataCallBack.onFinish();
			}
		}
	}

	/**
	 * 更新用户信息
	 */
	private void updateUserInfo() {
		RequestResult userInfoResult = new RequestResult() {
			@Override
			public void onSuccess(Object resultObj) {
				UpdateUserInfoResult userInfo = (UpdateUserInfoResult) resultObj;
				if (userInfo.getData() != null
						&& userInfo.getData().getResObjs().size() > 0) {
					// Only the first returned record is used.
					UpdateUserInfoObjs infoObjs = userInfo.getData()
							.getResObjs().get(0);
					// Gender "0" or "1" sets usersex; any other value keeps the stored one.
					if ("0".equals(infoObjs.getGender())) {
						MyApplication.getPref().edit().putInt("usersex", 0).commit();
					} else if ("1".equals(infoObjs.getGender())) {
						MyApplication.getPref().edit().putInt("usersex", 1).commit();
					}
					// putData stores "" for a blank value, so a cleared field overwrites the old
					// one.
					putData("telemobilenumber", infoObjs.getTelephoneNum());
					putData("worknumber", infoObjs.getHomePhone());
					putData("username", infoObjs.getUserName());
					putData("username", infoObjs.getUserName());
					putData("userjob", infoObjs.getPosition());
					putData("useremail", infoObjs.getMail());
					putData("mailaccount", infoObjs.getLoginEmail());
					putData("phoneaccount", infoObjs.getMobile());
					String employeeType = infoObjs.getEmployeeType();
					// True only for the exact string "admin"; null, blank or "Admin" store false.
					if (StringUtil.isNotBlank(employeeType) && "admin".equals(employeeType)) {
						MyApplication.getPref().edit().putBoolean("isadminuser", true).commit();
					} else {
						MyApplication.getPref().edit().putBoolean("isadminuser", false).commit();
					}
				}

				// 通知初始化完成
				if (mInitDataCallBack != null) {
					mInitDataCallBack.onFinish();
				}
			}

			@Override
			public void OnErrorResult(CharSequence errMsg) {
				if (mInitDataCallBack != null) {
					mInitDataCallBack.onFinish();
				}
			}

			@Override
			public void onFailure(CharSequence errMsg) {
				if (mInitDataCallBack != null) {
					mInitDataCallBack.onFinish();
				}
			}

			@Override
			public ProtocolType getType() {
				return ProtocolType.UPDATEUSERINFORESULT;
			}
		};

		BaseSend userinfo = new BaseSend();
		userinfo.setToken(PrefName.getToken());
		userinfo.setLang(LanguageSetting.getCurrLangStr());

		//获取用户信息
		String url = PrefName.getServerUrl() + "/helper/user/getUserInfo";
		// Sent as POST with the token and the current language.
		HttpProtocolService.sendProtocol(url, userinfo, "POST", ProtocolType.UPDATEUSERINFORESULT, userInfoResult);
	}

	private void putData(String prefName, String data) {
		// A value counts as blank when StringUtil.isNotBlank returns false for it.
		if (StringUtil.isNotBlank(data)) {
			MyApplication.getPref().edit().putString(prefName, data).commit();
		} else {
			// 为空则存空字符串
			MyApplication.getPref().edit().putString(prefName, "").commit();
		}
	}

}
