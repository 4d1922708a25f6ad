/*
 * Plain holder that pairs a user id with that user's online flag, kept as a string and never
 * checked.
 */
package com.zallevan.officehelper.model;

/**
 * 在线用户：online 为 "1" 表示在线
 */
public class OnlineUser {
	private String userId;
	private String online;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getOnline() {
		return online;
	}

	public void setOnline(String online) {
		this.online = online;
	}
}
