/*
 * Contract for handlers that act on one decoded JSON message from the push connection.
 */
package com.zallevan.officehelper.mina.cmd;

import org.json.JSONObject;

public interface ICommand {
	
	/**
	 * 执行命令 
	 * @param jsonObject
	 */
	void doCommand(JSONObject jsonObject);
}
