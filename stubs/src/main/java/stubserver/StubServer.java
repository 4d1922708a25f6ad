/*
 * Stand-in for the company server the app talks to (stubs/): the HTTP API of the app's calls (login,
 * user info, photo, passwords, feedback, exception reports, favourites, online users, apps and
 * comments, the app's own update, the contact zip, sign-in for other apps, the service address list),
 * the files behind them (photos, icons, APKs with Range, a web app's login.jsp) and the push listener
 * of the app's MINA client. It works on the data set under stubs/data (JSON; changes stay in memory).
 *
 * API for the app's tests (the server runs in the test JVM):
 *   StubServer s = StubServer.start("127.0.0.1", 0, 0);  // 0 = any free port
 *   s.url()                        "http://host:port", the value for the app's pref serverURL
 *   s.pushPort()                   the port of the push listener (the login reply names it)
 *   s.push(userId, line)           sends a line to that user's push connection; false if none is open
 *   s.isOnline(userId)             whether that user has a push connection open
 *   s.setHeartbeatSeconds(n)       interval of the "heartbeat" line (data: 60 s)
 *   s.setLatestVersion(v, force)   the version /helper/version/last offers (data: 1.0.0, the app's own)
 *   s.expireTokens()               every login token issued so far stops working (replies force 9)
 *   s.lastResetCode(userId)        the last password-reset code made for that account, or null
 *   s.password(userId)             that account's current password
 *   s.profile(userId)              that person's directory fields (name, job, ipPhone, sex, ...)
 *   s.favourites(userId)           the ids that user saved as favourite contacts
 *   s.comments(appId)              the comments stored for that app, newest first
 *   s.feedback(), s.exceptionReports()  the kept reports, each its request fields plus userId
 *   s.lastParams(path)             the parameters of the last request to that path (token included), or null
 *   s.lastQuery(path)              the raw query string (the URL after '?') of the last request to that path, or null
 *   s.setReplyDelay(ms)            each API reply is sent that long after its request is recorded (0 = at once)
 *   s.stop()
 * For people: main() (see README.md, "The stand-in server (stubs/)"), and POST /stub/push?userId=...
 * with the line(s) as body, which does what push() does.
 */
package stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Loads the JSON data set into mutable maps in the constructor, then sends every HTTP request
 * through dispatch: photo and file paths and the web app pages are served directly, while API
 * paths are recorded and answered under the instance lock, the same lock the synchronized
 * accessors take to read that state. answer first handles the endpoints that need no token, then,
 * for paths in SESSION_PATHS, looks the token up in sessions, dropping an expired one on lookup,
 * and returns null for any other path, which dispatch turns into a 404. A reply with a zip field
 * is sent as the binary body, and an httpStatus field is removed from the reply and used as the
 * status code in place of 200. The push listener is a separate PushServer whose account check also
 * takes this lock.
 */
public class StubServer {
	private static final String SALT = "PASSWORD_SALT_PLACEHOLDER";
	private static final long RESET_CODE_LIFETIME = 10 * 60 * 1000L;
	/** The endpoints that answer only to a live login token (force 9 otherwise). */
	private static final Set<String> SESSION_PATHS = new HashSet<String>(Arrays.asList("/helper/user/getUserInfo",
			"/helper/user/updateUserInfo", "/helper/client/changePhoto", "/helper/client/updatePwd",
			"/helper/feedback/saveFeedback", "/helper/contacts/saveContactsCommonly", "/helper/contacts/deleteContactsCommonly",
			"/helper/contacts/getContactsCommonly", "/helper/contacts/getCacheFile", "/helper/online/getOnlineUser",
			"/helper/appMgr/getAppBriefsV2", "/helper/appMgr/getAppDetail", "/helper/appMgr/getAppComments",
			"/helper/appMgr/saveAppComment", "/helper/oauth/me", "/out/interface/getAllServiceAddressList"));

	private final String host;
	private final File dataDir;
	private final HttpServer http;
	private final PushServer pushServer;
	private final SecureRandom random = new SecureRandom();

	// data set, mutable copies
	private final Map<String, ObjectNode> accounts = new LinkedHashMap<String, ObjectNode>();
	private final Map<String, ObjectNode> people = new LinkedHashMap<String, ObjectNode>();
	private final JsonNode directory;
	private final Map<String, ObjectNode> apps = new LinkedHashMap<String, ObjectNode>();
	private final List<ObjectNode> comments = new ArrayList<ObjectNode>();
	private final Map<String, ObjectNode> clients = new HashMap<String, ObjectNode>();
	private final ObjectNode config;
	private String latestVersion;
	private boolean latestForce;
	private final long tokenLifetime;

	// state made by the calls
	private final Map<String, String[]> sessions = new HashMap<String, String[]>(); // token -> {userId, expiry}
	private final Map<String, String[]> accessTokens = new HashMap<String, String[]>(); // -> {clientId, userId or "", expiry}
	private final Map<String, String[]> resetCodes = new HashMap<String, String[]>(); // userId -> {code, expiry}
	private final Map<String, String> lastResetCodes = new HashMap<String, String>();
	private final Map<String, String> webSessions = new HashMap<String, String>(); // web app cookie -> userId
	private final Map<String, byte[]> photos = new HashMap<String, byte[]>();
	private final Map<String, Set<String>> favourites = new HashMap<String, Set<String>>();
	private final List<Map<String, String>> feedback = new ArrayList<Map<String, String>>();
	private final List<Map<String, String>> exceptionReports = new ArrayList<Map<String, String>>();
	private final Map<String, Map<String, String>> lastParams = new HashMap<String, Map<String, String>>();
	private final Map<String, String> lastQueries = new HashMap<String, String>();
	private long replyDelay;

	public static StubServer start(String host, int httpPort, int pushPort) throws IOException {
		return new StubServer(host, httpPort, pushPort, dataDir());
	}

	private StubServer(String host, int httpPort, int pushPort, File dataDir) throws IOException {
		this.host = host;
		this.dataDir = dataDir;
		for (JsonNode u : read("users.json").path("users")) {
			accounts.put(u.path("id").asText(), (ObjectNode) u);
		}
		directory = read("directory.json");
		for (JsonNode p : directory.path("people")) {
			people.put(p.path("id").asText(), (ObjectNode) p);
		}
		JsonNode appData = read("apps.json");
		for (JsonNode a : appData.path("apps")) {
			apps.put(a.path("uid").asText(), (ObjectNode) a);
		}
		for (JsonNode c : appData.path("comments")) {
			comments.add((ObjectNode) c);
		}
		for (JsonNode c : appData.path("clients")) {
			clients.put(c.path("clientId").asText(), (ObjectNode) c);
		}
		config = (ObjectNode) read("config.json");
		latestVersion = config.path("latestVersion").path("version").asText("");
		latestForce = config.path("latestVersion").path("force").asBoolean(false);
		tokenLifetime = config.path("tokenHours").asLong(12) * 3600 * 1000L;

		pushServer = new PushServer(host, pushPort, new PushServer.Accounts() {
			@Override
			public boolean exists(String userId, String domain) {
				synchronized (StubServer.this) {
					ObjectNode a = accounts.get(userId);
					return a != null && (domain.isEmpty() || domain.equals(a.path("domain").asText()));
				}
			}
		});
		pushServer.setHeartbeatSeconds(config.path("heartbeatSeconds").asInt(60));
		http = HttpServer.create(new InetSocketAddress(host, httpPort), 0);
		http.setExecutor(Executors.newFixedThreadPool(4, daemon("stub-http")));
		http.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				try {
					dispatch(new Request(ex));
				} catch (Exception e) {
					log("error on " + ex.getRequestURI() + ": " + e);
					ex.sendResponseHeaders(500, -1);
					ex.close();
				}
			}
		});
		http.start();
	}

	public String url() {
		return "http://" + (host.contains(":") ? "[" + host + "]" : host) + ":" + http.getAddress().getPort();
	}

	public int pushPort() {
		return pushServer.port();
	}

	public void stop() {
		pushServer.stop();
		http.stop(0);
	}

	/** Sends each line of {@code line} (CRLF added) to the user's push connection; false if the user has none open. */
	public boolean push(String userId, String line) {
		boolean sent = false;
		for (String l : line.split("\r?\n")) {
			if (!l.isEmpty()) {
				sent = pushServer.send(userId, l);
				if (!sent) {
					return false;
				}
			}
		}
		return sent;
	}

	public boolean isOnline(String userId) {
		return pushServer.isOnline(userId);
	}

	public void setHeartbeatSeconds(int seconds) {
		pushServer.setHeartbeatSeconds(seconds);
	}

	public synchronized void setLatestVersion(String version, boolean force) {
		latestVersion = version;
		latestForce = force;
	}

	public synchronized void expireTokens() {
		sessions.clear();
	}

	public synchronized String lastResetCode(String userId) {
		return lastResetCodes.get(userId);
	}

	public synchronized String password(String userId) {
		ObjectNode a = accounts.get(userId);
		return a == null ? null : a.path("password").asText();
	}

	public synchronized Map<String, String> profile(String userId) {
		ObjectNode p = people.get(userId);
		return p == null ? null : Request.JSON.convertValue(p, Map.class);
	}

	public synchronized List<String> favourites(String userId) {
		Set<String> f = favourites.get(userId);
		return f == null ? Collections.<String>emptyList() : new ArrayList<String>(f);
	}

	public synchronized List<Map<String, Object>> comments(String appId) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (ObjectNode c : commentsOf(appId)) {
			out.add(Request.JSON.convertValue(c, Map.class));
		}
		return out;
	}

	public synchronized Map<String, String> lastParams(String path) {
		Map<String, String> m = lastParams.get(path);
		return m == null ? null : new HashMap<String, String>(m);
	}

	public synchronized String lastQuery(String path) {
		return lastQueries.get(path);
	}

	public synchronized void setReplyDelay(long millis) {
		replyDelay = millis;
	}

	public synchronized List<Map<String, String>> feedback() {
		return new ArrayList<Map<String, String>>(feedback);
	}

	public synchronized List<Map<String, String>> exceptionReports() {
		return new ArrayList<Map<String, String>>(exceptionReports);
	}

	/** Settings: system properties stubs.host (127.0.0.1), stubs.port (8080), stubs.pushPort (9123), stubs.data; or the arguments host port pushPort. */
	public static void main(String[] args) throws IOException {
		String host = args.length > 0 ? args[0] : System.getProperty("stubs.host", "127.0.0.1");
		int port = Integer.parseInt(args.length > 1 ? args[1] : System.getProperty("stubs.port", "8080"));
		int pushPort = Integer.parseInt(args.length > 2 ? args[2] : System.getProperty("stubs.pushPort", "9123"));
		StubServer s = start(host, port, pushPort);
		System.out.println("Stand-in server running, data from " + s.dataDir.getPath());
		System.out.println("Server URL for the app's server field: " + s.url());
		if (host.equals("0.0.0.0")) {
			System.out.println("(all addresses: put this machine's address in place of 0.0.0.0; from the Android emulator 10.0.2.2)");
		}
		System.out.println("Push listener: " + host + ":" + s.pushPort() + " (the login reply names it)");
		System.out.println("Push a line: curl -d '<line>' '" + s.url() + "/stub/push?userId=<id>'");
		System.out.println("Press Ctrl+C to stop.");
	}

	// ------------------------------------------------------------------ HTTP

	private void dispatch(Request r) throws IOException {
		String p = r.path;
		if (p.startsWith("/files/") || p.startsWith("/photo/")) {
			serveFile(r);
			return;
		}
		if (p.startsWith("/webapp/") && (p.endsWith("/login.jsp") || p.endsWith("/home.jsp"))) {
			webApp(r);
			return;
		}
		if (p.equals("/stub/push")) {
			boolean sent = push(r.get("userId"), new String(r.body, StandardCharsets.UTF_8));
			r.json(200, sent ? ok() : fail("user " + r.get("userId") + " has no push connection"));
			return;
		}
		ObjectNode reply;
		long delay;
		synchronized (this) {
			lastParams.put(p, new HashMap<String, String>(r.params));
			lastQueries.put(p, r.ex.getRequestURI().getRawQuery());
			reply = answer(r);
			delay = replyDelay;
		}
		if (delay > 0) {
			try {
				Thread.sleep(delay);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		if (reply == null) {
			r.json(404, fail("no such endpoint: " + p));
		} else if (reply.has("zip")) {
			r.send(200, "application/zip", reply.get("zip").binaryValue());
		} else if (reply.has("httpStatus")) {
			r.json(reply.remove("httpStatus").asInt(), reply);
		} else {
			r.json(200, reply);
		}
	}

	/** The JSON reply of an endpoint, or null for an unknown path. Runs under the server's lock. */
	private ObjectNode answer(Request r) throws IOException {
		String base = r.base();
		switch (r.path) {
		case "/helper/login/do":
			return login(r);
		case "/helper/password/verificationPasswordReset":
			return resetCode(r);
		case "/helper/password/passwordReset":
			return resetPassword(r);
		case "/helper/version/last":
			return version(r);
		case "/helper/exception/save":
			exceptionReports.add(record(r, userOf(r.get("token"))));
			log("exception report kept: " + r.get("type"));
			return ok();
		case "/helper/app/checkback": {
			ObjectNode c = clients.get(r.get("clientid"));
			if (c == null) {
				return fail("app " + r.get("clientid") + " is not registered");
			}
			ObjectNode res = ok();
			res.putObject("data").putObject("resObj").put("appLogo", c.path("appLogo").asText())
					.put("appName", c.path("appName").asText()).put("appBrief", c.path("appBrief").asText());
			return res;
		}
		case "/oauth/token": {
			ObjectNode c = clients.get(r.get("client_id"));
			if (c == null || !c.path("secret").asText().equals(r.get("client_secret"))) {
				ObjectNode res = Request.JSON.createObjectNode().put("error", "invalid_client");
				return res.put("error_description", "unknown client or wrong secret").put("httpStatus", 401);
			}
			String at = newToken();
			String user = userOf(r.get("token"));
			accessTokens.put(at, new String[] {c.path("clientId").asText(), user == null ? "" : user, String.valueOf(System.currentTimeMillis() + 3600 * 1000L)});
			return Request.JSON.createObjectNode().put("access_token", at).put("token_type", "bearer")
					.put("expires_in", 3600).put("scope", "user_info");
		}
		case "/helper/devToken/logout":
			sessions.remove(r.get("token"));
			return ok();
		default:
			break;
		}

		// everything below needs a live login token
		if (!SESSION_PATHS.contains(r.path)) {
			return null;
		}
		String user = userOf(r.get("token"));
		if (user == null) {
			ObjectNode res = fail("Your session has ended, please log in again.").put("force", 9);
			return r.path.equals("/helper/contacts/getCacheFile") ? res.put("httpStatus", 401) : res;
		}
		ObjectNode account = accounts.get(user);
		ObjectNode person = people.get(user);
		ObjectNode res = ok();
		switch (r.path) {
		case "/helper/user/getUserInfo":
			res.putObject("data").putArray("resObjs").addObject().put("gender", person.path("sex").asText())
					.put("telephoneNum", person.path("ipPhone").asText()).put("homePhone", person.path("homePhone").asText())
					.put("userName", person.path("name").asText()).put("position", person.path("job").asText())
					.put("mail", person.path("email").asText()).put("loginEmail", person.path("loginEmail").asText())
					.put("mobile", person.path("mobile").asText()).put("employeeType", account.path("employeeType").asText())
					.put("desc", person.path("desc").asText());
			return res;
		case "/helper/user/updateUserInfo": {
			if (r.get("userName").trim().isEmpty()) {
				return fail("The name must not be empty.");
			}
			int gender = r.getInt("gender", -1);
			if (gender != 0 && gender != 1) {
				return fail("Gender must be 0 or 1.");
			}
			// mobile and loginEmail identify the account (password reset): the app shows them read-only
			person.put("name", r.get("userName").trim()).put("sex", String.valueOf(gender)).put("job", r.get("position"))
					.put("homePhone", r.get("homePhone")).put("ipPhone", r.get("telephoneNum"))
					.put("email", r.get("mail")).put("desc", r.get("desc"));
			return res;
		}
		case "/helper/client/changePhoto": {
			byte[] photo = r.files.get("photo");
			if (photo == null || imageType(photo) == null) {
				return fail("No photo (JPEG or PNG) in the upload.");
			}
			photos.put(user, photo);
			return res;
		}
		case "/helper/client/updatePwd":
			if (!account.path("password").asText().equals(r.get("oldPassword"))) {
				return fail("The old password is wrong.");
			}
			if (r.get("newPassword").isEmpty()) {
				return fail("The new password must not be empty.");
			}
			account.put("password", r.get("newPassword"));
			return res;
		case "/helper/feedback/saveFeedback":
			if (r.get("content").trim().isEmpty()) {
				return fail("The feedback is empty.");
			}
			feedback.add(record(r, user));
			log("feedback kept from " + user + ": " + r.get("content"));
			return res;
		case "/helper/contacts/saveContactsCommonly":
		case "/helper/contacts/deleteContactsCommonly": {
			String id = r.get("userId");
			if (!people.containsKey(id)) {
				return fail("No such person: " + id);
			}
			if (!favourites.containsKey(user)) {
				favourites.put(user, new LinkedHashSet<String>());
			}
			if (r.path.startsWith("/helper/contacts/save")) {
				favourites.get(user).add(id);
			} else {
				favourites.get(user).remove(id);
			}
			return res;
		}
		case "/helper/contacts/getContactsCommonly": {
			ArrayNode list = res.putArray("data");
			for (String id : page(favourites(user), r)) {
				list.add(contact(people.get(id), base));
			}
			return res;
		}
		case "/helper/contacts/getCacheFile":
			return Request.JSON.createObjectNode().put("zip", contactZip(base));
		case "/helper/online/getOnlineUser": {
			ArrayNode list = res.putArray("data");
			for (String id : pushServer.onlineUsers()) {
				list.addObject().put("userId", id).put("online", "1");
			}
			return res;
		}
		case "/helper/appMgr/getAppBriefsV2": {
			ObjectNode obj = res.putObject("data").putObject("resObj");
			obj.putArray("basic");
			ArrayNode list = obj.putArray("integrate");
			for (ObjectNode a : apps.values()) {
				list.add(app(a, base));
			}
			return res;
		}
		case "/helper/appMgr/getAppDetail": {
			ObjectNode a = apps.get(r.get("appId"));
			if (a == null) {
				return fail("No such app: " + r.get("appId"));
			}
			res.putObject("data").set("resObj", app(a, base));
			return res;
		}
		case "/helper/appMgr/getAppComments": {
			if (!apps.containsKey(r.get("appId"))) {
				return fail("No such app: " + r.get("appId"));
			}
			ArrayNode list = res.putObject("data").putArray("resObjs");
			for (ObjectNode c : page(commentsOf(r.get("appId")), r)) {
				list.add(c.deepCopy().without("appId"));
			}
			return res;
		}
		case "/helper/appMgr/saveAppComment": {
			// the app URL-encodes the text itself before the query encoding: decode it once more
			String text = Request.decode(r.get("contents")).trim();
			if (!apps.containsKey(r.get("appId"))) {
				return fail("No such app: " + r.get("appId"));
			}
			if (text.isEmpty()) {
				return fail("The comment is empty.");
			}
			comments.add(Request.JSON.createObjectNode().put("appId", r.get("appId"))
					.put("userName", user + "@" + account.path("domain").asText())
					.put("contents", text).put("commentDate", System.currentTimeMillis()));
			return res;
		}
		case "/helper/oauth/me": {
			String[] at = accessTokens.get(r.get("access_token"));
			if (at == null || Long.parseLong(at[2]) < System.currentTimeMillis() || !(at[1].isEmpty() || at[1].equals(user))) {
				return fail("The access token is not valid.");
			}
			at[1] = user; // a token asked for before the login belongs to whoever uses it first
			res.putObject("data").putObject("resObj").put("id", user).put("name", person.path("name").asText())
					.put("domain", account.path("domain").asText()).put("email", person.path("email").asText());
			return res;
		}
		case "/out/interface/getAllServiceAddressList": {
			ArrayNode list = res.putArray("data");
			for (JsonNode s : config.path("serviceAddresses")) {
				list.add(((ObjectNode) s.deepCopy()).put("value", s.path("value").asText().replace("{base}", base)));
			}
			return res;
		}
		default:
			return null;
		}
	}

	private ObjectNode login(Request r) {
		String id = r.get("userId").trim();
		String domain = null;
		if (id.contains("@")) {
			domain = id.substring(id.indexOf('@') + 1);
			id = id.substring(0, id.indexOf('@'));
		}
		ObjectNode account = accounts.get(id);
		if (account == null || (domain != null && !domain.equals(account.path("domain").asText()))) {
			return fail("Unknown user: " + r.get("userId"));
		}
		String password;
		try {
			password = new String(Base64.getMimeDecoder().decode(r.get("password")), StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			password = "";
		}
		if (!password.endsWith(SALT) || !password.substring(0, password.length() - SALT.length()).equals(account.path("password").asText())) {
			return fail("Wrong password.");
		}
		String token = newToken();
		sessions.put(token, new String[] {id, String.valueOf(System.currentTimeMillis() + tokenLifetime)});
		ObjectNode person = people.get(id);
		ObjectNode res = ok().put("token", token);
		ObjectNode info = res.putObject("userInfo");
		info.put("id", id).put("name", person.path("name").asText()).put("domain", account.path("domain").asText())
				.put("photoURL", r.base() + "/photo/" + id).put("mobilePhone", person.path("mobile").asText())
				.put("ipPhone", person.path("ipPhone").asText()).put("homePhone", person.path("homePhone").asText())
				.put("email", person.path("email").asText()).put("job", person.path("job").asText())
				.put("dept", person.path("dept").asText()).put("domainType", account.path("domainType").asInt());
		info.putObject("param").put("minaServer", r.hostName()).put("minaPort", pushServer.port())
				.put("entName", directory.path("root").path("enName").asText());
		log("login: " + id + " token " + token);
		return res;
	}

	/**
	 * The account a reset request names: its id, id@domain, login mail or mobile number, whatever the
	 * resetType (the app sends type 2 for the second step even after a code was asked for by mail).
	 */
	private String resetAccount(Request r) {
		String key = r.get("userId").trim();
		for (ObjectNode a : accounts.values()) {
			String id = a.path("id").asText();
			ObjectNode p = people.get(id);
			if (key.equals(id) || key.equals(id + "@" + a.path("domain").asText())
					|| key.equalsIgnoreCase(p.path("loginEmail").asText()) || key.equals(p.path("mobile").asText())) {
				return id;
			}
		}
		return null;
	}

	private ObjectNode resetCode(Request r) {
		String id = resetAccount(r);
		if (id == null) {
			return fail("No account found for " + r.get("userId"));
		}
		String code = String.format("%06d", random.nextInt(1000000));
		resetCodes.put(id, new String[] {code, String.valueOf(System.currentTimeMillis() + RESET_CODE_LIFETIME)});
		lastResetCodes.put(id, code);
		boolean byMail = r.getInt("resetType", 0) == 1;
		String to = byMail ? people.get(id).path("loginEmail").asText() : people.get(id).path("mobile").asText();
		log("password reset code for " + id + ": " + code + " (sent to " + to + ")");
		return ok().put("msg", "A verification code was sent to " + to + ".");
	}

	private ObjectNode resetPassword(Request r) {
		String id = resetAccount(r);
		String[] code = id == null ? null : resetCodes.get(id);
		if (code == null || !code[0].equals(r.get("phoneUnique").trim()) || Long.parseLong(code[1]) < System.currentTimeMillis()) {
			return fail("The verification code is wrong or has expired.");
		}
		if (r.get("password").isEmpty()) {
			return fail("The new password must not be empty.");
		}
		resetCodes.remove(id);
		accounts.get(id).put("password", r.get("password"));
		log("password reset for " + id);
		return ok();
	}

	private ObjectNode version(Request r) {
		if (!isNewer(latestVersion, r.get("nowVersion"))) {
			return ok().put("version", "");
		}
		return ok().put("version", latestVersion).put("url", r.base() + "/files/update/officehelper_" + latestVersion + ".apk")
				.put("description", config.path("latestVersion").path("description").asText()).put("force", latestForce);
	}

	/** Whether dotted version a is later than b (numeric parts; a missing part counts as 0). */
	private static boolean isNewer(String a, String b) {
		String[] x = a.split("\\.");
		String[] y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			long p = i < x.length ? number(x[i]) : 0;
			long q = i < y.length ? number(y[i]) : 0;
			if (p != q) {
				return p > q;
			}
		}
		return false;
	}

	private static long number(String s) {
		String digits = s.replaceAll("\\D.*", "");
		return digits.isEmpty() ? 0 : Long.parseLong(digits);
	}

	// ------------------------------------------------------------------ files and pages

	private void serveFile(Request r) throws IOException {
		byte[] data = null;
		if (r.path.startsWith("/photo/")) {
			String id = r.path.substring("/photo/".length());
			synchronized (this) {
				data = photos.get(id);
				if (data == null && people.containsKey(id)) {
					data = fileBytes(people.get(id).path("photo").asText());
				}
			}
		} else if (r.path.startsWith("/files/update/officehelper_") && r.path.endsWith(".apk")) {
			data = fileBytes(config.path("latestVersion").path("file").asText());
		} else {
			data = fileBytes(r.path.substring("/files/".length()));
		}
		if (data == null) {
			r.send(404, "text/plain; charset=UTF-8", "not found".getBytes(StandardCharsets.UTF_8));
			return;
		}
		String type = imageType(data);
		if (type == null) {
			type = r.path.endsWith(".apk") ? "application/vnd.android.package-archive" : "application/octet-stream";
		}
		r.sendRanged(type, data);
	}

	/** A file under data/files, or null (also for a path that leaves that folder). */
	private byte[] fileBytes(String relative) throws IOException {
		File root = new File(dataDir, "files").getCanonicalFile();
		File f = new File(root, relative).getCanonicalFile();
		if (!f.getPath().startsWith(root.getPath() + File.separator) || !f.isFile()) {
			return null;
		}
		return Files.readAllBytes(f.toPath());
	}

	private static String imageType(byte[] d) {
		if (d.length > 3 && (d[0] & 0xff) == 0xff && (d[1] & 0xff) == 0xd8) {
			return "image/jpeg";
		}
		if (d.length > 8 && (d[0] & 0xff) == 0x89 && d[1] == 'P' && d[2] == 'N' && d[3] == 'G') {
			return "image/png";
		}
		return null;
	}

	/**
	 * A web app's pages: login.jsp defines login(user, password), which the app calls on it, and checks
	 * the account; a good one gets a cookie and goes on to home.jsp (a failed one is not sent again).
	 */
	private void webApp(Request r) throws IOException {
		String dir = r.path.substring(0, r.path.lastIndexOf('/') + 1);
		String title = "Web app";
		String body;
		synchronized (this) {
			for (ObjectNode a : apps.values()) {
				if (a.path("page").asText().startsWith(dir)) {
					title = a.path("name").asText();
				}
			}
			String cookie = r.ex.getRequestHeaders().getFirst("Cookie");
			String user = cookie == null ? null : webSessions.get(cookie.replaceAll(".*stubweb=([0-9a-f]+).*", "$1"));
			if (r.path.endsWith("/home.jsp")) {
				if (user == null) {
					r.ex.getResponseHeaders().set("Location", dir + "login.jsp");
					r.send(303, "text/plain; charset=UTF-8", new byte[0]);
					return;
				}
				body = "<p>Signed in as " + html(people.get(user).path("name").asText()) + ".</p>";
			} else {
				String id = r.get("user").replaceAll("@.*", "");
				if ("POST".equals(r.ex.getRequestMethod()) && accounts.containsKey(id)
						&& accounts.get(id).path("password").asText().equals(r.get("password"))) {
					String token = newToken();
					webSessions.put(token, id);
					r.ex.getResponseHeaders().set("Set-Cookie", "stubweb=" + token + "; Path=/webapp/");
					r.ex.getResponseHeaders().set("Location", dir + "home.jsp");
					r.send(303, "text/plain; charset=UTF-8", new byte[0]);
					return;
				}
				boolean failed = "POST".equals(r.ex.getRequestMethod());
				body = "<script>\nvar failed = " + failed + ";\nfunction login(user, password) {\n"
						+ "  if (failed) return;\n"
						+ "  var f = document.forms[0]; f.user.value = user; f.password.value = password; f.submit();\n}\n</script>\n"
						+ "<p>" + (failed ? "Wrong user name or password." : "Please sign in.") + "</p>\n"
						+ "<form method=\"post\"><input name=\"user\" placeholder=\"user@domain\">\n"
						+ "<input name=\"password\" type=\"password\">\n<button>Sign in</button></form>";
			}
		}
		String page = "<!DOCTYPE html>\n<html><head><meta charset=\"UTF-8\"><title>" + html(title) + "</title>\n"
				+ "<meta name=\"viewport\" content=\"width=device-width\"></head><body>\n<h3>" + html(title) + "</h3>\n"
				+ body + "\n</body></html>\n";
		r.send(200, "text/html; charset=UTF-8", page.getBytes(StandardCharsets.UTF_8));
	}

	private static String html(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	// ------------------------------------------------------------------ data helpers

	/** The contact zip: department.txt (root line first) and users.txt, 16 fields a person, in the app's format. */
	private byte[] contactZip(String base) throws IOException {
		StringBuilder depts = new StringBuilder();
		JsonNode root = directory.path("root");
		depts.append(';').append(clean(root.path("name").asText())).append(";;").append(clean(root.path("enName").asText())).append('\n');
		for (JsonNode d : directory.path("departments")) {
			depts.append(clean(d.path("id").asText())).append(';').append(clean(d.path("name").asText())).append(';')
					.append(clean(d.path("pId").asText())).append(';').append(clean(d.path("enName").asText())).append('\n');
		}
		StringBuilder users = new StringBuilder();
		for (ObjectNode p : people.values()) {
			String[] f = {p.path("id").asText(), p.path("name").asText(), base + "/photo/" + p.path("id").asText(),
					p.path("ipPhone").asText(), p.path("mobile").asText(), p.path("homePhone").asText(), p.path("email").asText(),
					p.path("job").asText(), p.path("dept").asText(), p.path("jobType").asText(), p.path("isAdmin").asText(), "0",
					p.path("enName").asText(), p.path("enJob").asText(), p.path("sex").asText(), p.path("loginEmail").asText()};
			for (int i = 0; i < f.length; i++) {
				users.append(i == 0 ? "" : ";").append(clean(f[i]));
			}
			users.append('\n');
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(out);
		zip.putNextEntry(new ZipEntry("department.txt"));
		zip.write(depts.toString().getBytes(StandardCharsets.UTF_8));
		zip.putNextEntry(new ZipEntry("users.txt"));
		zip.write(users.toString().getBytes(StandardCharsets.UTF_8));
		zip.close();
		return out.toByteArray();
	}

	private static String clean(String s) {
		return s.replaceAll("[;\r\n]", " ");
	}

	/** A person as the app's Contacts bean names the fields. */
	private ObjectNode contact(ObjectNode p, String base) {
		return Request.JSON.createObjectNode().put("id", p.path("id").asText()).put("name", p.path("name").asText())
				.put("enName", p.path("enName").asText()).put("photoUrl", base + "/photo/" + p.path("id").asText())
				.put("ipPhone", p.path("ipPhone").asText()).put("mobileNumber", p.path("mobile").asText())
				.put("homePhone", p.path("homePhone").asText()).put("email", p.path("email").asText())
				.put("job", p.path("job").asText()).put("enJob", p.path("enJob").asText()).put("dept", p.path("dept").asText())
				.put("type", "1").put("jobType", p.path("jobType").asText()).put("isAdmin", p.path("isAdmin").asText())
				.put("isDelete", 0).put("sex", p.path("sex").asText()).put("loginEmail", p.path("loginEmail").asText());
	}

	/** An app as the app's App bean reads it: absolute install URL, size of the install file. */
	private ObjectNode app(ObjectNode a, String base) throws IOException {
		ObjectNode out = a.deepCopy();
		out.remove("file");
		out.remove("page");
		String url;
		if (a.has("page")) {
			url = base + a.path("page").asText();
			out.put("webappInstallUrl", url);
		} else {
			byte[] file = fileBytes(a.path("file").asText());
			out.put("size", file == null ? 0 : file.length);
			url = base + "/files/" + a.path("file").asText();
		}
		return out.put("installUrl", url).put("androidInstallUrl", url);
	}

	private List<ObjectNode> commentsOf(String appId) {
		List<ObjectNode> out = new ArrayList<ObjectNode>();
		for (ObjectNode c : comments) {
			if (appId.equals(c.path("appId").asText())) {
				out.add(c);
			}
		}
		Collections.sort(out, new java.util.Comparator<ObjectNode>() {
			@Override
			public int compare(ObjectNode x, ObjectNode y) {
				return Long.compare(y.path("commentDate").asLong(), x.path("commentDate").asLong());
			}
		});
		return out;
	}

	/** The items from offsetId (an item offset), at most length (default 20). */
	private static <T> List<T> page(List<T> all, Request r) {
		int from = Math.max(0, r.getInt("offsetId", 0));
		int length = r.getInt("length", 20);
		if (length <= 0) {
			length = 20;
		}
		return from >= all.size() ? new ArrayList<T>() : all.subList(from, Math.min(all.size(), from + length));
	}

	private String userOf(String token) {
		String[] s = sessions.get(token);
		if (s == null) {
			return null;
		}
		if (Long.parseLong(s[1]) < System.currentTimeMillis()) {
			sessions.remove(token);
			return null;
		}
		return s[0];
	}

	private static Map<String, String> record(Request r, String user) {
		Map<String, String> m = new LinkedHashMap<String, String>(r.params);
		m.remove("token");
		m.put("userId", user == null ? "" : user);
		return m;
	}

	private static String newToken() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	private static ObjectNode ok() {
		return Request.JSON.createObjectNode().put("result", 0).put("msg", "");
	}

	private static ObjectNode fail(String msg) {
		return Request.JSON.createObjectNode().put("result", 1).put("msg", msg);
	}

	private JsonNode read(String name) throws IOException {
		return Request.JSON.readTree(new File(dataDir, name));
	}

	private static File dataDir() {
		String set = System.getProperty("stubs.data");
		if (set != null) {
			return new File(set);
		}
		File fromRoot = new File("stubs/data");
		return fromRoot.isDirectory() ? fromRoot : new File("data");
	}

	static void log(String line) {
		System.out.println("[stubs] " + line);
	}

	static ThreadFactory daemon(final String name) {
		return new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, name);
				t.setDaemon(true);
				return t;
			}
		};
	}
}
