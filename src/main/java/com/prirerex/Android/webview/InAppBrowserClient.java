/*
 * Routes a WebView's link clicks and resource loads. shouldOverrideUrlLoading maps shared-resource
 * URLs to local ones, sends mailto and tel links to an external intent handler, and stops the
 * WebView from opening unresolvable URIs. shouldInterceptRequest serves mapped shared resources
 * from local files. onPageStarted and onPageFinished share an atomic flag so that the page's
 * window.onAppear hook runs once per load. The injected utilities are set only by the injection
 * call in the constructor, so that call must come first.
 */
package com.prirerex.Android.webview;

import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.prirerex.Android.MainApplication;
import com.prirerex.Android.debug.log.DpsLog;
import com.prirerex.Android.debug.log.DpsLogCategory;
import com.prirerex.Android.model.ContentElement;
import com.prirerex.Android.model.DynamicContent;
import com.prirerex.Android.model.SharedResource;
import com.prirerex.Android.utils.ExternalIntentHandler;
import com.prirerex.Android.utils.NetworkUtils;
import com.prirerex.Android.utils.SharedResourceUtils;
import com.prirerex.Android.utils.UriUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;

/**
 * This client handles links that the web view cannot open itself,
 * for example mailto, tel etc, and serves shared resources from local files.
 */
public class InAppBrowserClient extends WebViewClient {

    private final ContentElement _contentElement;
    private final Map<String, SharedResource> _sharedResources;
    /**
     * Set to true at each page start and cleared atomically by the first onPageFinished, so a load
     * that reports finishing twice calls onAppear once.
     */
    private final AtomicBoolean _canDispatchOnAppear = new AtomicBoolean(true);

    @Inject
    NetworkUtils _networkUtils;

    @Inject
    SharedResourceUtils _sharedResourceUtils;

    public InAppBrowserClient(ContentElement contentElement, Map<String, SharedResource> sharedResources) {
        MainApplication.getApplication().getApplicationGraph().inject(this);
        _contentElement = contentElement;
        _sharedResources = sharedResources;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {

        boolean shouldOverrideUrlLoading = false;

        Uri newUri = Uri.parse(url);

        // Only DynamicContent elements have shared resources to map; for any other element newUri
        // stays the plain parse of url.
        if (_contentElement instanceof DynamicContent) {
            // If url is referencing shared resources, substitute it with local resource uri
            newUri = _sharedResourceUtils.convertSharedResourceUri((DynamicContent)_contentElement, _sharedResources, Uri.parse(url));
        }

        // These prefix tests look at the raw url string, not at the converted URI.
        boolean isMailTo = url.startsWith("mailto");
        boolean isPhoneCall = url.startsWith("tel");

        // In these cases just use the standard intent handler.
        if (isMailTo || isPhoneCall) {
            new ExternalIntentHandler().handleUri(newUri);
            // Returning true tells the WebView not to load this url itself.
            shouldOverrideUrlLoading = true;

        } else if(!UriUtils.isResolvableUri(newUri, _networkUtils)) {
            DpsLog.d(DpsLogCategory.WEBVIEW,"shouldOverrideUrlLoading TRUE for: %s", url);
            // Uri is not resolvable, do not open this url in the web view.
            shouldOverrideUrlLoading = true;
        } else {
            DpsLog.d(DpsLogCategory.WEBVIEW, "shouldOverrideUrlLoading FALSE for: %s", url);
        }

        return shouldOverrideUrlLoading;
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        WebResourceResponse response = null;
        // If url is referencing shared resources, substitute it with local resource uri
        if (_contentElement instanceof DynamicContent) {
            Uri actual = Uri.parse(url);
            Uri converted = _sharedResourceUtils.convertSharedResourceUri((DynamicContent) _contentElement, _sharedResources, actual);
            // This is a reference comparison: the request is treated as a local resource only when
            // the converter returned a different Uri object than the one it was given.
            if (converted != actual) {
                String mimeType = _sharedResourceUtils.getMimeType(converted.toString());
                try {
                    // The converted URI's path is opened as a file on local storage.
                    File file = new File(converted.getPath());
                    InputStream is = new FileInputStream(file);
                    if (is != null) {
                        // The WebView reads the response body from this stream, and a null
                        // response lets it load the url normally.
                        response = new WebResourceResponse(mimeType, "UTF-8", is);
                    }
                } catch (FileNotFoundException ex) {
                    // A missing file leaves response null, so the WebView falls back to requesting
                    // the original url.
                    DpsLog.e(DpsLogCategory.WEBVIEW, "shouldInterceptRequest file not found: %s", converted.toString());
                }
            }
        }

        return response;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        if (_canDispatchOnAppear.compareAndSet(true, false)) {
            // The script calls onAppear only if the page defines it, and the null callback
            // discards the script's result.
            view.evaluateJavascript("(function() {\n" +
                    "    if (window.onAppear) { window.onAppear(); }\n" +
                    "})();", null);
        }
    }

    @Override
    public void onPageStarted(WebView view,
                              String url,
                              Bitmap favicon) {
        _canDispatchOnAppear.set(true);
    }
}
