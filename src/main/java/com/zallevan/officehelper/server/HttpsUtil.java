package com.zallevan.officehelper.server;

import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.impl.client.HttpClientBuilder;

import java.io.InputStream;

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
	 */
	public static HttpClient getNewHttpClient() {
		RequestConfig config = RequestConfig.custom().setConnectTimeout(TIMEOUT)
				.setSocketTimeout(TIMEOUT).build();
		return HttpClientBuilder.create().setDefaultRequestConfig(config).build();
	}
}
