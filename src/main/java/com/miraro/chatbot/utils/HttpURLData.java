/*
 * Sends HTTP requests and reads their replies. Form and JSON POSTs open a connection and keep it
 * in the urlConnection field. The caller then finishes with getResponseData or sendLogRequest,
 * which read the status and disconnect. sendGetHttpRequest is static and opens, reads and closes
 * its own connection. Errors are printed rather than thrown, so callers see failure only as a null
 * or empty result.
 */
package com.miraro.chatbot.utils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONObject;

public class HttpURLData {
	/**
	 * Set by either POST method and consumed by getResponseData or sendLogRequest, which
	 * disconnect it and null it through close. Reading before any POST leaves it null, so the
	 * exception is caught and null comes back.
	 */
	private HttpURLConnection urlConnection;
	private String urlStr;

	public HttpURLData() {

	}

	/**
	 * Only the POST methods read urlStr. With the no-argument constructor it stays null, so new
	 * URL fails inside their try and the error is only printed.
	 */
	public HttpURLData(String urlStr) {
		this.urlStr = urlStr;
	}

	/**
	 * Reads the status code only to make the request complete; the body is ignored. The connection
	 * is closed in finally whether or not the send failed.
	 */
	public void sendLogRequest(Map<String, String> param) {
		try {
			sendPostHttpRequest(param);
			urlConnection.getResponseCode();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			this.close();
		}
	}

	private void close() {
		if (urlConnection != null) {
			try {
				urlConnection.disconnect();
				urlConnection = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Lines are joined with no separator, so a two-line body a and b comes back as ab. Any failure
	 * returns whatever was read so far, often the empty string.
	 */
	public static String sendGetHttpRequest(String url) {

		StringBuilder resultStr = new StringBuilder();
		BufferedReader reader = null;
		HttpURLConnection urlGetConnection = null;
		try {
			URL requestUrl = new URL(url);
			urlGetConnection = (HttpURLConnection) requestUrl.openConnection();

			urlGetConnection.setRequestMethod("GET");
			urlGetConnection.setDoOutput(false);
			urlGetConnection.setDoInput(true);
			
			// Both limits are 10000 ms, the same values the POST methods use.
			urlGetConnection.setConnectTimeout(10000);
			urlGetConnection.setReadTimeout(10000);
			
			urlGetConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			urlGetConnection.connect();

			reader = new BufferedReader(new InputStreamReader(urlGetConnection.getInputStream(), "UTF-8"));

			String tempStr = null;
			while (null != (tempStr = reader.readLine())) {
				resultStr.append(tempStr);
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (null != reader) {
					reader.close();
				}
				if (urlGetConnection != null) {
					urlGetConnection.disconnect();
					urlGetConnection = null;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return resultStr.toString();
	}

	public void sendPostHttpRequest(Map<String, String> param) {
		OutputStream out = null;
		try {
			URL url = new URL(urlStr);
			urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.setRequestMethod("POST");
			urlConnection.setReadTimeout(10000);
			urlConnection.setConnectTimeout(10000);
			StringBuilder reqStr =new StringBuilder() ;
			// A null map gives an empty body. Values are URL-encoded as UTF-8 and keys are
			// appended as given, so q=a b and x=null become q=a+b&x=, in the map's iteration
			// order.
			if (param != null) {
				for (Map.Entry<String, String> entry : param.entrySet()) {
					if (reqStr.length() > 0) {
						reqStr.append("&");
					}
					if (entry.getValue() != null) {
						reqStr.append(entry.getKey())
								.append("=")
								.append(URLEncoder.encode(entry.getValue(),
										"UTF-8"));
					} else {
						reqStr.append(entry.getKey()).append("=")
								.append(URLEncoder.encode("", "UTF-8"));
					}
				}
			}

			System.out.println("Elva sendPostHttpRequest:" + reqStr.toString());
			// Content-Length below is computed from this same array, so the header matches the
			// bytes written.
			byte[] postData = reqStr.toString().getBytes();
			// 设置Content-Type
			urlConnection.setRequestProperty("Connection", "keep-alive");
			urlConnection.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded");
			urlConnection.setRequestProperty("Content-Length",
					Integer.toString(postData.length));
			urlConnection
					.setRequestProperty("User-Agent",
							"Mozilla/5.0 (Windows NT 6.3; WOW64; rv:27.0) Gecko/20100101 Firefox/27.0");

			// Output must be enabled before getOutputStream is called, or that call throws.
			urlConnection.setDoOutput(true);
			urlConnection.setDoInput(true);
			out = urlConnection.getOutputStream();
			out.write(postData);
			// Only the request stream is closed in finally; urlConnection stays open so the caller
			// can read the status and reply from it.
			out.flush();
		} catch (Exception e) {
			System.out
					.println("Elva: sendPostHttpRequest response exception:"+ e.toString());
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Same flow as sendPostHttpRequest, but the body is the JSON object's text. A null sendBody
	 * throws inside the try and is only printed.
	 */
	public void sendPostHttpRequestJson(JSONObject sendBody) {
		OutputStream out = null;
		try {
			URL url = new URL(urlStr);
			urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.setRequestMethod("POST");
			urlConnection.setReadTimeout(10000);
			urlConnection.setConnectTimeout(10000);
			StringBuilder reqStr =new StringBuilder();
			reqStr.append(sendBody.toString());
			byte[] postData = reqStr.toString().getBytes();
			System.out.println("Elva sendPostHttpRequestJson req:"
					+ reqStr.toString());
			urlConnection.setRequestProperty("accept", "*/*");
			urlConnection.setRequestProperty("Connection", "keep-alive");
			urlConnection.setRequestProperty("Content-Type",
					"application/json");
			urlConnection.setRequestProperty("Content-Length",
					Integer.toString(postData.length));
			urlConnection
			.setRequestProperty("User-Agent",
					"Mozilla/5.0 (Windows NT 6.3; WOW64; rv:27.0) Gecko/20100101 Firefox/27.0");

			urlConnection.setDoOutput(true);
			urlConnection.setDoInput(true);
			out = urlConnection.getOutputStream();
			out.write(postData);
			out.flush();
		} catch (Exception e) {
			System.out
					.println("Elva: sendPostHttpRequestJson exception:" + e.toString());
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Must follow one of the POST methods on this instance. Only HTTP 200 yields a body, read in
	 * 1024-byte chunks and decoded with the platform charset. Any other code or any exception
	 * returns null. The connection is closed either way, so a second call also returns null.
	 */
	public String getResponseData() {
		try {
			int code = this.urlConnection.getResponseCode();
			if (code == HttpURLConnection.HTTP_OK) {
				InputStream inputStream = urlConnection.getInputStream();
				// 获取流的数据
				ByteArrayOutputStream swapStream = new ByteArrayOutputStream();
				byte[] buff = new byte[1024];
				int rc;
				while ((rc = inputStream.read(buff)) != -1) {
					swapStream.write(buff, 0, rc);
				}
				inputStream.close();
				swapStream.close();
				return new String(swapStream.toByteArray());
			} else {
				System.out.println("Elva: http url " + this.urlStr
						+ " response error:" + code);
			}

		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("Elva: get response exception:" + e.toString());
		} finally {
			this.close();
		}
		return null;
	}

}
