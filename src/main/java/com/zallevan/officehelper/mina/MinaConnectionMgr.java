/*
 * Keeps one MINA connection as an enum singleton, to a server whose host and port come from shared
 * preferences. init starts an executor for an immediate build attempt and a scheduler that retries
 * 10 seconds after start and then 30 seconds after each run ends. Both run buildSession, which is
 * synchronized, so attempts never overlap. A build happens only while a token is stored, sends a
 * login line once connected, and keeps looping until a session is connected. changeNetworkStatus
 * sets the flag that decides whether a failure retries, and disconnect stops both executors before
 * it closes the session and the connector.
 */
package com.zallevan.officehelper.mina;

import android.content.SharedPreferences;

import com.zallevan.officehelper.base.MyApplication;
import com.zallevan.officehelper.constants.PrefName;
import com.zallevan.officehelper.util.StringUtil;
import com.zallevan.officehelper.util.Util;

import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.mina.core.future.ConnectFuture;
import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.filter.codec.textline.LineDelimiter;
import org.apache.mina.filter.codec.textline.TextLineCodecFactory;
import org.apache.mina.transport.socket.nio.NioSocketConnector;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * mina连接管理器
 * 
 */
public enum MinaConnectionMgr {
	INSTANCE;

	/** 空闲超时的时间 */
	private static final int IDLE_RECONNECT_TIME_OUT = 2 * 60;

	private NioSocketConnector connector;

	/** 记录登录信息（用户 域） */
	private SharedPreferences sharedPreferences;

	/**
	 * Volatile because the executor threads write it, while disconnect reads it on whatever thread
	 * calls it.
	 */
	private volatile IoSession session=null;

	private ExecutorService executorService;
	private ScheduledExecutorService scheduledExecutorService;

	/** 记录是否拥有网络 */
	private volatile boolean networkStatus;

	private MinaConnectionMgr() {
		sharedPreferences = MyApplication.getPref();

	}

	/** 当网络状态变化时，调用此方法通知管理器 */
	public void changeNetworkStatus(boolean state) {
		this.networkStatus = state;
		// A false state closes nothing; it only ends the retry loop at its next failure.
		if (networkStatus) {
			/** 当有网络时重新尝试连接 */
			init();
		}
	}

	/**
	 * Can be called repeatedly. Executors are only recreated after they are shut down, so the
	 * periodic task is scheduled once per scheduler, while every call queues one extra immediate
	 * build attempt.
	 */
	public void init() {
		if (executorService == null || executorService.isShutdown()) {
			executorService = Executors.newSingleThreadExecutor();
		}
		if (scheduledExecutorService == null || scheduledExecutorService.isShutdown()) {
			scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
			/**
			 * 调用 scheduleWithFixedDelay()方法时会将第一个任务安排在 initialDelay 之后执行，
			 * 该任务结束后会等待指定的 delay 时长，然后进行下一个任务
			 */
			scheduledExecutorService.scheduleWithFixedDelay(getBuildSessionTask(), 10, 30, TimeUnit.SECONDS);
		}
		executorService.submit(getBuildSessionTask());
	}

	/**
	 * Returns a new Runnable on each call, so the scheduled task and the immediate task are
	 * separate objects that run the same synchronized build.
	 */
	private Runnable getBuildSessionTask() {
		return new Runnable() {
			@Override
			public void run() {
				buildSession();
			}
		};
	}

	/** 在mina没有建立连接的时后建立连接 */
	private synchronized void buildSession() {
		if (isNeedConnectMina()) {
			// The connector is rebuilt only when it is missing or inactive. The old one is
			// disposed first, and a rebuild rereads the host and port from preferences.
			if (connector == null || !connector.isActive()) {
				if (connector != null) connector.dispose();
				buildConnector();
			}
			// Retries every 3 s while there is network and a token. Otherwise it returns and waits
			// for changeNetworkStatus(true) or the next scheduled run. disconnect interrupts it.
			while ((session == null || !session.isConnected()) && !Thread.currentThread().isInterrupted()) {
				try {
					/** 获取连接建立后的会话session */
					ConnectFuture future = connector.connect().awaitUninterruptibly();
					session = future.getSession();
					// The attempt counts as a success only after the login line has been written
					// and awaited. If this write fails, session is reset and the loop retries.
					session.write(buildLogInfo()).await();
					Util.print("mina connect success ,current session: " + session);
				} catch (Exception e) {
					e.printStackTrace();
					session = null;
					Util.print("mina connect failed");
					if (networkStatus && isNeedConnectMina()) {
						sleep(3);
					} else {
						/** 当没有网络时跳出循环，退出连接，等待网络好了的通知。 */
						System.out.println("网络状态：" + networkStatus + " 暂停buildSession");
						return;
					}
				}
			}
		} else {
			Util.print("不需要连接mina服务器");
		}
	}

	/**
	 * Gates every build: with a blank token no connection is made, and a failing retry loop stops
	 * once the token is cleared.
	 */
	private static boolean isNeedConnectMina() {
		return StringUtil.isNotBlank(PrefName.getToken());
	}

	private void sleep(int sleepSecond) {
		try {
			TimeUnit.SECONDS.sleep(sleepSecond);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
			// Restores the interrupt flag so the while condition in buildSession sees it, and the
			// loop ends after shutdownNow.
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * 发送Mina连接的登录参数
	 */
	private String buildLogInfo() throws JSONException {
		JSONObject o = new JSONObject();
		o.put("userId", sharedPreferences.getString("userid", ""));
		o.put("domain", sharedPreferences.getString("lastdomain", ""));
		// The prefix is followed directly by the JSON text, with no separator. A missing user or
		// domain preference becomes an empty string.
		return "PhoneConn"+o.toString();
	}

	/** 创建connector */
	private void buildConnector() {
		connector = new NioSocketConnector();
		connector.getFilterChain().addLast("codec", new ProtocolCodecFilter(buildCodecFactory()));
		connector.setHandler(new ConnectionHandler());
		connector.getSessionConfig().setIdleTime(IdleStatus.BOTH_IDLE, IDLE_RECONNECT_TIME_OUT);
		String minaIP = sharedPreferences.getString("minaServer", "");
		int minaPort = sharedPreferences.getInt("minaPort", 0);
		connector.setDefaultRemoteAddress(new InetSocketAddress(minaIP, minaPort));
	}

	private TextLineCodecFactory buildCodecFactory() {
		// Lines are UTF-8 and end with CR LF in both directions, so the server has to use the same
		// delimiter.
		TextLineCodecFactory textLineCodecFactory = new TextLineCodecFactory(Charset.forName("UTF-8"), LineDelimiter.WINDOWS.getValue(), LineDelimiter.WINDOWS.getValue());
		// Both limits are Integer.MAX_VALUE, so long JSON lines are never rejected for their
		// length by the decoder or the encoder.
		textLineCodecFactory.setDecoderMaxLineLength(Integer.MAX_VALUE);
		textLineCodecFactory.setEncoderMaxLineLength(Integer.MAX_VALUE);
		return textLineCodecFactory;
	}

	public void disconnect() {
		/** 释放资源 */
		Util.print("disconnect Mina session ..." + session);
		// Both executors are stopped before closing, so no queued build task reopens the session
		// afterwards. Parts never made (no connection yet) are skipped.
		if (executorService != null) executorService.shutdownNow();
		if (scheduledExecutorService != null) scheduledExecutorService.shutdownNow();
		// close(true) closes at once without flushing pending writes; disposing the connector
		// afterwards releases its I/O resources.
		if (session != null) session.close(true);
		if (connector != null) connector.dispose(true);
	}

}
