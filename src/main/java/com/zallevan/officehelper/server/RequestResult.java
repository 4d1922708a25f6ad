/*
 * Base request callback whose methods all do nothing, so a subclass overrides only what it needs;
 * getType returns null unless overridden.
 */
package com.zallevan.officehelper.server;

import com.zallevan.officehelper.constants.ProtocolType;

/**
 * 
 * 文件名：RequestResult.java 用途：请求返回结果处理抽象类
 */
public abstract class RequestResult {
	/**
	 * 请求成功返回结果
	 * 
	 * @param o
	 */
	public void onSuccess(Object o) {

	}

	public ProtocolType getType() {
		return null;
	}

	/**
	 * 请求失败处理方法
	 * 
	 * @param error
	 */
	public void onFailure(CharSequence error) {

	}

	public void OnErrorResult(CharSequence charSequence) {

	}
}
