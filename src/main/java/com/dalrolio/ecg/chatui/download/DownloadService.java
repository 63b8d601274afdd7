/*
 * Retrofit GET to a caller-supplied URL whose body is streamed rather than buffered.
 */
package com.dalrolio.ecg.chatui.download;

import io.reactivex.Single;

import okhttp3.ResponseBody;

import retrofit2.http.GET;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

interface DownloadService
{
	@Streaming
	@GET
	Single<ResponseBody> downloadFile(@Url String url);
}
