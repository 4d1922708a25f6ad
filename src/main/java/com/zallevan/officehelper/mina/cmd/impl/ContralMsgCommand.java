/*
 * Handles control messages. The "mc" field is itself a JSON string whose "md" code selects the
 * action: IM and AD payloads ("ob") go to in-app updaters, and unknown codes are rebroadcast. A
 * missing field or bad JSON is caught and only printed.
 */
package com.zallevan.officehelper.mina.cmd.impl;

import android.content.Intent;

import com.zallevan.officehelper.base.LogOff;
import com.zallevan.officehelper.base.MyApplication;
import com.zallevan.officehelper.contact.ContactDataUpdate;
import com.zallevan.officehelper.mina.cmd.ICommand;

import org.json.JSONObject;

/**
 * 控制消息的处理
 *
 */
public class ContralMsgCommand implements ICommand {

	/**
	 * 控制消息广播接收参数
	 */
	public static final String ACTION_RECEIVE_CONTRAL_MSG = "action.receive.contral.msg";
	
	/**
	 * 控制消息参数
	 */
	public static final String EXT_CONTRAL_MSG = "ext.contral.msg";
	
	
	/**
	 * CAL消息广播接收参数
	 */
	public static final String ACTION_RECEIVE_CAL_MSG = "action.receive.cal.msg";
	
	
	@Override
	public void doCommand(final JSONObject userData) {
		try {
			// The cast requires "mc" to be a String; a nested object throws ClassCastException,
			// which the catch below absorbs.
			String mc=(String) userData.get("mc");
			System.out.println("mc "+mc);
			JSONObject mcObj = new JSONObject(mc);
			
			// getString throws if "md" is absent, so such a message reaches no branch.
			if ("CAL".equals(mcObj.getString("md"))) {
				// CAL消息不做处理
			}else if ("IM".equals(mcObj.getString("md"))){
				LogOff.gotIMMsg(mcObj.getString("ob"));
			}else if ("AD".equals(mcObj.getString("md"))) {
				//联系人数据更新
				ContactDataUpdate.getInstance().gotCtrlMsg(mcObj.getString("ob"));
			}else{
				// Any other code, for example "X", is broadcast as the raw mc string, not the
				// parsed object, under EXT_CONTRAL_MSG.
				Intent intent = new Intent();
				intent.setAction(ACTION_RECEIVE_CONTRAL_MSG);
				intent.putExtra(EXT_CONTRAL_MSG, mc);
				MyApplication.getContext().sendBroadcast(intent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
