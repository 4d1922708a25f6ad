/*
 * Reports an exception to the server. It fills a SaveException with the exception text, a type
 * label, the app and system versions, device info and the current locale, then POSTs it to the
 * exception-save endpoint. The one-argument overload uses the type "crash_exit". Nothing is
 * returned to the caller; a success is silent, and both a failure and an error show the same
 * toast.
 */
package com.zallevan.officehelper.base.exception;

import com.jw.cjzc.c.R;
import com.zallevan.officehelper.base.exception.mode.SaveException;
import com.zallevan.officehelper.constants.PrefName;
import com.zallevan.officehelper.constants.ProtocolType;
import com.zallevan.officehelper.server.RequestResultInterface;
import com.zallevan.officehelper.server.impl.NewHttpProtocolService;
import com.zallevan.officehelper.setting.LanguageSetting;
import com.zallevan.officehelper.util.AppUtil;
import com.zallevan.officehelper.util.PlatformUtil;
import com.zallevan.officehelper.util.Util;

/**
 * 异常上报
 * 
 */
public class ExceptionUpload {
	
	/**
	 * 默认异常类型
	 */
	private static final String DEFAULT_TYPE = "crash_exit";
	
	/**
	 * 异常上报，使用默认异常类型
	 * @param exception
	 */
	public static void uploadException(String exception){
		uploadException(DEFAULT_TYPE, exception);
	}
	
	/**
	 * 异常上报
	 * 
	 * @param type
	 *            异常类型
	 * @param exception
	 *            异常内容
	 */
	public static void uploadException(String type,final String exception) {
		// 上传异常信息到服务器
		SaveException protocol = new SaveException();
		protocol.setExpContent(exception);
		protocol.setType(type);
		protocol.setAppVersion(AppUtil.getCurrentVersion());
		protocol.setSystemVersion(PlatformUtil.getClientVersion());
		protocol.setDeviceName(PlatformUtil.getClientInfo());
		protocol.setLocale(LanguageSetting.getCurrLangStr());
		
		// The endpoint is built from the server URL stored at the time of the call.
		String url = PrefName.getServerUrl() + "/helper/exception/save";
		NewHttpProtocolService.sendProtocol(url, protocol, "POST",
				ProtocolType.BASE, new RequestResultInterface() {
					@Override
					public void onSuccess(Object response) {
					}

					// The failure and error paths share one toast string, so the user sees the
					// same message either way.
					@Override
					public void onFailure(CharSequence failureMsg) {
						Util.sendToast(R.string.save_exception_failed);
					}

					@Override
					public void OnErrorResult(CharSequence errorMsg) {
						Util.sendToast(R.string.save_exception_failed);
					}
				});
	}

}
