/*
 * Declares an asynchronous translation contract and its single HTTP implementation. Callers build
 * an Entry holding the text and target language, then pass it with a Listener to translate, and
 * later receive either a Result or an error callback. Factory.create always returns a
 * TranslateV2Impl bound to the given URL. That implementation answers at once when the source and
 * target languages match. Otherwise it posts a signed form on OkHttp's queue and parses the JSON
 * reply into a Result. Bad input, network failures and parse failures all reach onTranslateError,
 * when a listener is given, rather than throwing.
 */
package com.cyvalia.translate.impl;

import android.text.TextUtils;
import android.util.Log;

import com.cyvalia.translate.TranslateHelper;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

interface Translate {
	void translate(Entry entry, Listener listener);

	/**
	 * Callbacks for one translate call. For a request that reaches the network they run on an
	 * OkHttp callback thread. Input errors and the same-language shortcut call them on the
	 * caller's thread before translate returns.
	 */
	public static interface Listener {
		public void onTranslateComplete(Entry entry, Result result);
		public void onTranslateError(Entry entry);
	}

	/**
	 * 翻译信息实体封装
	 */
	public static class Entry {
		private final String srcLang;
		private final String dstLang;
		private final String message;
		/**
		 * Key built from message and dstLang only, so two entries that differ just in srcLang are
		 * equal and share a hash code.
		 */
		private final String hash;

		public Entry(String message,String srcLang, String dstLang) {
			this.message = message;
			this.srcLang = srcLang;
			this.dstLang = dstLang;
			this.hash = generateHash();
		}
		/**
		 * srcLang becomes the empty string, which translate passes as is to
		 * TranslateHelper.isSameLang.
		 */
		public Entry(String message, String dstLang) {
			this.message = message;
			this.srcLang = "";
			this.dstLang = dstLang;
			this.hash = generateHash();
		}
		public String getMessage() {
			return message;
		}

		/**
		 * Appends message and dstLang, each followed by a bar, leaving out null or empty parts.
		 * Message "hi" with target "fr" gives "hi|fr|", and a null message with target "fr" gives
		 * "|fr|".
		 */
		private String generateHash() {
			StringBuffer sb = new StringBuffer();
			if (!TextUtils.isEmpty(this.message)) {
				sb.append(this.message);
			}
			sb.append("|");
			if (!TextUtils.isEmpty(this.dstLang)) {
				sb.append(this.dstLang);
			}
			return sb.append("|").toString();
		}

		public int hashCode() {
			return this.hash.hashCode();
		}

		/**
		 * Equality follows the same key as hashCode, so equal entries always have equal hash
		 * codes, as HashMap and HashSet require.
		 */
		public boolean equals(Object obj) {
			if (obj == null) {
				return false;
			}
			if (!(obj instanceof Entry)) {
				return false;
			}
			Entry other = (Entry)obj;
			if (TextUtils.isEmpty(other.hash)) {
				return TextUtils.isEmpty(this.hash);
			}
			return other.hash.equals(this.hash);
		}
	}

	/**
	 * 翻译结果实体封装
	 */
	public static class Result {
		/**
		 * Set once in the constructor. On the same-language shortcut originalLang is the entry's
		 * srcLang; otherwise all three values come from the JSON reply.
		 */
		private String originalLang;
		private String targetLang;
		private String message;

		public Result(String originalLang, String targetLang, String message) {
			this.originalLang = originalLang;
			this.targetLang = targetLang;
			this.message = message;
		}

		public String getOriginalLang() {
			return originalLang;
		}

		public String getTargetLang() {
			return targetLang;
		}

		public String getMessage() {
			return message;
		}

		@Override
		public String toString() {
			return "Result{" +
					"originalLang='" + originalLang + '\'' +
					", targetLang='" + targetLang + '\'' +
					", message='" + message + '\'' +
					'}';
		}
	}

	/**
	 * 翻译实现对象的简单工厂类
	 */
	public static class Factory {
		/**
		 * url is the endpoint that every request from the returned object posts to.
		 */
		public static Translate create(String url) {
			return new TranslateV2Impl(url);
		}
	}


	/**
	 * 调用翻译webapi V2的实现对象(通过简单工厂类创建)
	 */
	static class TranslateV2Impl implements Translate {
		private static final String TAG = "TranslateV2Impl";
		/**
		 * 调试状态开关
		 */
		private static boolean DEBUG = true;
		/**
		 * Sent as form field ch and, together with SECRET, mixed into the signature; SECRET itself
		 * is never sent as a field.
		 */
		private static final String CH = "YOUR_CHANNEL_ID";
		private static final String SECRET = "YOUR_SECRET";
		private String url;
		private OkHttpClient client;

		TranslateV2Impl(String url) {
			this.url = url;
			// One client per instance, reused for every request. Connecting and writing may each
			// take 10 seconds, and reading the reply 20.
			this.client = new OkHttpClient.Builder().connectTimeout(10L, TimeUnit.SECONDS)
					.writeTimeout(10L, TimeUnit.SECONDS)
					.readTimeout(20L, TimeUnit.SECONDS).build();
		}

		@Override
		public void translate(final Entry entry, final Listener listener) {
			try {

				if (entry == null || TextUtils.isEmpty(entry.message) || TextUtils.isEmpty(entry.dstLang))
				{
					// Thrown here so the catch below logs it and reports onTranslateError instead
					// of letting it reach the caller.
					throw new IllegalArgumentException("Translate message is null!!");
				}

				//源语言与目标语言相同时直接返回原文
				if (TranslateHelper.isSameLang(entry.srcLang,entry.dstLang)){
					if (listener != null) {
						listener.onTranslateComplete(entry, new Result(entry.srcLang, entry.dstLang, entry.message));
					}
					return;
				}

				// Always sent as auto, whatever srcLang the entry holds.
				String sf = "auto";
				// Milliseconds since the epoch as decimal text. The same string goes into the
				// signature and into field t, so both must use this one value.
				String timestamp = Long.toString(System.currentTimeMillis());
				String sig = signature(entry,CH, timestamp, SECRET);

				FormBody.Builder formBuilder = new FormBody.Builder();
				formBuilder.add("ch",CH);
				formBuilder.add("sc",entry.message);
				formBuilder.add("sf", sf);
				formBuilder.add("sig", sig);
				formBuilder.add("t", timestamp);
				formBuilder.add("tf",entry.dstLang);

				FormBody body = formBuilder.build();
				Request request = new Request.Builder()
						.url(url)
						.post(body)
						.build();

				Call call = client.newCall(request);
				// enqueue returns at once, and exactly one of the two callbacks below runs later
				// on an OkHttp worker thread.
				call.enqueue(new Callback() {
					@Override
					public void onFailure(Call call, IOException e) {
					    if (listener != null) {
                            listener.onTranslateError(entry);
                        }
					}

					@Override
					public void onResponse(Call call, Response response) {
						// A non-2xx status, an unreadable body or a missing JSON key all yield
						// null here and end as an error; an empty translateMsg is treated the same
						// way.
						Result result = parseResult(response);
						if (result == null || TextUtils.isEmpty(result.getMessage())) {
                            if (listener != null) {
                                listener.onTranslateError(entry);
                            }
                            return;
                        }

						//返回结果;
                        if (listener != null) {
                            listener.onTranslateComplete(entry, result);
                        }
					}
				});

			} catch (Exception e) {
				Log.e(TAG, "Exception:", e);

				if (listener != null) {
					listener.onTranslateError(entry);
				}
			}
		}

		/**
		 * get sig need param
		 */
		private String signature(Entry entry, String channel, String timestamp, String secret) {
			// translate checks entry for null first, so this branch is not reached from there.
			if (entry == null) {
				return "";
			}

			// MD5 of message, dstLang, channel, timestamp and secret joined in that order with no
			// separators; changing the order changes every signature.
			return TranslateHelper.MD5.getMD5Str(entry.message + entry.dstLang + channel + timestamp + secret);
		}


		private Result parseResult(Response response) {
			try {
				// Failed responses are closed here because their body is never read.
				if (response == null || !response.isSuccessful()) {
					if (response != null) {
						response.close();
					}
					return null;
				}

				// string() reads the whole body and closes it, so this path needs no further
				// closing.
				String resBody = response.body().string();
				if (DEBUG)
				{
					Log.d(TAG, "body:" + resBody);
				}

				JSONObject jsonObject = new JSONObject(resBody);

				// getString throws when a key is missing, and the catch below turns that into a
				// null result.
				String originalLang = jsonObject.getString("originalLang");
				String targetLang = jsonObject.getString("targetLang");
				String translateMsg = jsonObject.getString("translateMsg");

				Result result = new Result(originalLang, targetLang, translateMsg);
                if (DEBUG)
                {
                    Log.d(TAG, "result:" + result);
                }
                return result;
			}
			catch (Exception e)
			{
				Log.e(TAG, "Exception:", e);
			}

			return null;
		}
	}
}
