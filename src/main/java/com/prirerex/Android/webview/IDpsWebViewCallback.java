package com.prirerex.Android.webview;

import android.view.MotionEvent;

/**
 * Callback interface for all scrollview in our viewer to communicate to the central controller
 */
public interface IDpsWebViewCallback {

    /**
     * Returns true if the touch event should be rejected by the WebView and handled elsewhere.
     * @param event the touch event
     * @return true if we are trying to scroll past the top or bottom of the Webview and want to switch pages instead.
     */
    boolean rejectOnTouchEvent(MotionEvent event);

    /**
     * Called when the scroll position of the WebView changes.
     */
    void onScrollChanged(int x, int y, int oldX, int oldY);

    void onPageFinished();
}
