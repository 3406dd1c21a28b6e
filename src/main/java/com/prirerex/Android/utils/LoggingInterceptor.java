/*
 * Times each HTTP call passing through the OkHttp interceptor chain, logging the request before
 * and the response after it proceeds. The start and end entries are sent to PerformanceLogger
 * under the same URL-based key.
 */
package com.prirerex.Android.utils;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Global interceptor for performance measurement and logging
 */
public class LoggingInterceptor implements Interceptor {
	@Override
	public Response intercept(Interceptor.Chain chain) throws IOException {
		Request request = chain.request();

		long t1 = System.nanoTime();

		PerformanceLogger.startTimeStamp("NETWORK_REQUEST", "Network Log" + PerformanceLogger.URL + request.url());
		PerformanceLogger.addNetworkLog("Sending request " + request.url() + " on " + chain.connection() + " " + request.headers() + "\n");

		// If proceed throws IOException, it propagates and no end timestamp or response log is
		// written.
		Response response = chain.proceed(request);

		long t2 = System.nanoTime();
		
		PerformanceLogger.endTimeStamp("NETWORK_REQUEST", "Network Log" + PerformanceLogger.URL + request.url(),
				                       response.headers().get("X-Cache"), response.code());
		// Elapsed nanoseconds divided by 1e6 give milliseconds; for example, 2,500,000 ns is
		// logged as 2.5.
		PerformanceLogger.addNetworkLog("Received response for " + response.request().url() + " in " + (t2 - t1) / 1e6d + " " + response.headers() + "\n");

		return response;
	}
}
