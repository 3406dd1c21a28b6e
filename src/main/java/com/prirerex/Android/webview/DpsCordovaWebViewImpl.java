/*
 * Extends Cordova's standard web view so it also acts as a DpsCordovaWebView. Every DPS-specific
 * method forwards to the engine given to the constructor, which is the same engine handed to the
 * superclass. Content loading, lifecycle, layout, scroll listeners and the client all reach the
 * same underlying WebView that Cordova drives.
 */
package com.prirerex.Android.webview;

import android.view.ViewGroup;

import org.apache.cordova.CordovaWebViewImpl;

public class DpsCordovaWebViewImpl extends CordovaWebViewImpl implements DpsCordovaWebView {
    /**
     * A typed reference to the engine the superclass also holds, kept so the DPS-only methods can
     * be called without casting.
     */
    private final DpsCordovaWebViewEngine _dpsCordovaWebViewEngine;

    public DpsCordovaWebViewImpl(DpsCordovaWebViewEngine dpsCordovaWebViewEngine) {
        super(dpsCordovaWebViewEngine);

        _dpsCordovaWebViewEngine = dpsCordovaWebViewEngine;
    }

    @Override
    public void preLoadContent() {
        _dpsCordovaWebViewEngine.preLoadContent();
    }

    @Override
    public boolean loadContent(String contentUrl) {
        // The result is the engine's own success flag, returned unchanged.
        return _dpsCordovaWebViewEngine.loadContent(contentUrl);
    }

    @Override
    public void unloadContent() {
        _dpsCordovaWebViewEngine.unloadContent();
    }

    @Override
    public void onResume() {
        // Resume and pause go only to the engine; no superclass lifecycle handling is called from
        // these two methods.
        _dpsCordovaWebViewEngine.onResume();
    }

    @Override
    public void onPause() {
        _dpsCordovaWebViewEngine.onPause();
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams layoutParams) {
        _dpsCordovaWebViewEngine.setLayoutParams(layoutParams);
    }

    @Override
    public void addScrollListener(DpsAbstractWebView.ScrollListener listener) {
        _dpsCordovaWebViewEngine.addScrollListener(listener);
    }

    @Override
    public void removeScrollListener(DpsAbstractWebView.ScrollListener listener) {
        _dpsCordovaWebViewEngine.removeScrollListener(listener);
    }

    @Override
    public DpsSystemWebViewClient getWebViewClient() {
        return _dpsCordovaWebViewEngine.getWebViewClient();
    }
}
