package com.prirerex.Android.webview;

/**
 * An interface for notifying the WebView that JavaScript has received a touch event related to
 * it so that it can know whether or not it can scroll.
 *
 */
public interface JavascriptEventHandler {

    /**
     * Asks whether the WebView can scroll. Returns true if it can still scroll or false
     * if it's not going to be able to handle scrolling in the current direction.
     */
    public boolean canScroll(int scrollX, int scrollY, int deltaX, int deltaY);

    /**
     * JavaScript fired a touch event. This handler can now decide whether we want to allow
     * the WebView to scroll, or we want the central gesture detector to handle the event.
     */
    public void onJSEvent(String eventType, int scrollX, int scrollY, int deltaX, int deltaY, boolean consumed);
}
