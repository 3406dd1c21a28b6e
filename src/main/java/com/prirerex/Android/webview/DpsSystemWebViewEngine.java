/*
 * Wraps a DpsSystemWebView in Cordova's system engine and forwards content loading, lifecycle,
 * layout and scroll-listener calls to it. Callers holding the DpsCordovaWebViewEngine interface
 * thus reach the view through one object. The constructor lets Cordova set up the engine first,
 * then links the view back to this engine.
 */
package com.prirerex.Android.webview;

import android.view.ViewGroup;

import com.prirerex.Android.debug.log.DpsLog;
import com.prirerex.Android.debug.log.DpsLogCategory;

import org.apache.cordova.CordovaPreferences;
import org.apache.cordova.engine.SystemWebViewEngine;

public class DpsSystemWebViewEngine extends SystemWebViewEngine implements DpsCordovaWebViewEngine
{
    private final DpsSystemWebView _dpsSystemWebView;

    public DpsSystemWebViewEngine(DpsSystemWebView webView, CordovaPreferences preferences) {
        super(webView, preferences);
        DpsLog.d(DpsLogCategory.PERFORMANCE, "WebViewEngine Init");
        // initEngine runs before _dpsSystemWebView is assigned, so the forwarding methods are
        // meant for use only after the constructor returns.
        webView.initEngine(this);
        DpsLog.d(DpsLogCategory.PERFORMANCE, "WebViewEngine Init Done");
        _dpsSystemWebView = webView;
    }

    @Override
    public void preLoadContent() {
        _dpsSystemWebView.preLoadContent();
    }

    @Override
    public boolean loadContent(String contextArguments) {
        // The boolean is the view's own result, passed through unchanged.
        return _dpsSystemWebView.loadContent(contextArguments);
    }

    @Override
    public void unloadContent() {
        _dpsSystemWebView.unloadContent();
    }

    @Override
    public void onResume() {
        _dpsSystemWebView.onResume();
    }

    @Override
    public void onPause() {
        _dpsSystemWebView.onPause();
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams layoutParams) {
        _dpsSystemWebView.setLayoutParams(layoutParams);
    }

    @Override
    public void addScrollListener(DpsAbstractWebView.ScrollListener listener) {
        _dpsSystemWebView.addScrollListener(listener);
    }

    @Override
    public void removeScrollListener(DpsAbstractWebView.ScrollListener listener) {
        _dpsSystemWebView.removeScrollListener(listener);
    }

    @Override
    public DpsSystemWebViewClient getWebViewClient() {
        // Returns whatever client the view currently holds; the engine keeps no client of its own.
        return _dpsSystemWebView.getWebViewClient();
    }

    public DpsSystemWebView getWebView() {
        return _dpsSystemWebView;
    }
}
