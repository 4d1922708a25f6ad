/*
 * Contract to send a request by URL, parameter, method and type, and to set an interrupt flag.
 */
package com.zallevan.officehelper.server;

import com.zallevan.officehelper.constants.ProtocolType;

/**
 * 描述协议接口
 */
public interface SendProtocolImpl {
	public void sendProtocol(String url, Object pram, String method, ProtocolType type);
	public void isInterrupt(boolean t);
}
