/*
 * Bridge object whose annotated methods are callable from page JavaScript; each one returns true
 * to the page after recording state or forwarding to a single optional listener. It holds the
 * viewer-navigation flag, which starts true and changes only through setViewerNavigationEnabled.
 * It also builds the script that reports a navigation change back to the page.
 */
package com.prirerex.Android.webview;

import android.webkit.JavascriptInterface;

import com.prirerex.Android.debug.log.DpsLog;
import com.prirerex.Android.debug.log.DpsLogCategory;

public class NavigationHandler
{
    //
    // Listener interface for navigation handler.
    //

    public interface OnNavigationListener
    {
        void onToggleNavigationUI();
        void onViewerNavigationChange(boolean navigationChanged);
        void onRelinquishCurrentGesture();
    }

    //
    // JavaScript Formatters
    //

    public static String createNavigationChangedJavaScript(boolean isChangeEnabled)
    {
        // Example: false yields adobeDPS.Gesture.navigationChangedSignal.dispatch(false); which is
        // ready to pass to evaluateJavascript.
        return new StringBuilder()
                .append("adobeDPS.Gesture.navigationChangedSignal.dispatch(")
                .append(isChangeEnabled)
                .append(");")
                .toString();
    }

    //
    // Interface exposed to JavaScript.
    //

    @JavascriptInterface
    public boolean toggleNavigationUI()
    {
        DpsLog.i(DpsLogCategory.WEBVIEW, "Received toggleNavigationUI()");

        // A call that arrives before a listener is set is logged and otherwise ignored.
        if (null != _listener)
        {
            _listener.onToggleNavigationUI();
        }

        return true;
    }

    @JavascriptInterface
    public boolean setViewerNavigationEnabled(boolean isEnabled)
    {
        DpsLog.i(DpsLogCategory.WEBVIEW, "Received setViewerNavigationEnabled(" + isEnabled + ") from JavaScript.");
        // The flag is stored before the listener is notified, so a listener that reads
        // isViewerNavigationEnabled sees the new value.
        _isViewerNavigationEnabled = isEnabled;
        _listener.onViewerNavigationChange(_isViewerNavigationEnabled);
        return true;
    }

    @JavascriptInterface
    public boolean relinquishCurrentGesture()
    {
        DpsLog.i(DpsLogCategory.WEBVIEW, "Received relinquishCurrentGesture() from JavaScript.");

        if (null != _listener)
        {
            _listener.onRelinquishCurrentGesture();
        }
        return true;
    }

    @JavascriptInterface
    public boolean isViewerNavigationEnabled()
    {
        return _isViewerNavigationEnabled;
    }

    @JavascriptInterface
    public boolean onSetApiVersion(String version, String revision)
    {
        // Both strings are kept exactly as the page passes them, including null.
        _apiVersion = version;
        _apiRevision = revision;
        return true;
    }

    //
    // Public Methods
    //

    public void setOnNavigationListener(OnNavigationListener onNavigationListener)
    {
        // Only one listener is held, so a later call replaces the earlier one.
        _listener = onNavigationListener;
    }

    //
    // Private Members
    //

    private boolean _isViewerNavigationEnabled = true;
    private String _apiVersion;
    private String _apiRevision;
    private OnNavigationListener _listener;
}
