/*
 * Customizes Cordova's WebView client for dynamic content. It rewrites shared-resource URLs and
 * hands navto and goto URLs to the collection's NavigationController on the UI thread. It serves
 * plugin JavaScript from app assets and serves rewritten shared resources from local files with
 * no-cache headers. It injects bridge scripts from assets when pages start and finish, and records
 * the WebView's scale as it zooms. Its collaborators come from the application graph inside the
 * constructor, and the constructor reads two of them right away, so injection has to come first.
 */
package com.prirerex.Android.webview;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.webkit.MimeTypeMap;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.prirerex.Android.MainApplication;
import com.prirerex.Android.collectionview.CollectionContext;
import com.prirerex.Android.collectionview.DynamicContentContext;
import com.prirerex.Android.collectionview.controller.NavigationController;
import com.prirerex.Android.debug.log.DpsLog;
import com.prirerex.Android.debug.log.DpsLogCategory;
import com.prirerex.Android.utils.DeviceUtils;
import com.prirerex.Android.utils.ExtensibilityUtils;
import com.prirerex.Android.utils.NetworkUtils;
import com.prirerex.Android.utils.SharedResourceUtils;
import com.prirerex.Android.utils.UriUtils;
import com.prirerex.Android.utils.concurrent.ThreadUtils;
import com.google.common.base.Charsets;
import com.google.common.io.CharStreams;
import com.google.common.io.Closer;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

import javax.inject.Inject;

import org.apache.cordova.engine.SystemWebViewClient;

/**
 This class is to handle any interception of
 our WebView content.
 */
public class DpsSystemWebViewClient extends SystemWebViewClient
{
    @Inject
    NetworkUtils _networkUtils;
    @Inject
    SharedResourceUtils _sharedResourceUtils;
    @Inject
    DpsPluginJSInterceptor _dpsPluginJSInterceptor;
    @Inject
    ExtensibilityUtils _extensibilityUtils;
    @Inject
    ThreadUtils _threadUtils;
    @Inject
    DeviceUtils _deviceUtils;

    private final CollectionContext _collectionContext;
    private final DynamicContentContext _contentContext;
    private final boolean _isMigrated;
    /**
     * Computed once at construction, so a later change to the content's extensibility setting does
     * not reach an existing client.
     */
    private final boolean _extensibilityEnabled;

    /**
     * NaN marks that no scale change has been reported yet; getInitialScaleFactor checks for it to
     * fall back to device density.
     */
    private float _initialScaleFactor = Float.NaN;
    private float _scaleFactor = Float.NaN;

    public DpsSystemWebViewClient(DpsSystemWebViewEngine parentEngine, CollectionContext collectionContext,
                                  DynamicContentContext contentContext, boolean isMigrated) {
        super(parentEngine);
        // Must come before the lines below, which call _extensibilityUtils and _deviceUtils;
        // before injection those fields are null.
        MainApplication.getApplication().getApplicationGraph().inject(this);

        _collectionContext = collectionContext;
        _contentContext = contentContext;
        _isMigrated = isMigrated;
        // Without a content context, extensibility is treated as enabled
        _extensibilityEnabled = _contentContext != null ? _extensibilityUtils.isExtensibilityEnabled(_contentContext.getDynamicContent()) : true;

        // Starts from device density so getScaleFactor has a value before WebView first reports a
        // scale change.
        _scaleFactor = _deviceUtils.getDeviceDensity();
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url)
    {
        boolean res = false;
        Uri newUri = Uri.parse(url);
        if (null != _contentContext) {
            newUri = Uri.parse(url);
            // The shared-resource rewrite is applied only when there is a content context; without
            // one, the parsed URL is checked as given.
            newUri = _sharedResourceUtils.convertSharedResourceUri(_contentContext.getDynamicContent(),
                    _contentContext.getSharedResources(), newUri);
        }
        // A URL the check finds unresolvable is claimed (true), which keeps WebView from loading
        // it. A resolvable one reaches Cordova only when extensibility is enabled; otherwise it
        // stays unclaimed at this step.
        if (!UriUtils.isResolvableUri(newUri, _networkUtils)) {
            res = true;
        } else if (_extensibilityEnabled) {
            res = super.shouldOverrideUrlLoading(view, newUri.toString());
        }

        // navto and goto are checked only when neither earlier step claimed the URL, and against
        // the original URL rather than the rewritten one. A match is dispatched to the
        // NavigationController on the UI thread and claimed, so WebView does not try to load the
        // custom scheme.
        if (!res && _collectionContext != null) {
            final NavigationController navController = _collectionContext.getNavigationController();
            final Uri uriToOverride = Uri.parse(url);
            if ("navto".equalsIgnoreCase(uriToOverride.getScheme())) {
                _threadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        navController.handleNavToUri(uriToOverride);
                    }
                });
                res = true;
            }

            if ("goto".equalsIgnoreCase(uriToOverride.getScheme())) {
                _threadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        navController.handleGoToUri(uriToOverride);
                    }
                });
                res = true;
            }
        }
        DpsLog.d(DpsLogCategory.WEBVIEW,
                "shouldOverrideUrlLoading %b for: %s", res, url);
        return res;
    }

    /**
     * Cordova 10's client answers this form itself (its asset loader) and never reaches the String
     * form below, so requests are routed there first; what it leaves goes to Cordova's loader.
     */
    @SuppressLint("NewApi")
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request)
    {
        // The String form returns null when it has nothing to serve, and that null is what
        // triggers the fallback here.
        WebResourceResponse response = shouldInterceptRequest(view, request.getUrl().toString());
        return response != null ? response : super.shouldInterceptRequest(view, request);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String request)
    {
        WebResourceResponse response = null;

        // When extensibility is off, both Cordova's handling and the plugin JavaScript lookup are
        // skipped, and the request goes straight to the content-context handling below.
        if (_extensibilityEnabled) {
            // Let Cordova handle the request first
            response = super.shouldInterceptRequest(view, request);
            if (response != null) {
                return response;
            }

            // If it's JavaScript, see if it's for an Extensible Content plugin
            final String jsExt = "js";
            // getFileExtensionFromUrl returns an empty string for a URL with no extension, which
            // never matches "js".
            if (MimeTypeMap.getFileExtensionFromUrl(request).equalsIgnoreCase(jsExt)) {
                // A null asset path means the interceptor maps this script to no bundled plugin
                // file, so the request falls through.
                String assetPath = _dpsPluginJSInterceptor.getPluginJSAssetPath(request);
                if (assetPath != null) {
                    try {
                        String mimeType = _sharedResourceUtils.getMimeType(assetPath);
                        InputStream is = view.getContext().getAssets().open(assetPath);
                        response = new WebResourceResponse(mimeType, "UTF-8", is);
                        return response;
                    }
                    catch (IOException e) {
                        // A missing asset is only logged; the request then continues to the
                        // content-context handling below instead of failing.
                        DpsLog.e(DpsLogCategory.PLUGIN, "%s is NOT loaded", assetPath);
                    }
                }
            }
        }

        // Without a content context there is nothing to rewrite, so returning null tells WebView
        // to load the request itself.
        if (null == _contentContext) {
            DpsLog.e(DpsLogCategory.WEBVIEW, "shouldInterceptRequest invalid ContentElement type.");
            response = null;
        }
        else
        {
            final NavigationController navController = _collectionContext.getNavigationController();
            final Uri uri = Uri.parse(request);
            // navto and goto URLs are dispatched here too, but unlike in shouldOverrideUrlLoading
            // the request is not stopped; processing continues to the rewrite step.
            if ("navto".equalsIgnoreCase(uri.getScheme())) {
                _threadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        navController.handleNavToUri(uri);
                    }
                });
            }

            if ("goto".equalsIgnoreCase(uri.getScheme())) {
                _threadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        navController.handleGoToUri(uri);
                    }
                });
            }
            Uri newUri = _sharedResourceUtils.convertSharedResourceUri(_contentContext.getDynamicContent(),
                     _contentContext.getSharedResources(), uri);
            // Compared by reference: the code treats any Uri instance other than the one passed in
            // as a rewrite to a local file, and the same instance as nothing to serve.
            if (newUri != uri) {
                String mimeType = _sharedResourceUtils.getMimeType(newUri.toString());
                try {
                    // The rewritten Uri's path is opened as a file. If it does not exist, the
                    // error is logged and the response stays null, so WebView loads the original
                    // URL.
                    File file = new File(newUri.getPath());
                    InputStream is = new BufferedInputStream(new FileInputStream(file));
                    if (is != null) {
                        response = new WebResourceResponse(mimeType, "UTF-8", is);
                    }
                } catch (FileNotFoundException e) {
                    DpsLog.e(DpsLogCategory.WEBVIEW, "shouldInterceptRequest file not found: %s", newUri.toString());
                }
            }
            // setResponseHeaders exists only from Lollipop on. The no-store and max-age=0 headers
            // keep WebView from caching served files; if they cannot be set, the response is still
            // returned without them.
            if (response != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                try {
                    HashMap<String, String> headersMap = new HashMap<String, String>();
                    headersMap.put("Cache-Control", "no-store, no-cache, must-revalidate, max-age=0");
                    response.setResponseHeaders(headersMap);
                } catch (IllegalStateException e) {
                    DpsLog.e(DpsLogCategory.WEBVIEW, e, "Unable to set response header to prevent resource caching.");
                }
            }
        }
        return response;
    }

    @Override
    public void onReceivedError(WebView view, final int errorCode, final String description, final String failingUrl)
    {
        DpsLog.e(DpsLogCategory.WEBVIEW,
                "Received Error [\"%d: %s\"] for url: %s", errorCode, description, failingUrl);
        // Logs before delegating, so the failure is recorded regardless of what the superclass
        // then does with it.
        super.onReceivedError(view, errorCode, description, failingUrl);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon)
    {
        super.onPageStarted(view, url, favicon);

        // Loads of about:blank get no scripts; url must be non-null here because equals is called
        // on it.
        if (!url.equals("about:blank")) {
            DpsLog.d(DpsLogCategory.WEBVIEW, "onPageStarted for url: %s", url);
            if (_isMigrated) {
                // Only migrated content gets the early bridge, so inside this branch the directory
                // always resolves to webview_migrated. A failed read passes null on to
                // injectJavascript.
                String adobeEventBridgeJs = readFile(view, "webview_" + (_isMigrated ? "migrated" : "jupiter") + File.separator + "adobe_event_bridge_early.js");
                injectJavascript(view, adobeEventBridgeJs);
            }
        }
    }

    /**
     * Called by WebView when a page finishes loading; injects the bridge
     * scripts into any page other than about:blank.
     *
     * @param view The WebView that finished loading a page.
     * @param url The URL that was loaded, which is assumed to be non-null.
     */
    @Override
    public void onPageFinished(WebView view, String url)
    {
        super.onPageFinished(view, url);
        DpsLog.d(DpsLogCategory.WEBVIEW, "onPageFinished for url: %s", url);
        if(!url.equals("about:blank")) {
            // The same three scripts are injected in this order on every finished load. The bridge
            // and DOM walker come from webview_migrated or webview_jupiter, and the new-windows
            // script from webview_shared.
            final String assetDirectory = _isMigrated ? "webview_migrated" : "webview_jupiter";

            // Load the event bridge JavaScript.
            String adobeEventBridgeJs = readFile(view, assetDirectory + File.separator + "adobe_event_bridge.js");
            injectJavascript(view, adobeEventBridgeJs);

            // Load the DOM walker JavaScript
            String domWalker = readFile(view, assetDirectory + File.separator + "adobedps_walk_dom_elements.js");
            injectJavascript(view, domWalker);

            String newWindowsJs = readFile(view, "webview_shared" + File.separator + "adobedps_new_windows.js");
            injectJavascript(view, newWindowsJs);

            ((DpsSystemWebView)view).onPageFinished();
        }
    }

    public void dispatchOnAppear(WebView webView) {
        // The guard makes the call do nothing on pages that define no window.onAppear handler.
        String onAppearFunc = "(function() {\n" +
                "    if (window.onAppear) { window.onAppear(); }\n" +
                "})();";
        injectJavascript(webView, onAppearFunc);
    }

    public void dispatchOnDisappear(WebView webView) {
        // Same guard as in dispatchOnAppear, applied to window.onDisappear.
        String onDisappearFunc = "(function() {\n" +
                "    if (window.onDisappear) { window.onDisappear(); }\n" +
                "})();";
        injectJavascript(webView, onDisappearFunc);
    }

    @Override
    public void onScaleChanged(WebView view, float oldScale, float newScale) {
        DpsLog.d(DpsLogCategory.WEBVIEW, "[%s] DpsSystemWebViewClient onScaleChanged(%s, %s) _initialScaleFactor = %s", hashCode(), oldScale, newScale, _initialScaleFactor);
        // Only the first reported change sets the initial factor, and it takes the new scale. For
        // example, calls (2.0, 2.625) then (2.625, 3.0) leave the initial factor at 2.625 and the
        // current factor at 3.0.
        if (Float.isNaN(_initialScaleFactor)) {
            _initialScaleFactor = newScale;
        }
        _scaleFactor = newScale;
    }

    public float getScaleFactor() {
        return _scaleFactor;
    }

    public float getInitialScaleFactor() {
        // Before any scale change, falls back to device density, which matches the starting value
        // of _scaleFactor.
        return Float.isNaN(_initialScaleFactor) ? _deviceUtils.getDeviceDensity() : _initialScaleFactor;
    }

    @SuppressLint("NewApi")
    private void injectJavascript(WebView view, String javascript) {
        // evaluateJavascript needs API 19, hence the lint suppression; the null callback discards
        // the script's result.
        view.evaluateJavascript(javascript, null);
    }

    // Returns a string containing the file's contents
    private String readFile(WebView view, String pathToFile) {
        String fileAsString = null;

        // Closer closes the asset stream on every path out of the try. A read failure is logged
        // and leaves the result null, and errors from closing are ignored.
        Closer closer = Closer.create();
        try {
            InputStream in = closer.register(view.getContext().getAssets().open(pathToFile));
            fileAsString = CharStreams.toString(new InputStreamReader(in, Charsets.UTF_8));
        } catch (IOException e) {
            DpsLog.e(DpsLogCategory.WEBVIEW, e, "Cannot read %s", pathToFile);
        } finally {
            try {
                closer.close();
            } catch (IOException ex) {
            }
        }

        return fileAsString;
    }
}
