/*
 * Adds to Cordova's web view contract the scroll listeners, load and unload of content, client
 * access, pause and resume, and the layout hook that DpsAbstractWebView calls.
 */
package com.prirerex.Android.webview;

import android.view.ViewGroup;

import org.apache.cordova.CordovaWebView;

public interface DpsCordovaWebView extends CordovaWebView
{
	void addScrollListener(DpsAbstractWebView.ScrollListener listener);
	void removeScrollListener(DpsAbstractWebView.ScrollListener listener);

	boolean loadContent(String url);
	void unloadContent();
	DpsSystemWebViewClient getWebViewClient();

	void preLoadContent();
	void onResume();
	void onPause();
	void setLayoutParams(ViewGroup.LayoutParams layoutParams);
}
