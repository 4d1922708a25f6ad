/*
 * Sends the app's HTTP requests with HttpURLConnection and hands back the open response stream.
 * The public entry points differ only in method, body format, whether the stored token is added,
 * and read timeout; each builds its URL or body, opens a connection through open and finishes in
 * send, which checks the status. properties turns any bean into an ordered name-to-value map with
 * Jackson's own introspection, so query parameters and multipart parts carry the same names as the
 * JSON the shared ObjectMapper writes. The caller owns the returned stream and must close it, as
 * InputStreamTOString does.
 */
package com.zallevan.officehelper.server;

import android.graphics.Bitmap;

import com.fasterxml.jackson.databind.BeanDescription;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.introspect.AnnotatedMember;
import com.fasterxml.jackson.databind.introspect.BeanPropertyDefinition;
import com.zallevan.officehelper.constants.ClientConfig;
import com.zallevan.officehelper.constants.PrefName;
import com.zallevan.officehelper.util.FileUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * 文件名：HttpRequest.java 用途：http请求
 * GET sends the bean's properties (Jackson names, nulls left out) as URL-encoded query parameters,
 * POST sends the bean as a JSON body, the file methods send multipart/form-data. The token goes
 * in the query parameter "token" (a text part for multipart). A non-2xx answer throws IOException.
 */
public class HttpRequest {
	/**
	 * Timeouts in milliseconds: 15 s to connect, 30 s to read for normal calls, 120 s to read for
	 * long POSTs and for every multipart upload.
	 */
	private static final int CONNECT_TIMEOUT = 15 * 1000;
	private static final int READ_TIMEOUT = 30 * 1000;
	private static final int LONG_READ_TIMEOUT = 120 * 1000;
	/**
	 * Used both to URL-encode query parameters and to turn multipart text and the response body
	 * into bytes or text.
	 */
	private static final String CHARSET = "UTF-8";

	/**
	 * One shared ObjectMapper for JSON bodies and for property introspection, so both use the same
	 * property names; ObjectMapper can be shared across threads once configured.
	 */
	private static final ObjectMapper MAPPER = new ObjectMapper();

	/**
	 * GET with the bean's properties as the query, plus the stored token.
	 */
	public static InputStream GET(String url, Object param) throws IOException {
		return get(url, param, true);
	}

	/**
	 * Same as GET but without the token parameter; a null param sends the bare URL.
	 */
	public static InputStream GET_WITHOUR_TOKEN(String url, Object param) throws IOException {
		return get(url, param, false);
	}

	/**
	 * JSON POST with the stored token in the query and a 30 s read timeout.
	 */
	public static InputStream POST(String url, Object param) throws IOException {
		return postJson(url, param, true, READ_TIMEOUT);
	}

	/**
	 * JSON POST without any token in the query.
	 */
	public static InputStream POSTNOTOKEN(String url, Object param) throws IOException {
		return postJson(url, param, false, READ_TIMEOUT);
	}

	/**
	 * JSON POST with the token and a 120 s read timeout for slow server work.
	 */
	public static InputStream postLongTimeOut(String url, Object param) throws IOException {
		return postJson(url, param, true, LONG_READ_TIMEOUT);
	}

	/**
	 * 上传头像（UploadPhoto：photo 为JPEG文件部分）
	 */
	public static InputStream uploadFile(String url, Object param) throws IOException {
		// Identical to postImage and postWavFile; all three delegate to postMultipart.
		return postMultipart(url, param);
	}

	/**
	 * 上传图片：File 属性为文件部分
	 */
	public static InputStream postImage(String url, Object param) throws IOException {
		return postMultipart(url, param);
	}

	/**
	 * 上传语音：File 属性为文件部分
	 */
	public static InputStream postWavFile(String url, Object param) throws IOException {
		return postMultipart(url, param);
	}

	/**
	 * 下载文件到缓存目录（url 已带所需参数），返回文件路径
	 */
	public static String downFile(String url) throws IOException {
		// No token is added, and the status is checked before anything is written to disk, so a
		// non-2xx answer throws before a file is created.
		InputStream in = send(open(url, READ_TIMEOUT));
		String name = new URL(url).getPath();
		name = name.substring(name.lastIndexOf('/') + 1);
		// A path ending in "/" or an empty path leaves no name, so a fixed fallback name is used.
		if (name.length() == 0) {
			name = "download";
		}
		File dir = new File(FileUtil.getCacheFilePath());
		// Creates the cache folder when missing; an existing folder is left as it is.
		dir.mkdirs();
		File file = new File(dir, name);
		FileUtil.saveStream(in, file);
		return file.getPath();
	}

	/**
	 * 读取整个流（UTF-8）并关闭它
	 */
	public static String InputStreamTOString(InputStream in) throws IOException {
		// A null stream fails as an IOException, the same type as network errors, so callers need
		// only one catch.
		if (in == null) {
			throw new IOException("no response stream");
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			// The stream is closed in finally even when copying fails; the bytes are decoded only
			// after the whole body is read, so a multi-byte UTF-8 character split across reads
			// stays intact.
			FileUtil.copyStream(in, out);
		} finally {
			in.close();
		}
		return new String(out.toByteArray(), CHARSET);
	}

	/**
	 * Builds name=value pairs in property order; e.g. properties id=5 and name="a b" with token t
	 * give "id=5&name=a+b&token=t". String.valueOf turns numbers and booleans into text.
	 */
	private static InputStream get(String url, Object param, boolean withToken) throws IOException {
		StringBuilder query = new StringBuilder();
		for (Map.Entry<String, Object> entry : properties(param).entrySet()) {
			appendParam(query, entry.getKey(), String.valueOf(entry.getValue()));
		}
		// The token goes last, after the bean's properties.
		if (withToken) {
			appendParam(query, "token", PrefName.getToken());
		}
		// No request method is set, so HttpURLConnection uses its default, GET.
		return send(open(withQuery(url, query), READ_TIMEOUT));
	}

	private static InputStream postJson(String url, Object param, boolean withToken, int readTimeout)
			throws IOException {
		// For POST the query holds only the token; the bean goes in the body.
		StringBuilder query = new StringBuilder();
		if (withToken) {
			appendParam(query, "token", PrefName.getToken());
		}
		// openConnection does not connect yet, so the method and headers below can still be set.
		HttpURLConnection conn = open(withQuery(url, query), readTimeout);
		// Serialized up front so the exact length is known for setFixedLengthStreamingMode, which
		// must be called before getOutputStream and lets the body stream without extra buffering.
		byte[] body = MAPPER.writeValueAsBytes(param);
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
		conn.setFixedLengthStreamingMode(body.length);
		OutputStream out = conn.getOutputStream();
		try {
			out.write(body);
		} finally {
			// Closing the output finishes the request body; send then reads the response.
			out.close();
		}
		return send(conn);
	}

	/**
	 * Each non-null property is one part: a Bitmap as a JPEG file part, a File as a file part,
	 * anything else as a text part. A text part "token" is added when the bean has none.
	 */
	private static InputStream postMultipart(String url, Object param) throws IOException {
		// The random UUID without dashes gives a boundary of "----" plus 32 hex digits, which is
		// unlikely to occur inside any part.
		String boundary = "----" + UUID.randomUUID().toString().replace("-", "");
		// The whole body, files included, is built in memory first so its size is known for
		// fixed-length streaming; a large file costs that much heap.
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		Map<String, Object> parts = properties(param);
		// Because properties drops nulls, a bean whose token is null also gets the stored token
		// here, while a non-null token property is sent as its own part instead; the added part
		// comes first.
		if (!parts.containsKey("token")) {
			writeText(body, boundary, "token", PrefName.getToken());
		}
		for (Map.Entry<String, Object> entry : parts.entrySet()) {
			String name = entry.getKey();
			Object value = entry.getValue();
			// Bitmaps are compressed to JPEG with ClientConfig.IMAGE_COMPRESS_RATE as the quality
			// and are named after the property, e.g. photo becomes photo.jpg.
			if (value instanceof Bitmap) {
				ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
				((Bitmap) value).compress(Bitmap.CompressFormat.JPEG, ClientConfig.IMAGE_COMPRESS_RATE, jpeg);
				writeFileHeader(body, boundary, name, name + ".jpg", "image/jpeg");
				jpeg.writeTo(body);
				// Each part's data must end with CRLF before the next boundary line.
				body.write("\r\n".getBytes(CHARSET));
			} else if (value instanceof File) {
				File file = (File) value;
				// The content type is guessed from the file extension; an unknown extension falls
				// back to application/octet-stream.
				String type = URLConnection.guessContentTypeFromName(file.getName());
				writeFileHeader(body, boundary, name, file.getName(),
						type == null ? "application/octet-stream" : type);
				InputStream in = new FileInputStream(file);
				try {
					FileUtil.copyStream(in, body);
				} finally {
					in.close();
				}
				body.write("\r\n".getBytes(CHARSET));
			} else {
				// Any other value is sent as text via String.valueOf, e.g. an int 1 becomes "1".
				writeText(body, boundary, name, String.valueOf(value));
			}
		}
		// The closing boundary has two trailing dashes; without it the server cannot tell that the
		// body has ended.
		body.write(("--" + boundary + "--\r\n").getBytes(CHARSET));

		// Multipart uploads always use the long read timeout and carry the token as a part, not in
		// the query.
		HttpURLConnection conn = open(url, LONG_READ_TIMEOUT);
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		conn.setFixedLengthStreamingMode(body.size());
		OutputStream out = conn.getOutputStream();
		try {
			body.writeTo(out);
		} finally {
			out.close();
		}
		return send(conn);
	}

	/**
	 * Writes one text part: the boundary line, Content-Disposition with the name, a UTF-8
	 * text/plain type, a blank line, the value and CRLF; name and value are written unescaped.
	 */
	private static void writeText(ByteArrayOutputStream body, String boundary, String name, String value)
			throws IOException {
		body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + name
				+ "\"\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n" + value + "\r\n").getBytes(CHARSET));
	}

	/**
	 * Writes only the headers of a file part; the caller appends the data and the ending CRLF.
	 */
	private static void writeFileHeader(ByteArrayOutputStream body, String boundary, String name,
			String fileName, String type) throws IOException {
		body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + name
				+ "\"; filename=\"" + fileName + "\"\r\nContent-Type: " + type + "\r\n\r\n").getBytes(CHARSET));
	}

	/**
	 * The bean's non-null properties under their Jackson names, in Jackson's order.
	 */
	private static Map<String, Object> properties(Object param) {
		// LinkedHashMap keeps Jackson's property order, so query parameters and parts come out in
		// the same order as the JSON fields.
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		// A null bean gives an empty map, so GET sends only the token and multipart sends only the
		// token part.
		if (param == null) {
			return map;
		}
		// Uses Jackson's serialization introspection so names follow the same rules as the JSON
		// body, e.g. a getter getClient_id gives the name client_id.
		BeanDescription bean = MAPPER.getSerializationConfig().introspect(MAPPER.constructType(param.getClass()));
		for (BeanPropertyDefinition property : bean.findProperties()) {
			AnnotatedMember accessor = property.getAccessor();
			// A property with no getter or readable field, such as one with only a setter, cannot
			// be read and is skipped.
			if (accessor == null) {
				continue;
			}
			// Allows reading private fields and non-public getters through reflection.
			accessor.fixAccess(true);
			Object value = accessor.getValue(param);
			// Null values are left out entirely rather than sent as empty text or "null".
			if (value != null) {
				map.put(property.getName(), value);
			}
		}
		return map;
	}

	private static void appendParam(StringBuilder query, String name, String value) throws IOException {
		// Adds the separator only between pairs, so the first pair has no leading '&'.
		if (query.length() > 0) {
			query.append('&');
		}
		// Both name and value are encoded as form data: a space becomes '+' and '&' becomes %26.
		query.append(URLEncoder.encode(name, CHARSET)).append('=').append(URLEncoder.encode(value, CHARSET));
	}

	private static String withQuery(String url, CharSequence query) {
		if (query.length() == 0) {
			return url;
		}
		if (url.indexOf('?') < 0) {
			return url + "?" + query;
		}
		if (url.endsWith("?") || url.endsWith("&")) {
			return url + query;
		}
		return url + "&" + query;
	}

	private static HttpURLConnection open(String url, int readTimeout) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(CONNECT_TIMEOUT);
		conn.setReadTimeout(readTimeout);
		// Disables caching so every call reaches the server.
		conn.setUseCaches(false);
		return conn;
	}

	/**
	 * 发送请求并返回响应体，非2xx时抛出IOException
	 */
	private static InputStream send(HttpURLConnection conn) throws IOException {
		// getResponseCode sends the request and reads the status; a network failure raises
		// IOException here.
		int code = conn.getResponseCode();
		// Accepts only 200 to 299; e.g. a 404 disconnects and throws IOException "HTTP 404", and a
		// 3xx that HttpURLConnection does not follow fails the same way.
		if (code < 200 || code >= 300) {
			conn.disconnect();
			throw new IOException("HTTP " + code);
		}
		// The caller owns this stream and must close it; InputStreamTOString does so.
		return conn.getInputStream();
	}
}
