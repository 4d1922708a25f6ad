/*
 * Part of the stand-in for the company server (stubs/): the push listener the app's MINA text-line
 * client connects to. Lines end in "\r\n" both ways. The client sends one line,
 * PhoneConn{"userId":"...","domain":"..."}; the server answers PhoneConn@OK (PhoneConn@FAIL and
 * closes for an unknown account), sends "heartbeat" at a set interval, and forwards the lines it is
 * given for that user.
 */
package stubserver;

import com.fasterxml.jackson.databind.JsonNode;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

class PushServer {
	/** Answers whether a PhoneConn line names a known account. */
	interface Accounts {
		boolean exists(String userId, String domain);
	}

	private final ServerSocket socket;
	private final Accounts accounts;
	private final Map<String, Socket> byUser = new ConcurrentHashMap<String, Socket>();
	private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(StubServer.daemon("stub-push-heartbeat"));
	private ScheduledFuture<?> heartbeat;

	PushServer(String host, int port, Accounts accounts) throws IOException {
		this.accounts = accounts;
		socket = new ServerSocket(port, 50, InetAddress.getByName(host));
		Thread t = StubServer.daemon("stub-push-accept").newThread(new Runnable() {
			@Override
			public void run() {
				acceptLoop();
			}
		});
		t.start();
	}

	int port() {
		return socket.getLocalPort();
	}

	synchronized void setHeartbeatSeconds(int seconds) {
		if (heartbeat != null) {
			heartbeat.cancel(false);
		}
		heartbeat = timer.scheduleAtFixedRate(new Runnable() {
			@Override
			public void run() {
				for (String user : new ArrayList<String>(byUser.keySet())) {
					send(user, "heartbeat");
				}
			}
		}, seconds, seconds, TimeUnit.SECONDS);
	}

	boolean isOnline(String userId) {
		return byUser.containsKey(userId);
	}

	Iterable<String> onlineUsers() {
		return new ArrayList<String>(byUser.keySet());
	}

	/** Writes one line to the user's open connection; false when the user has none. */
	boolean send(String userId, String line) {
		Socket s = userId == null ? null : byUser.get(userId);
		if (s == null) {
			return false;
		}
		return write(s, line) || drop(userId, s);
	}

	void stop() {
		timer.shutdownNow();
		close(socket);
		for (Socket s : byUser.values()) {
			close(s);
		}
		byUser.clear();
	}

	private void acceptLoop() {
		while (!socket.isClosed()) {
			try {
				final Socket s = socket.accept();
				StubServer.daemon("stub-push-conn").newThread(new Runnable() {
					@Override
					public void run() {
						serve(s);
					}
				}).start();
			} catch (IOException e) {
				// closed by stop()
			}
		}
	}

	private void serve(Socket s) {
		String user = null;
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
			String line;
			while ((line = in.readLine()) != null) {
				if (user == null && line.startsWith("PhoneConn{")) {
					JsonNode login = Request.JSON.readTree(line.substring("PhoneConn".length()));
					String id = login.path("userId").asText("");
					if (!accounts.exists(id, login.path("domain").asText(""))) {
						write(s, "PhoneConn@FAIL");
						break;
					}
					user = id;
					Socket old = byUser.put(user, s);
					if (old != null && old != s) {
						close(old);
					}
					write(s, "PhoneConn@OK");
					StubServer.log("push: " + user + " connected");
				}
			}
		} catch (IOException e) {
			// connection lost
		} finally {
			if (user != null) {
				drop(user, s);
				StubServer.log("push: " + user + " disconnected");
			}
			close(s);
		}
	}

	private static boolean write(Socket s, String line) {
		try {
			synchronized (s) {
				OutputStream out = s.getOutputStream();
				out.write((line + "\r\n").getBytes(StandardCharsets.UTF_8));
				out.flush();
			}
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	private boolean drop(String user, Socket s) {
		byUser.remove(user, s);
		return false;
	}

	private static void close(java.io.Closeable c) {
		try {
			c.close();
		} catch (IOException e) {
			// already closed
		}
	}
}
