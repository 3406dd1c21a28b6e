/*
 * Builds Cordova web views for content contexts and counts how many are live.
 * createDpsCordovaWebView picks the preferences and plugin list, gets a new DpsSystemWebView
 * through getWebView, wraps it in a DpsSystemWebViewEngine and DpsCordovaWebViewImpl, and
 * initializes the view. It then gives the plugin manager to the Cordova interface. releaseWebView
 * undoes the count that createWebView added. Both count changes happen while holding the
 * _webViewPool monitor.
 */
package com.prirerex.Android.webview;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.prirerex.Android.MainApplication;
import com.prirerex.Android.collectionview.DynamicContentContext;
import com.prirerex.Android.debug.log.DpsLog;
import com.prirerex.Android.debug.log.DpsLogCategory;
import com.prirerex.Android.model.ContentElement;
import com.prirerex.Android.utils.ExtensibilityUtils;
import com.prirerex.Android.utils.concurrent.BackgroundExecutor;

import java.util.ArrayList;
import java.util.Stack;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.apache.cordova.ConfigXmlParser;
import org.apache.cordova.CordovaInterfaceImpl;
import org.apache.cordova.CordovaPreferences;
import org.apache.cordova.PluginEntry;

@Singleton
public class DpsCordovaWebViewFactory {
    @Inject
    ExtensibilityUtils _extensibilityUtils;

    /**
     * The count goes up by one in createWebView and down by one in releaseWebView, so it equals
     * views created minus views released; a double release can make it negative.
     */
    private int _activeWebViews = 0;

    /**
     * getWebView and releaseWebView synchronize on this object, which keeps the changes to
     * _activeWebViews serialized.
     */
    private final Stack<DpsSystemWebView> _webViewPool = new Stack<>();

    @Inject
    public DpsCordovaWebViewFactory(BackgroundExecutor executor) {

    }

    public void prime(Context context) {

    }

    /**
     * Creates a CordovaWebView for the content associated with the supplied DpsWebViewContext
     * @param dpsWebViewContext   The context of the content to be shown on the CordovaWebView
     * @return A new instance of CordovaWebView
     */
    public DpsCordovaWebView createDpsCordovaWebView(DpsWebViewContext dpsWebViewContext) {
        /* We need to parse config xml here */
        CordovaPreferences preferences = new CordovaPreferences();
        // These defaults stay in place when extensibility is off, so the view is initialized with
        // empty preferences and no plugin entries.
        ArrayList<PluginEntry> pluginEntries = new ArrayList<>();

        DynamicContentContext contentContext = dpsWebViewContext.getContentContext();
        // A null content context is treated like content with no dynamic element.
        ContentElement dynamicContent = contentContext == null ? null : contentContext.getDynamicContent();

        CordovaInterfaceImpl cordova = new DpsCordovaInterfaceImpl(dpsWebViewContext);
        // With no dynamic content the condition is true and config.xml is always read; with
        // dynamic content it is read only when isExtensibilityEnabled returns true for that
        // element.
        if (dynamicContent != null ? _extensibilityUtils.isExtensibilityEnabled(dynamicContent) : true) {
            Activity activity = dpsWebViewContext.getDpsActivity();
            ConfigXmlParser parser = new ConfigXmlParser();
            parser.parse(activity);
            preferences = parser.getPreferences();

            Bundle extras = activity.getIntent().getExtras();
            // Preferences come first from the activity's config.xml, then the launching intent's
            // extras are layered on, and applicationId is set last to the app package name.
            preferences.setPreferencesBundle(extras);
            preferences.set("applicationId", MainApplication.getAppContext().getPackageName());

            pluginEntries = parser.getPluginEntries();
        }

        DpsCordovaWebViewEngine webViewEngine;
        // Each call creates a fresh view through createWebView, which also raises the live-view
        // count.
        DpsSystemWebView webView = getWebView(dpsWebViewContext);
        webViewEngine = new DpsSystemWebViewEngine(webView, preferences);

        DpsCordovaWebView newCordovaWebView = new DpsCordovaWebViewImpl(webViewEngine);
        if (!newCordovaWebView.isInitialized()) {
            newCordovaWebView.init(cordova, pluginEntries, preferences);
        }
        // This runs after init so the plugin manager passed in has been set up for this view.
        cordova.onCordovaInit(newCordovaWebView.getPluginManager());

        return newCordovaWebView;
    }

    /**
     * Releases a web view
     * @param dpsCordovaWebView The web view to be released
     */
    public void releaseWebView(DpsCordovaWebView dpsCordovaWebView) {
        synchronized (_webViewPool) {
            DpsLog.d(DpsLogCategory.WEBVIEW, "WebView Released");
            // The cast holds for views built by createDpsCordovaWebView, which always uses
            // DpsSystemWebViewEngine; a view with any other engine would throw ClassCastException
            // here.
            DpsSystemWebViewEngine dpsWebViewEngine = (DpsSystemWebViewEngine)dpsCordovaWebView.getEngine();
            dpsWebViewEngine.getWebView();

            _activeWebViews--;
        }
    }

    private DpsSystemWebView getWebView(DpsWebViewContext dpsWebViewContext) {
        synchronized (_webViewPool) {
            DpsLog.d(DpsLogCategory.WEBVIEW, "WebView Created - Pool Exhausted");
            DpsSystemWebView dpsSystemWebView = createWebView(dpsWebViewContext.getDpsActivity());

            dpsSystemWebView.setContext(dpsWebViewContext);

            return dpsSystemWebView;
        }
    }

    /**
     * Callers must hold the _webViewPool monitor because the counter is changed without its own
     * lock; getWebView meets this.
     */
    private DpsSystemWebView createWebView(Context context) {
        _activeWebViews++;
        return new DpsSystemWebView(context);
    }
}
