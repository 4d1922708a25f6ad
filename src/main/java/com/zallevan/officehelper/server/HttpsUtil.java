package com.zallevan.officehelper.server;

import org.apache.http.HttpHost;
import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.conn.socket.LayeredConnectionSocketFactory;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.protocol.HttpContext;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocket;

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
	 * A new client with the system's certificates and timeouts; it unpacks a compressed body.
	 * HTTPS goes through the platform's TLS socket factory and host name check: the library's own
	 * (SSLConnectionSocketFactory) needs hostname verifier classes that the Android platform
	 * replaces with older ones of the same name, and fails to load there.
	 */
	public static HttpClient getNewHttpClient() {
		RequestConfig config = RequestConfig.custom().setConnectTimeout(TIMEOUT)
				.setSocketTimeout(TIMEOUT).build();
		return HttpClientBuilder.create().setDefaultRequestConfig(config).setSSLSocketFactory(TLS).build();
	}

	private static final LayeredConnectionSocketFactory TLS = new LayeredConnectionSocketFactory() {
		@Override
		public Socket createSocket(HttpContext context) {
			return new Socket();
		}

		@Override
		public Socket connectSocket(int connectTimeout, Socket socket, HttpHost host, InetSocketAddress remote,
				InetSocketAddress local, HttpContext context) throws IOException {
			Socket plain = socket != null ? socket : createSocket(context);
			if (local != null) {
				plain.bind(local);
			}
			plain.connect(remote, connectTimeout);
			return createLayeredSocket(plain, host.getHostName(), remote.getPort(), context);
		}

		@Override
		public Socket createLayeredSocket(Socket socket, String target, int port, HttpContext context) throws IOException {
			SSLSocket tls = (SSLSocket) HttpsURLConnection.getDefaultSSLSocketFactory().createSocket(socket, target, port, true);
			tls.startHandshake();
			if (!HttpsURLConnection.getDefaultHostnameVerifier().verify(target, tls.getSession())) {
				tls.close();
				throw new SSLPeerUnverifiedException("host name does not match the certificate: " + target);
			}
			return tls;
		}
	};
}
