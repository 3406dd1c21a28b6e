package com.prirerex.Android.webview;

/**
 * The possible targets to send gesture events to. JavaScript reports touch events
 * which are used to decide whether the WebView or the central gesture detector
 * handles the current gesture.
 */
public enum GestureTarget {
    /**
     * The WebView handles the current gesture.
     */
    WEBVIEW,

    /**
     * The central gesture detector handles the current gesture.
     */
    CENTRAL,

    /**
     * Currently unknown whether the gesture should go to the central gesture detector or the WebView.
     */
    UNKNOWN,
}
