/*
 * Checks a remote service for the current skin and fetches it. SkinV1Impl queries the configured
 * URL with appId and userId on an AsyncTask pool thread, reads a JSON envelope whose code must be
 * 1, turns its data object into a SkinInfo, and compares that with the saved skin through
 * SkinHelper.checkSkin. When they differ, it downloads the package to the MD5-named file and saves
 * the info only after the file verifies. It then reports through Listener.onResult, on that same
 * background thread, whether an update was needed.
 */
package com.dalrolio.ecg.chatui.skin;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.dalrolio.ecg.chatui.utils.HttpClientUtil;

import java.io.File;
import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.internal.Util;

import okio.Buffer;
import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

import org.json.JSONObject;

import skin.support.utils.SkinFileUtils;

@Deprecated
public interface SkinInterface {

    void checkUpdate(Context context, String appId, String userId, Listener listener);

    /**
     * The only implementation handed out is SkinV1Impl, bound to the given base URL.
     */
    class Factory {
        public static SkinInterface create(String url) {
            return new SkinV1Impl(url);
        }
    }

    interface Listener {
        void onResult(boolean needUpdate);
    }

    class SkinV1Impl implements SkinInterface {

        private static final String TAG = "SkinV1Impl";

        private String url;


        SkinV1Impl(String url) {
            this.url = url;
        }

        @Override
        public void checkUpdate(final Context context, final String appId, final String userId,
                                final Listener listener) {
            checkUpdateOnBackgroundThread(context, appId, userId, listener);
        }

        private static final int RESULT_OK = 1;
        private static final String CODE = "code";
        private static final String MESSAGE = "message";
        private static final String DATA = "data";

        private void checkUpdateOnBackgroundThread(final Context context, final String appId, final String userId,
                                                   final Listener listener) {
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    checkUpdateInner(context, appId, userId, listener);
                }
            });
        }

        /**
         * A failed lookup arrives as a null SkinInfo, which never matches the saved skin, so
         * update is true. downloadSkin then throws IllegalArgumentException, which its IOException
         * handler does not catch; the exception is logged here and the listener is not called.
         * IOExceptions inside downloadSkin are handled there, so in that case the listener still
         * hears true.
         */
        public void checkUpdateInner(final Context context, String appId, String userId,
                                     final Listener listener) {
            try {
                SkinInfo skinInfo = querySkinInfo(appId, userId);
                boolean update = !SkinHelper.checkSkin(context, skinInfo);
                if (update) {
                    downloadSkin(context, skinInfo);
                }

                if (listener != null) {
                    listener.onResult(update);
                }

            } catch (Exception e) {
                Log.e(TAG, "checkUpdate", e);
            }
        }

        private SkinInfo querySkinInfo(String appId, String userId) {
            try {
                // Missing ids become an exception that is caught below, so this returns null
                // rather than throwing.
                if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(userId)) {
                    throw new IllegalArgumentException("AppId or UserId is null!");
                }
                HttpUrl.Builder urlBuilder = HttpUrl.parse(url).newBuilder();
                urlBuilder.addQueryParameter("appId", appId);
                urlBuilder.addQueryParameter("userId", userId);
                Request request = new Request.Builder()
                        .get()
                        .url(urlBuilder.build()).build();

                Response response = HttpClientUtil.getInstance().getOkHttpClient().newCall(request).execute();
                JSONObject dataObj = parseResult(response);
                return parseSkinInfo(dataObj);
            } catch (Exception e) {
                Log.e(TAG, "querySkinInfoInner", e);
                return null;
            }
        }

        /**
         * Returns the data object only for a successful HTTP response whose JSON code equals
         * RESULT_OK. An empty body, another code or a failed response gives null, while malformed
         * JSON or a missing code or data key throws.
         */
        private JSONObject parseResult(Response response) throws Exception {
            if (response != null && response.isSuccessful() && response.body() != null) {
                String result = response.body().string();
                Log.d(TAG, "result:" + result);
                if (TextUtils.isEmpty(result)) {
                    return null;
                }
                JSONObject bodyObj = new JSONObject(result);
                if (bodyObj.getInt(CODE) != RESULT_OK) {
                    Log.d(TAG, "body is null or err:" + bodyObj.getString(MESSAGE));
                    return null;
                }
                return bodyObj.getJSONObject(DATA);
            } else {
                Log.d(TAG, "Response is null!!!");
                return null;
            }
        }

        /**
         * Each key is copied only when present; an absent key leaves that field as SkinInfo's
         * constructor set it.
         */
        private SkinInfo parseSkinInfo(JSONObject dataObj) throws Exception {
            if (dataObj == null) {
                return null;
            }
            SkinInfo skinInfo = new SkinInfo();
            if (dataObj.has("uiVersion")) {
                skinInfo.setUiVersion(dataObj.getString("uiVersion"));
            }
            if (dataObj.has("url")) {
                skinInfo.setUrl(dataObj.getString("url"));
            }
            if (dataObj.has("md5")) {
                skinInfo.setMd5(dataObj.getString("md5"));
            }
            return skinInfo;
        }

        private void downloadSkin(Context context, SkinInfo skinInfo) {
            BufferedSink sink = null;
            BufferedSource source = null;
            try {
                if (skinInfo == null) {
                    throw new IllegalArgumentException("SkinInfo is null!");
                }

                String skinDir = SkinFileUtils.getSkinDir(context);
                if (TextUtils.isEmpty(skinDir)) {
                    throw new IllegalArgumentException("Create skin dir error!");
                }

                // The target path comes from SkinHelper, so it has passed the same
                // inside-the-directory check that is used when loading.
                String skinFile = SkinHelper.getSkinFile(context, skinInfo);
                if (TextUtils.isEmpty(skinFile)) {
                    throw new IllegalArgumentException("Invalid skin file!");
                }
                File file = new File(skinFile);
                Request request = new Request.Builder().url(skinInfo.getUrl()).build();
                Response response = HttpClientUtil.getInstance().getOkHttpClient().newCall(request).execute();
                ResponseBody body = response.body();
                // The source is taken before the status check, so the finally block closes the
                // body even for an error response.
                source = body.source();
                if (!response.isSuccessful()) {
                    throw new IOException("Download skin error: " + response.code());
                }
                sink = Okio.buffer(Okio.sink(file));
                Buffer buffer = sink.buffer();
                // Reads up to 8192 bytes at a time into the sink's buffer and emits each chunk to
                // the file, so the whole package is never held in memory.
                while (source.read(buffer, 8192) != -1) {
                    sink.emit();
                }
                sink.flush();
                // The saved info is updated only after the written file hashes to the announced
                // MD5, so a mismatched download leaves the previous skin recorded.
                if (SkinHelper.checkSkinFile(context, skinInfo)) {
                    SkinHelper.saveSkinInfo(context, skinInfo);
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                Util.closeQuietly(sink);
                Util.closeQuietly(source);
            }
        }
    }
}
