/*
 * Keeps an in-memory map of endpoints, fetches it from the configuration service over HTTP and
 * mirrors it into the "ConfigurationPrefs" shared preferences. getEndpoints only fetches while the
 * map is empty. refreshEndpoints sends a GET, parses the body with ConfigurationParser and passes
 * the result to setEndpoints, which swaps the map and rewrites the preferences only when the
 * content differs. When the request fails, getCachedEndpoints loads the stored preferences into
 * the map, so endpoints from an earlier successful fetch can still be returned.
 */
package com.prirerex.Android.configuration;

import android.content.Context;
import android.content.SharedPreferences;

import com.prirerex.Android.MainApplication;
import com.prirerex.Android.debug.log.DpsLog;
import com.prirerex.Android.debug.log.DpsLogCategory;
import com.prirerex.Android.utils.HttpUtils;
import com.prirerex.Android.utils.NameValuePair;
import com.prirerex.Android.utils.PerformanceLogger;
import com.prirerex.Android.utils.SharedPreferencesFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.inject.Inject;
import javax.inject.Singleton;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Reads and stores endpoint configuration.
 * Hits the Configuration Service to retrieve configuration.
 */
@Singleton
class ConfigurationService
{
    @Inject
    ConfigurationParser _configParser;

	@Inject
	SharedPreferencesFactory _sharedPreferencesFactory;

    @Inject
    HttpUtils _httpUtils;

	// Endpoint names mapped to their values.
	private volatile Map<String, String> _endpoints = new ConcurrentHashMap<>();

	@Inject
	public ConfigurationService()
	{
	}

    public synchronized Map<String, String> getEndpoints(String baseCSURL) throws IOException
	{
		// An empty map means nothing has been fetched or loaded from cache yet; once it is filled,
		// later calls return it without any network access.
		if (_endpoints.isEmpty())
		{
			// We'll attempt to read the values from the config service.  If it fails and we have
			// cached values in shared preferences, we'll use them instead.
			try
			{
				refreshEndpoints(baseCSURL);
			}
			catch (IOException e)
			{
				// getCachedEndpoints fills _endpoints from preferences as a side effect, so the
				// map returned below is the cached one; the IOException only propagates when
				// nothing is stored either.
				if (getCachedEndpoints().isEmpty())
				{
					throw e;
				}
			}
		}

		return _endpoints;
	}

	/* Get the endpoints from the shared preferences */
	public Map<String, String> getCachedEndpoints()
	{
		// Stored values are loaded only when memory holds none, so they never override endpoints
		// that were fetched earlier.
		if (_endpoints.isEmpty())
		{
			SharedPreferences sharedPrefs = _sharedPreferencesFactory.getSharedPreferences("ConfigurationPrefs", Context.MODE_PRIVATE);
			@SuppressWarnings("unchecked")
			Map<String, String> storedEndPoints = (Map<String, String>) sharedPrefs.getAll();
			if (storedEndPoints != null && !storedEndPoints.isEmpty())
			{
				_endpoints.putAll(storedEndPoints);
			}
		}

		return _endpoints;
	}

    public synchronized void refreshEndpoints(String baseCSURL) throws IOException
    {
    	DpsLog.i(DpsLogCategory.PERFORMANCE, "Config Service Request");
		if (MainApplication.isPerformance())
		{
			PerformanceLogger.startTimeStamp("CONFIG_REQUEST", "Configuration request"
					+ PerformanceLogger.URL + baseCSURL);
		}

        List<NameValuePair> queryParams = new ArrayList<>();
        queryParams.add(new NameValuePair("role", "viewer"));

    	// For a base B the URL is "B/1?" followed by whatever encodeUrlParameters produces for
    	// role=viewer.
    	Request.Builder builder = _httpUtils.createRequestBuilder().url(baseCSURL + "/" + "1?" + _httpUtils.encodeUrlParameters(queryParams)).get();
		Request request = builder.build();
    	// The request runs synchronously on the calling thread while this object's lock is held,
    	// so concurrent getEndpoints or refreshEndpoints calls wait for it to finish.
    	Response response = _httpUtils.getHttpClient().newCall(request).execute();
        ResponseBody responseBody = response.body();

		DpsLog.i(DpsLogCategory.PERFORMANCE, "Config Service Response");
		if (MainApplication.isPerformance())
		{
			PerformanceLogger.endTimeStamp("CONFIG_REQUEST", "Configuration request"
					+ PerformanceLogger.URL + baseCSURL);
		}

        try
		{
			if (response.isSuccessful())
			{
				setEndpoints(_configParser.parseViewerRoles(responseBody.byteStream()));
			}
			else
			{
				// For a non-success status, the response body text becomes the exception message,
				// and getEndpoints then falls back to the cached endpoints.
				throw new IOException(responseBody.string());
			}
        }
		finally
		{
			// Closing the body in finally releases it on both the parse path and the error path.
			if (responseBody != null)
			{
				responseBody.close();
			}
		}
    }

	private synchronized void setEndpoints(Map<String, String> endpoints)
	{
		// When the content is equal, both the map swap and the preference rewrite are skipped.
		if (endpoints == null || !endpoints.equals(_endpoints))
		{
			if (endpoints == null || endpoints.isEmpty())
			{
				// An empty result is rejected too, and the existing map and preferences stay
				// untouched; because this is not an IOException, the cache fallback in
				// getEndpoints does not catch it.
				throw new IllegalArgumentException("Endpoints shouldn't be null");
			}

			// A new map is assigned rather than the old one being changed, so a caller holding the
			// previously returned map keeps its contents. The volatile field publishes the new
			// reference to the unsynchronized getCachedEndpoints.
			_endpoints = new ConcurrentHashMap<>(endpoints);

			// Update the config values into shared preferences
			SharedPreferences sharedPrefs = _sharedPreferencesFactory.getSharedPreferences("ConfigurationPrefs", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPrefs.edit();
			// Clearing first drops keys missing from the new set, so the preferences end up
			// matching the map exactly.
			editor.clear();
			for (Map.Entry<String, String> entry : _endpoints.entrySet())
			{
				editor.putString(entry.getKey(), entry.getValue());
			}

			// apply updates the in-memory preferences at once and writes them to disk
			// asynchronously.
			editor.apply();
		}
	}
}
