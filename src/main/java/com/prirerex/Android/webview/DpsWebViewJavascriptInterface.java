package com.prirerex.Android.webview;

import android.net.Uri;
import android.webkit.JavascriptInterface;

import com.prirerex.Android.MainApplication;
import com.prirerex.Android.articlemodel.parser.OverlayType;
import com.prirerex.Android.collectionview.CollectionContext;
import com.prirerex.Android.collectionview.DynamicContentContext;
import com.prirerex.Android.collectionview.controller.NavigationController;
import com.prirerex.Android.debug.log.DpsLog;
import com.prirerex.Android.debug.log.DpsLogCategory;
import com.prirerex.Android.utils.ExternalIntentHandler;
import com.prirerex.Android.utils.UriUtils;
import com.prirerex.Android.utils.concurrent.ThreadUtils;
import com.google.common.base.Strings;

import javax.inject.Inject;

public class DpsWebViewJavascriptInterface {

    private final CollectionContext _collectionContext;
    private final DynamicContentContext _contentContext;
    private JavascriptEventHandler _handler;
    private String _webOverlayId;

    /**
     * Create a DpsWebViewJavascriptInterface with the given handler of JS Events.
     *
     * @param handler the callback for JS events; must not be null.
     */
    public DpsWebViewJavascriptInterface(CollectionContext collectionContext, DynamicContentContext contentContext, JavascriptEventHandler handler, String webOverlayId) {
        MainApplication.getApplication().getApplicationGraph().inject(this);
        if (handler == null) {
            throw new IllegalArgumentException("Handler cannot be null.");
        }

        _collectionContext = collectionContext;
        _contentContext = contentContext;
        _handler = handler;
        _webOverlayId = webOverlayId;
    }

    @Inject
    ExternalIntentHandler _externalIntentHandler;

    @Inject
    ThreadUtils _threadUtils;

    @JavascriptInterface
    public void openInNewWindow(final String href) {
        if (Strings.isNullOrEmpty(href)) {
            return;
        }
        DpsLog.d(DpsLogCategory.WEBVIEW, "Attempt open in new window: %s", href);

        final Uri uri = Uri.parse(href);
        final NavigationController navController = _collectionContext.getNavigationController();

        if ("navto".equalsIgnoreCase(uri.getScheme())) {
            _threadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    navController.handleNavToUri(uri);
                }
            });
        } else if ("goto".equalsIgnoreCase(uri.getScheme())) {

            _threadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    navController.handleGoToUri(uri);
                }
            });

        } else if (UriUtils.isFileUri(uri) || UriUtils.isHttpUri(uri)) {
            navController.handleUri(_contentContext, uri, true);

        } else if (!_externalIntentHandler.handleUriWithAnalytics(uri, _webOverlayId, OverlayType.WEBVIEW)) {
            DpsLog.e(DpsLogCategory.WEBVIEW, "No available activity for %s", href);
        }
    }

    /**
     * jsEvent :: the JavaScript touch event detected
     *
     * @param eventType the kind of touch event detected by JS.
     * @param scrollX - the buffered scrollXPosition that the webview is currently on.
     * @param scrollY - the buffered scrollYPosition that the webview is currently on.
     * @param deltaX - the horizontal movement of the touch.
     * @param deltaY - the vertical movement of the touch.
     * @param consumed - true if the webView is currently handling the scroll
     */
    @JavascriptInterface
    public void jsEvent(String eventType, int scrollX, int scrollY, int deltaX, int deltaY, boolean consumed) {
        DpsLog.d(DpsLogCategory.JS_BRIDGE, "Received %s event with scrollX,Y: %d,%d deltaX,Y: %d,%d consumed: %s", eventType,
                scrollX, scrollY, deltaX, deltaY, consumed);
        _handler.onJSEvent(eventType, scrollX, scrollY, deltaX, deltaY, consumed);
    }

    /**
     * Can this WebView scroll? Delegates to the handler.
     *
     * @return true if the webView can scroll, false otherwise.
     */
    @JavascriptInterface
    public boolean api15CanScroll(int scrollX, int scrollY, int deltaX, int deltaY) {
        return _handler.canScroll(scrollX, scrollY, deltaX, deltaY);
    }

}
