/*
 * Singleton helper that sets up a WebView for viewing content: DOM storage, database, JavaScript,
 * and an application cache placed in the app's cache directory.
 */
package com.prirerex.Android.web;

import android.annotation.SuppressLint;
import android.content.pm.ApplicationInfo;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.prirerex.Android.MainApplication;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class WebViewUtils {

    @Inject
	public WebViewUtils() {
    }

	@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
	public void applyViewerConfig(WebView webview)
	{
		WebSettings ws = webview.getSettings();

		ws.setDomStorageEnabled(true);

		ws.setDatabaseEnabled(true);
		ws.setJavaScriptEnabled(true);
		ws.setAppCachePath(MainApplication.getApplication().getCacheDir().getAbsolutePath());
		ws.setAppCacheEnabled(true);
		
		// Debugging follows the app's debuggable manifest flag, so release builds turn it off.
		boolean debuggable = (MainApplication.getApplication().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
		// This setter is static, so it applies to every WebView in the process, not only the one
		// passed in.
		WebView.setWebContentsDebuggingEnabled(debuggable);
	}
}
