/*
 * Glide makes one fetcher per request. It calls loadData to get the image stream and cleanup
 * afterwards to close the stream and the body. cancel may be called from another thread while
 * loadData is blocked, which is why the call is kept in a volatile field.
 */
package com.prirerex.Android.glide;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.util.ContentLengthInputStream;
import com.prirerex.Android.MainApplication;
import com.prirerex.Android.utils.HttpUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import javax.inject.Inject;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Glide DataFetcher that downloads an image with the application's OkHttp client and the viewer's
 * request headers.
 */
public class DpsOkHttpFetcher implements DataFetcher<InputStream>
{
	/**
	 * Set from the application graph in the constructor.
	 */
	@Inject HttpUtils _httpUtils;

	private final GlideUrl _url;
	private volatile Call _call = null;
	private ResponseBody _responseBody = null;
	private InputStream _stream = null;

	public DpsOkHttpFetcher(GlideUrl url)
	{
		_url = url;

		// Injection has to finish here, because loadData dereferences _httpUtils right away.
		MainApplication.getApplication().getApplicationGraph().inject(this);
	}

	@Override
	public InputStream loadData(Priority priority) throws Exception
	{
		Request.Builder requestBuilder = _httpUtils.createRequestBuilder().url(_url.toStringUrl());
		for (Map.Entry<String, String> header : _url.getHeaders().entrySet())
		{
			requestBuilder.addHeader(header.getKey(), header.getValue());
		}

		// The call is stored before execute blocks, so a concurrent cancel can abort the request
		// in flight.
		_call = _httpUtils.getHttpClient().newCall(requestBuilder.build());
		Response response = _call.execute();
		// The body is kept before the status check, so cleanup still closes it when the failure
		// below throws.
		_responseBody = response.body();
		if (!response.isSuccessful())
		{
			throw new IOException("Request failed with code: " + response.code() + " for " + _url.toStringUrl());
		}

		// Wrapping the stream with the declared content length lets reads be checked against it.
		_stream = ContentLengthInputStream.obtain(_responseBody.byteStream(), _responseBody.contentLength());
		return _stream;
	}

	@Override
	public void cleanup()
	{
		// A close failure is ignored because the stream is dropped either way.
		try
		{
			if (_stream != null)
			{
				_stream.close();
			}
		}
		catch (IOException e)
		{
		}
		if (_responseBody != null)
		{
			_responseBody.close();
		}
	}

	@Override
	public String getId()
	{
		// Glide uses this id for caching, so URLs with equal cache keys share cached data.
		return _url.getCacheKey();
	}

	@Override
	public void cancel()
	{
		// The volatile field is read once into a local; a null means loadData has not created the
		// call yet, and then nothing is cancelled.
		Call call = _call;
		if (call != null)
		{
			call.cancel();
		}
	}
}
