package com.zallevan.officehelper.server;

import org.apache.http.HttpHost;
import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.LayeredConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.protocol.HttpContext;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * 文件名：HttpsUtil.java 用途：不带token的下载（图片、文件）
 */
public class HttpsUtil {
	private static final int TIMEOUT = 30 * 1000;

	/**
	 * GET the url as it is and return the body; a non-2xx answer throws IOException.
	 */
	public static InputStream GET(String url) throws Exception {
		return HttpRequest.GET_WITHOUR_TOKEN(url, null);
	}

	/**
	 * https through the platform's TLS sockets and host name check. Android's own
	 * org.apache.http.conn.ssl classes hide the library's, whose TLS socket factory therefore cannot
	 * load (NoSuchFieldError), so the client must not use it.
	 */
	private static final LayeredConnectionSocketFactory TLS = new LayeredConnectionSocketFactory() {
		@Override
		public Socket createSocket(HttpContext context) {
			return new Socket();
		}

		@Override
		public Socket connectSocket(int timeout, Socket socket, HttpHost host, InetSocketAddress remote,
				InetSocketAddress local, HttpContext context) throws IOException {
			if (local != null) {
				socket.bind(local);
			}
			socket.connect(remote, timeout);
			return createLayeredSocket(socket, host.getHostName(), remote.getPort(), context);
		}

		@Override
		public Socket createLayeredSocket(Socket socket, String target, int port, HttpContext context)
				throws IOException {
			SSLSocket ssl = (SSLSocket) ((SSLSocketFactory) SSLSocketFactory.getDefault()).createSocket(socket,
					target, port, true);
			ssl.startHandshake();
			if (!HttpsURLConnection.getDefaultHostnameVerifier().verify(target, ssl.getSession())) {
				ssl.close();
				throw new SSLPeerUnverifiedException("host name does not match the certificate: " + target);
			}
			return ssl;
		}
	};

	/**
	 * A new client with the system's certificates and timeouts; it unpacks a compressed body.
	 */
	public static HttpClient getNewHttpClient() {
		RequestConfig config = RequestConfig.custom().setConnectTimeout(TIMEOUT)
				.setSocketTimeout(TIMEOUT).build();
		Registry<ConnectionSocketFactory> sockets = RegistryBuilder.<ConnectionSocketFactory> create()
				.register("http", PlainConnectionSocketFactory.getSocketFactory()).register("https", TLS).build();
		return HttpClientBuilder.create().setDefaultRequestConfig(config)
				.setConnectionManager(new PoolingHttpClientConnectionManager(sockets)).build();
	}
}
