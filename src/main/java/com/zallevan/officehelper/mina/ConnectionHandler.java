/*
 * Receives MINA session events for the long-lived text-line connection and routes each incoming
 * line by its content: login echoes and heartbeats are only logged, while any other non-blank line
 * is parsed as JSON and handed to the command dispatcher. Idle sessions are closed at once, so the
 * manager's next build task finds no connected session and reconnects.
 */
package com.zallevan.officehelper.mina;

import com.zallevan.officehelper.activity.setting.LogActivity;
import com.zallevan.officehelper.mina.cmd.ICommand;
import com.zallevan.officehelper.mina.cmd.impl.MainCommand;
import com.zallevan.officehelper.util.StringUtil;
import com.zallevan.officehelper.util.Util;

import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.core.session.IoSession;
import org.json.JSONObject;

/**
 * mina连接的handler
 */
public class ConnectionHandler extends IoHandlerAdapter {

	/**
	 * One dispatcher serves every session this handler sees; it picks a sub-command from the
	 * message's "mt" field.
	 */
	private ICommand cmd = new MainCommand();

	@Override
	public void sessionOpened(IoSession session) throws Exception {
		Util.print(session.getRemoteAddress() + "  is sessionOpened");
	}

	@Override
	public void messageReceived(IoSession session, Object message) throws Exception {
		String msg = message.toString();
		// The checks run in order: the login marker first, then the exact heartbeat text, then any
		// other non-blank text. A blank line falls through to the last branch and is only logged.
		if(msg.contains("PhoneConn@")){
			Util.print("ConnectionHandler", "APP 连接Mina成功 session："+session);
		}else if (msg.equals("heartbeat")) {
			Util.print("ConnectionHandler", "客户端接收到的心跳信息" + message);
			LogActivity.showLog(session + "---" + message);
		} else if(!msg.equals("heartbeat") && StringUtil.isNotBlank(msg)){
			Util.print("ConnectionHandler", "客户端接收到的文本信息" + message);
			// A line that is not valid JSON makes the JSONObject constructor throw, and MINA then
			// passes the error to exceptionCaught.
			cmd.doCommand(new JSONObject(msg));
		}else{
			Util.print("ConnectionHandler", "客户端接收到的信息" + message);
		}
	}

	@Override
	public void messageSent(IoSession session, Object message) throws Exception {
		Util.print("发送信息:  " + message);
	}

	@Override
	public void exceptionCaught(IoSession session, Throwable cause) throws Exception {
		Util.print( session + "is exceptionCaught");
		cause.printStackTrace();
	}

	@Override
	public void sessionClosed(IoSession session) throws Exception {
		Util.print(session + "is closed");
	}

	@Override
	public void sessionIdle(IoSession session, IdleStatus status) throws Exception {
		Util.print("sessionIdlesessionIdlesessionIdlesessionIdle: " + status);
		// The connector sets the idle limit to two minutes with no reads or writes.
		session.close(true);
	}

}
