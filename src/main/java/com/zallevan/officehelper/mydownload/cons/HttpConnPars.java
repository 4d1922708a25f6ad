package com.zallevan.officehelper.mydownload.cons;

/**
 * Names of the request headers the downloader sets.
 */
public enum HttpConnPars {
	REFERER("Referer");

	public final String content;

	HttpConnPars(String content) {
		this.content = content;
	}
}
