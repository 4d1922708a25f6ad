/*
 * Plain holder for one server address entry from the configuration reply, with no checks on its
 * three fields.
 */
package com.zallevan.officehelper.model;

/**
 * 服务器地址配置项：sid 为服务标识，state 为 0 表示关闭，value 为地址
 */
public class ServerConfig {
	private String sid;
	/**
	 * An int, so it stays 0 when never set, which the class comment treats as closed.
	 */
	private int state;
	private String value;

	public String getSid() {
		return sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
