package com.zallevan.officehelper.server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.graphics.Bitmap;

import com.sun.net.httpserver.HttpServer;
import com.zallevan.officehelper.constants.PrefName;
import com.zallevan.officehelper.protocol.send.GetAuthorToken;
import com.zallevan.officehelper.protocol.send.GetCommenContacts;
import com.zallevan.officehelper.protocol.send.UploadPhoto;
import com.zallevan.officehelper.protocol.send.UserLogin;
import com.zallevan.officehelper.util.FileUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * HttpRequest's wire rules against a local HTTP server.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpRequestTest {
	private static final String TOKEN = "tok en&1";

	private HttpServer server;
	private String base;
	// last request
	private String method;
	private String rawQuery;
	private String contentType;
	private byte[] body;
	// next answer
	private int status = 200;
	private byte[] answer = "{\"result\":0,\"msg\":\"好\"}".getBytes(StandardCharsets.UTF_8);

	@Before
	public void setUp() throws IOException {
		RuntimeEnvironment.getApplication().getSharedPreferences(PrefName.MY_PREF, Context.MODE_PRIVATE)
				.edit().putString(PrefName.PREF_TOKEN, TOKEN).commit();
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			method = exchange.getRequestMethod();
			rawQuery = exchange.getRequestURI().getRawQuery();
			contentType = exchange.getRequestHeaders().getFirst("Content-Type");
			body = readAll(exchange.getRequestBody());
			exchange.sendResponseHeaders(status, answer.length);
			exchange.getResponseBody().write(answer);
			exchange.close();
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	@Test
	public void getSendsBeanAsEncodedQueryWithToken() throws Exception {
		GetAuthorToken bean = new GetAuthorToken();
		bean.setClient_id("a b/ü");
		String reply = HttpRequest.InputStreamTOString(HttpRequest.GET(base + "/oauth/token", bean));

		assertEquals("GET", method);
		assertEquals("client_id=a+b%2F%C3%BC&token=tok+en%261", rawQuery);
		assertEquals("{\"result\":0,\"msg\":\"好\"}", reply);

		// a url that already holds a query is continued with &; int properties are sent too
		GetCommenContacts page = new GetCommenContacts();
		page.setLength(20);
		read(HttpRequest.GET(base + "/logout?token=x", page));
		assertTrue(rawQuery, rawQuery.startsWith("token=x&"));
		List<String> params = decode(rawQuery.substring("token=x&".length()));
		assertEquals(3, params.size());
		assertTrue(params.contains("offsetId=0"));
		assertTrue(params.contains("length=20"));
		assertTrue(params.contains("token=" + TOKEN));

		read(HttpRequest.GET_WITHOUR_TOKEN(base + "/online", null));
		assertNull(rawQuery);
	}

	@Test
	public void postSendsBeanAsJsonBody() throws Exception {
		UserLogin login = new UserLogin();
		login.setUserId("u1");
		login.setPassword("密码");
		read(HttpRequest.POST(base + "/helper/user/getUserInfo", login));

		assertEquals("POST", method);
		assertEquals("application/json; charset=UTF-8", contentType);
		assertEquals("token=tok+en%261", rawQuery);
		JSONObject json = new JSONObject(new String(body, "UTF-8"));
		assertEquals("u1", json.getString("userId"));
		assertEquals("密码", json.getString("password"));

		read(HttpRequest.POSTNOTOKEN(base + "/helper/login/do", login));
		assertNull(rawQuery);
		assertEquals("u1", new JSONObject(new String(body, "UTF-8")).getString("userId"));
	}

	@Test
	public void uploadSendsMultipartWithTokenAndFileParts() throws Exception {
		UploadPhoto photo = new UploadPhoto();
		photo.setToken("own");
		photo.setPhoto(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
		read(HttpRequest.uploadFile(base + "/helper/client/changePhoto", photo));

		assertEquals("POST", method);
		assertTrue(contentType, contentType.startsWith("multipart/form-data; boundary="));
		String boundary = contentType.substring(contentType.indexOf('=') + 1);
		String text = new String(body, "ISO-8859-1");
		assertTrue(text.endsWith("--" + boundary + "--\r\n"));
		// the bean's own token is the only token part
		assertEquals(1, text.split("name=\"token\"", -1).length - 1);
		assertTrue(text.contains("name=\"token\"\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\nown\r\n"));
		assertTrue(text.contains("name=\"photo\"; filename=\"photo.jpg\"\r\nContent-Type: image/jpeg\r\n\r\n"));

		// a bean without token gets the stored one; a File property is sent as it is
		File wav = File.createTempFile("voice", ".wav");
		FileOutputStream out = new FileOutputStream(wav);
		out.write(new byte[] { 'R', 'I', 'F', 'F', 0, 1 });
		out.close();
		VoiceSend voice = new VoiceSend();
		voice.setVoice(wav);
		read(HttpRequest.postWavFile(base + "/voice", voice));
		text = new String(body, "ISO-8859-1");
		assertTrue(text.contains("name=\"token\"\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n"
				+ new String(TOKEN.getBytes("UTF-8"), "ISO-8859-1") + "\r\n"));
		assertTrue(text.contains("name=\"voice\"; filename=\"" + wav.getName()
				+ "\"\r\nContent-Type: audio/x-wav\r\n\r\nRIFF\u0000\u0001\r\n"));
		wav.delete();
	}

	@Test
	public void downFileSavesBodyInCacheFolder() throws Exception {
		answer = new byte[] { 'P', 'K', 3, 4, 0, -1 };
		String path = HttpRequest.downFile(base + "/helper/contacts/getCacheFile?token=x&lang=en");

		assertEquals("token=x&lang=en", rawQuery);
		File file = new File(path);
		assertEquals(new File(FileUtil.getCacheFilePath()).getCanonicalFile(),
				file.getParentFile().getCanonicalFile());
		assertArrayEquals(answer, Files.readAllBytes(file.toPath()));
	}

	@Test
	public void errorAnswerAndMissingStreamThrow() throws Exception {
		status = 500;
		try {
			HttpRequest.GET(base + "/helper/version/last", null);
			fail("a 500 answer must throw");
		} catch (IOException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("500"));
		}
		try {
			HttpRequest.InputStreamTOString(null);
			fail("a null stream must throw");
		} catch (IOException e) {
			assertFalse(e.getMessage().isEmpty());
		}
	}

	public static class VoiceSend {
		private File voice;

		public File getVoice() {
			return voice;
		}

		public void setVoice(File voice) {
			this.voice = voice;
		}
	}

	private static void read(InputStream in) throws IOException {
		HttpRequest.InputStreamTOString(in);
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		return out.toByteArray();
	}

	private static List<String> decode(String query) throws IOException {
		List<String> params = new ArrayList<String>();
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			params.add(URLDecoder.decode(pair.substring(0, eq), "UTF-8") + "="
					+ URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		return params;
	}
}
