/*
 * Streams a file from a URL to local storage and reports the outcome as an RxJava Single<Boolean>.
 * A holder-based singleton builds Retrofit with the download client from HttpManager, and each
 * request goes through DownloadService. The body is written to disk inside map, so the write
 * happens as part of the subscription.
 */
package com.dalrolio.ecg.chatui.download;

import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chatui.http.HttpManager;

import io.reactivex.Single;
import io.reactivex.functions.Function;

import java.io.File;
import java.io.FileNotFoundException;

import okhttp3.ResponseBody;
import okhttp3.internal.Util;

import okio.Buffer;
import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

public class DownloadManager
{
	private final static String TAG = "DownloadManager";

	private static class Instance
	{
		public static final DownloadManager instance = new DownloadManager();
	}
	
	public static DownloadManager getInstance()
	{
		return Instance.instance;
	}

	private Retrofit retrofit;
	private DownloadService downloadService;

	private DownloadManager()
	{
		// Retrofit requires a base URL; the full address passed through @Url in DownloadService is
		// resolved against it.
		retrofit = new Retrofit.Builder()
				.baseUrl("http://localhost")
				.client(HttpManager.getInstance().getDownloadHttpClient())
				.addCallAdapterFactory(RxJava2CallAdapterFactory.create())
				.build();
		downloadService = retrofit.create(DownloadService.class);
	}

	public Single<Boolean> downloadFile(String url, String path)
	{
		return downloadFile(url, new File(path));
	}

	public Single<Boolean> downloadFile(String url, final File file)
	{
		return downloadService.downloadFile(url).map(new Function<ResponseBody, Boolean>()
		{
			@Override
			public Boolean apply(ResponseBody body) throws Exception
			{
				return saveDownloadFile(body, file);
			}
		});
	}

	/**
	 * Returns false instead of throwing, after logging, for a null body or file or any I/O error;
	 * true means the whole stream reached the file. Reads go straight into the sink's buffer in
	 * chunks of up to 8 KiB, and emit pushes each chunk out, so memory stays bounded. Both ends
	 * are closed in finally whatever the outcome.
	 */
	private boolean saveDownloadFile(ResponseBody body, final File file)
	{
		BufferedSource source = null;
		BufferedSink sink = null;

		try
		{
			if (body == null)
			{
				throw new IllegalAccessException("Download file is null!");
			}
			if (file == null)
			{
				throw new IllegalArgumentException("Download file is null!");
			}

			source = body.source();
			sink = Okio.buffer(Okio.sink(file));
			Buffer buffer = sink.buffer();

			while (true)
			{
				if (source.read(buffer, 8 * 1024) == -1)
					break;

				sink.emit();
			}
			sink.flush();
		} catch (FileNotFoundException e)
		{
			SDKLog.e(TAG, "saveDownloadFile", e);
			return false;
		} catch (Exception e)
		{
			SDKLog.e(TAG, "saveDownloadFile", e);
			return false;
		} finally
		{
			Util.closeQuietly(sink);
			Util.closeQuietly(source);
		}
		return true;
	}
}
