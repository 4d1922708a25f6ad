/*
 * Names the keys of the app's saved preferences and offers static helpers that read or write some
 * of them. The server URL, user id, password, token and last domain are read from the private file
 * named by MY_PREF through MyApplication.getContext(), while the version-download and notification
 * flags go through MyApplication.getPref(). Each reader falls back to a default when its key is
 * absent, and each writer commits its change at once. getBase64Domain builds on getLastDomain, so
 * its result follows whatever is saved under LAST_DOMAIN.
 */
package com.zallevan.officehelper.constants;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.zallevan.officehelper.base.MyApplication;

/**
 * Every member is static and no value is cached, so each helper reopens the preferences store and
 * reads it fresh on every call.
 */
public class PrefName {

	// GET/POST.notoken偏好设置
	public static final String POST_NOTOKEN = "POST.NOTOKEN";

	public static final double VERSION = 1.0;
	// 是否需要自动登陆
	public static final String PREF_BOOL_NEED_AUTO_LOGIN = "needAutoLogin";
	// 偏好设置
	public static final String MY_PREF = "smartofficepreferences";
	public static final String GET_STRING = "getString";
	// 服务器地址
	public static final String DEFAULT_SERVER_URL = "https://portal.customer.example";
	/**
	 * Key for the saved server address; getServerUrl returns DEFAULT_SERVER_URL whenever this key
	 * has not been written.
	 */
	public static final String PREF_SERVER_URL = "serverURL";

    /**
     * The mina host and port are kept as two separate entries, so both must be written for a
     * complete address.
     */
    public static final String PREF_MINA_IP = "minaServer";
    public static final String PREF_MINA_PORT = "minaPort";
	// 用户ID
	public static final String PREF_USER_ID = "userid";

	/**
	 * GET and POST are HTTP method names; the labels after them, such as file and postLongTimeout,
	 * are other request labels held as strings, not method names.
	 */
	public static final String GET = "GET";
	public static final String POST = "POST";
	public static final String POST_FILE = "file";
	public static final String POST_WAV_FILE = "postWavFile";
	public static final String POST_PHOTO = "filephoto";
	public static final String POST_LONG_TIMEOUT = "postLongTimeout";
	/**
	 * get request without result
	 */
	public static final String GET_WITHOUTRESULT = "GETWITHOUTRESULT";
	// token存储
	public static final String PREF_TOKEN = "currenttoken";
	// 用户密码
	public static final String PREF_USER_PASSWD = "userpasswd";
	/**
	 * Keys for the cached profile fields; the photo has separate web and local entries, so
	 * updating one leaves the other unchanged.
	 */
	public static final String PREF_USER_NAME = "username";
	public static final String PREF_USER_DEPT = "userdept";
	public static final String PREF_USER_JOB = "userjob";
	public static final String PREF_USER_MOBILE = "usermoblie";
	public static final String PREF_USER_EMAIL = "useremail";
	public static final String PREF_USER_PHOTO_WEB = "userphotoweb";
	public static final String PREF_USER_PHOTO_LOCAL = "userphotolocal";
	
	/**
	 * The getters below give these two flags different defaults: the message flag reads false when
	 * unset, the systems flag reads true.
	 */
	public static final String PREF_BOOL_MSG_NOTIFY = "msgNotify";
	public static final String PREF_BOOL_SYSTEMS_NOTIFY = "systemsNotify";

	// 记住登陆信息状态
	public static final String REMMBER_LOGIN_STATUS = "remmberloginstatus";
	// 后台消息推送
	public static final String GET_MESSAGE_TASK_RUN_STATUS = "getmessagetaskrunstatus";
	// 显示首页菜单
	public static final String PREF_STRING_SHOW_APPS = "showApps";

	// 默认登录密码
	public static final String DEFAULT_PASSWORD = "DEFAULT_PASSWORD_PLACEHOLDER";

	// 默认用户类型
	public static final boolean DEFAULT_USER_TYPE = false;

	// 是否是管理员用户
	public static final String PREF_ISADMIN = "isadminuser";

	// 是否使用服务器默认界面
	public static final String USER_SER_DEFAULT_CUSTOM_VIEW = "useServerDefaultCustomView";
	// 自定义界面应用列表json
	public static final String PREF_STRING_CUSTOM_APPS = "customViewApps";
	// 用户语言id
	public static final String PREF_INT_LANG_ID = "languageId";
	// 用户性别
	public static final String USER_SEX = "usersex";
	// 用户文件服务器地址
	public static final String PREF_IDOC_SERVER_URL = "idocserverurl";
	// 用户电话账号
	public static final String PREF_USER_PHONE_ACCOUNT = "phoneaccount";
	// 用户邮箱账号
	public static final String PREF_USER_MAIL_ACCOUNT = "mailaccount";
	// 用户座机号
	public static final String PREF_USER_HOME_PHONE = "userhomephone";
	// 用户IP号
	public static final String PREF_USER_IP_PHONE = "useripphone";
	// 用户移动电话号码
	public static final String TELE_PHONE_NUMBER = "telemobilenumber";
	// 用户工作电话号码
	public static final String WORK_PHONE_NUMBER = "worknumber";
	// 完整用户ID
	public static final String PREF_FULL_USER_ID = "fullUserid";
	// 文件服务器登录用户名
	public static final String PREF_IDOC_USER = "idocuser";
	// 文件服务器登录用密码
	public static final String PREF_IDOC_PASSWD = "idocpasswd";
	// 文件服务器登录标记
	public static final String IDOC_LOGIN_SIGN_BOOLEAN = "idocloginsign";

	// 是否是访客用户
	public static final String PREF_USER_IS_GUEST = "isGuestUser";
	
	// 是否使用图案密码
	public static final String PREF_BOOL_USE_PATTERN_PASSWORD = "use.pattern.passwrod";
	
	// 是否设置图案密码
	public static final String PREF_BOOL_HAS_INIT_PATTERN = "has.init.pattern.passwrod";
	
	// 是否提示过使用左右滑动可实现切换功能
	public static final String PREF_BOOL_HAS_SHOW_MAIN_HELP = "hasShowMainHelper";
	public static final String PREF_BOOL_HAS_SHOW_HELP = "hasShowHelp";
	
	// 当前应用版本
	public static final String PREF_APP_VERSION = "lastVersion";
	// 新版本是否已下载
	public static final String PREF_NEW_VERSIOAN_HAS_DOWNLOAD = "newVersionHasDownlaod";
	
	// 当前域名
	public static final String LAST_DOMAIN = "lastdomain";

	// 记录自定义域名类型
	public static final String PREF_DOMAIN_TYPE = "domainType";

	/**
	 * Opens the MY_PREF file in private mode on each call and returns the stored server URL, or
	 * DEFAULT_SERVER_URL when none was saved; the value comes back exactly as stored, with no
	 * checks.
	 */
	public static String getServerUrl() {
		SharedPreferences prefs = MyApplication.getContext()
				.getSharedPreferences(MY_PREF, Context.MODE_PRIVATE);
		return prefs.getString(PrefName.PREF_SERVER_URL,
				DEFAULT_SERVER_URL);
	}

	/**
	 * Returns the stored user id and falls back to an empty string rather than null when none was
	 * saved.
	 */
	public static String getCurrUserId() {
		SharedPreferences prefs = MyApplication.getContext()
				.getSharedPreferences(MY_PREF, Context.MODE_PRIVATE);
		return prefs.getString(PREF_USER_ID, "");
	}

	/**
	 * Reads the stored password with the same file and the same empty-string fallback as
	 * getCurrUserId.
	 */
	public static String getCurrUserPasswd() {
		SharedPreferences prefs = MyApplication.getContext()
				.getSharedPreferences(MY_PREF, Context.MODE_PRIVATE);
		return prefs.getString(PREF_USER_PASSWD, "");
	}

	/**
	 * Reads the saved token; before one is stored, callers get an empty string, not null.
	 */
	public static String getToken() {
		SharedPreferences prefs = MyApplication.getContext()
				.getSharedPreferences(MY_PREF, Context.MODE_PRIVATE);
		return prefs.getString(PREF_TOKEN, "");
	}

	/**
	 * Reads the download flag through MyApplication.getPref(), which stays false until
	 * setNewVersionHasDownlaod stores a value.
	 */
	public static boolean isNewVersionDownload() {
		return MyApplication.getPref().getBoolean(PREF_NEW_VERSIOAN_HAS_DOWNLOAD, false);
	}

	/**
	 * commit() writes synchronously on the calling thread, so the flag is saved before this method
	 * returns.
	 */
	public static void setNewVersionHasDownlaod(boolean cur) {
		MyApplication.getPref().edit()
				.putBoolean(PREF_NEW_VERSIOAN_HAS_DOWNLOAD, cur).commit();
	}

	/**
	 * Encodes getLastDomain() as UTF-8 bytes in Base64; with Base64.DEFAULT the encoder inserts
	 * line breaks, so non-empty output ends with a newline.
	 */
	public static String getBase64Domain() {
		String base64 = null;
		try {
			base64 = new String(Base64.encode(getLastDomain().getBytes(
					"utf-8"), Base64.DEFAULT));
		} catch (Exception e) {
		}
		// Stays null if encoding throws, because the exception is swallowed and base64 keeps its
		// initial value.
		return base64;
	}

	public static boolean getIsMsgNotify() {
		return MyApplication.getPref().getBoolean(PREF_BOOL_MSG_NOTIFY, false);
	}

	public static boolean getIsSystemsNotify() {
		return MyApplication.getPref().getBoolean(PREF_BOOL_SYSTEMS_NOTIFY,
				true);
	}

	/**
	 * Both notification setters commit synchronously, the same way setNewVersionHasDownlaod does.
	 */
	public static void setIsMsgNotify(boolean isMsgNotify) {
		MyApplication.getPref().edit()
				.putBoolean(PREF_BOOL_MSG_NOTIFY, isMsgNotify).commit();
	}

	public static void setIsSystemsNotify(boolean isSystemsNotify) {
		MyApplication.getPref().edit()
				.putBoolean(PREF_BOOL_SYSTEMS_NOTIFY, isSystemsNotify).commit();
	}

	/**
	 * Returns the stored domain or an empty string; getBase64Domain encodes whatever this method
	 * returns.
	 */
	public static String getLastDomain() {
		SharedPreferences prefs = MyApplication.getContext()
				.getSharedPreferences(MY_PREF, Context.MODE_PRIVATE);
		return prefs.getString(LAST_DOMAIN, "");
	}

}
