package com.prirerex.Android.webview;

import android.view.ViewGroup;

import org.apache.cordova.CordovaWebViewEngine;

/**
 * CordovaWebViewEngine extension used by DpsCordovaWebViewImpl.
 * This interface abstracts some concrete engine details away from DpsCordovaWebViewImpl, like the
 * scrolling system.
 */
public interface DpsCordovaWebViewEngine extends CordovaWebViewEngine {

    /**
     * Prepares the engine before content is loaded. DpsCordovaWebViewImpl forwards its own
     * preLoadContent here unchanged.
     */
    void preLoadContent();

    /**
     * Loads the content associated with the web view
     * @param contentUrl The URL of the content
     * @return True if the content was loaded, false otherwise
     */
    boolean loadContent(String contentUrl);

    /**
     * Unloads the content associated with the web view
     */
    void unloadContent();

    /**
     * Lifecycle hook that DpsCordovaWebViewImpl.onResume forwards here unchanged.
     */
    void onResume();

    /**
     * Lifecycle hook that DpsCordovaWebViewImpl.onPause forwards here unchanged.
     */
    void onPause();

    /**
     * Calls setLayoutParams on the underlying WebView
     * @param layoutParams The layout params which should be set on the WebView
     */
    void setLayoutParams(ViewGroup.LayoutParams layoutParams);

    /**
     * Adds a scroll listener to the WebView
     * @param listener The scroll listener to be added
     */
    void addScrollListener(DpsAbstractWebView.ScrollListener listener);

    /**
     * Removes the provided scroll listener from the WebView
     * @param listener The scroll listener to be removed
     */
    void removeScrollListener(DpsAbstractWebView.ScrollListener listener);

    /**
     * Gets the WebViewClient which is being used by the WebView
     * @return The WebViewClient which is being used by the WebView
     */
    DpsSystemWebViewClient getWebViewClient();
}
