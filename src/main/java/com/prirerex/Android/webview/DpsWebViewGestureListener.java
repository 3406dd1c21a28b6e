/*
 * Decides which gestures a web view takes. Touches go to it when its view exists and it is hidden
 * or interactive. A confirmed single tap on a hidden view loads its content and, for a web overlay
 * with an http or file URL, records a click. Scroll deltas pass through unchanged.
 */
package com.prirerex.Android.webview;

import android.view.MotionEvent;
import android.view.View;

import com.prirerex.Android.analytics.AnalyticsTracker;
import com.prirerex.Android.articlemodel.WebviewOverlay;
import com.prirerex.Android.collectionview.gesture.OnGestureListener;
import com.prirerex.Android.content.overlays.web.WebOverlayView;
import com.prirerex.Android.debug.log.DpsLog;
import com.prirerex.Android.debug.log.DpsLogCategory;
import com.prirerex.Android.utils.UriUtils;

public class DpsWebViewGestureListener extends OnGestureListener.SimpleOnGestureListener
{
    private final DpsAbstractWebView _dpsWebView;

    public DpsWebViewGestureListener(DpsAbstractWebView dpsWebView) {
        _dpsWebView = dpsWebView;

    }

    /**
     * @see OnGestureListener.SimpleOnGestureListener#onDown(MotionEvent)
     */
    @Override
    public boolean onDown(MotionEvent motionEvent)
    {
        // No view gives false. A hidden view gives true whatever the interaction setting. A
        // visible view gives true only when user interaction is enabled.
        boolean consumed = false;
        {
            // Take the touch when the WebView exists and is either not
            // visible or accepts user interaction
            if (_dpsWebView.getView() != null
                    && (
                    _dpsWebView.getVisibility() != View.VISIBLE
                            || _dpsWebView.isUserInteractionEnabled()))
            {
                consumed = true;
            }

        }

        return consumed;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent motionEvent)
    {

        // Only an existing, hidden view takes the tap. loadContent is then called even when the
        // view is not a WebOverlayView, and a click is tracked only if it returns true.
        if (_dpsWebView.getView() != null
                && _dpsWebView.getVisibility() != View.VISIBLE)
        {
            // Track the click on a web overlay's http or file URL once its content loads
            if (_dpsWebView.loadContent() && _dpsWebView instanceof WebOverlayView) {
                WebviewOverlay webOverlay = ((WebOverlayView)_dpsWebView).getArticleOverlay();
                if (UriUtils.isHttpUri(webOverlay.uri) || UriUtils.isFileUri(webOverlay.uri)) {
                    ((WebOverlayView)_dpsWebView).getTracker().trackUrlClick(webOverlay.uri.toString(), AnalyticsTracker.UrlDestination.IN_WEB_VIEWER);
                }
            }

            // The tap is consumed whether or not the content loaded.
            return true;
        }
        else
        {
            // A visible view does not consume the tap, leaving it to other listeners.
            return false;
        }
    }

    @Override
    public OnGestureListener.Vector2D allowScroll(OnGestureListener.Vector2D delta) {
        DpsLog.d(DpsLogCategory.WEBVIEW, "WebOverlayView allowScroll [%d, %d]", delta.x, delta.y);
        // Returning the delta unchanged allows the full scroll on both axes.
        return delta;
    }

}
