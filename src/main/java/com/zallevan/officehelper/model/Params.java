/*
 * Holds connection settings: an enterprise name, a key string, and the host and port of a mina
 * server. Each setter stores its value as given.
 */
package com.zallevan.officehelper.model;

public class Params {

	private String entName;
	
	/**
	 * 密钥
	 */
	private String aesKey;
	
	/**
	 * mina服务器地址
	 */
	private String minaServer;
	
	/**
	 * The port is an int, so it stays 0 until setMinaPort is called.
	 */
	private int minaPort;
	
	
	
	public String getMinaServer() {
		return minaServer;
	}
	public void setMinaServer(String minaServer) {
		this.minaServer = minaServer;
	}
	public String getAesKey() {
		return aesKey;
	}
	public void setAesKey(String aesKey) {
		this.aesKey = aesKey;
	}
	public String getEntName() {
		return entName;
	}
	public void setEntName(String entName) {
		this.entName = entName;
	}
	public int getMinaPort() {
		return minaPort;
	}
	public void setMinaPort(int minaPort) {
		this.minaPort = minaPort;
	}

}
