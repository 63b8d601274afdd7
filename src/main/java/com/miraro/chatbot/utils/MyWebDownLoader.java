/*
 * Handles a web view's download request by handing the URL to the system in an ACTION_VIEW intent.
 */
package com.miraro.chatbot.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.DownloadListener;

/**
 * Hands a file that a web page links to over to the system (browser or download manager).
 */
public class MyWebDownLoader implements DownloadListener {
	private final Activity activity;

	public MyWebDownLoader(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Only the URL is used and the other arguments are ignored. If starting the activity throws,
	 * for example because no app handles the URI, the error is printed and swallowed.
	 */
	@Override
	public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
		try {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
