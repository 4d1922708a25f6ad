/*
 * Dispatches a decoded message by its integer "mt" field: 1 goes to control handling and 0 to push
 * handling. Unknown numbers are logged, and a missing or non-numeric mt is caught.
 */
package com.zallevan.officehelper.mina.cmd.impl;

import android.util.SparseArray;

import com.zallevan.officehelper.mina.cmd.ICommand;
import com.zallevan.officehelper.util.Util;

import org.json.JSONObject;

/**
 * 命令代理
 * 
 */
public class MainCommand implements ICommand {

	/** 根据协议号命令 */
	private static final SparseArray<ICommand> cmdMap = new SparseArray<ICommand>();

	static {
		cmdMap.put(1, new ContralMsgCommand());
		cmdMap.put(0, new PushMesageCommand());
	}

	@Override
	public void doCommand(JSONObject jsonObject) {

		try {
			// org.json's getInt also accepts a numeric string, so "1" selects the same handler as
			// 1.
			int protocolID = jsonObject.getInt("mt");
			ICommand iCommand = cmdMap.get(protocolID);
			if (iCommand != null) {
				iCommand.doCommand(jsonObject);
			} else {
				Util.print("Command [" + protocolID + "] Not Found ...");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
