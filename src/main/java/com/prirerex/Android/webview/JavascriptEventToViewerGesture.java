package com.prirerex.Android.webview;

import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;

import com.prirerex.Android.MainApplication;
import com.prirerex.Android.collectionview.gesture.DpsGestureDetector;
import com.prirerex.Android.debug.log.DpsLog;
import com.prirerex.Android.debug.log.DpsLogCategory;

import javax.inject.Inject;

/**
 * A class to provide a JS Bridge connector back to the WebView wrapper class. It decides,
 * based on JavaScript touch events, whether the WebView or the central gesture detector
 * handles the current gesture.
 *
 */
public class JavascriptEventToViewerGesture implements JavascriptEventHandler {

    @Inject
    DpsGestureDetector _centralGestureDetector;

    private final DpsSystemWebView _webView;

    public JavascriptEventToViewerGesture(DpsSystemWebView webView) {
        MainApplication.getApplication().getApplicationGraph().inject(this);

        _webView = webView;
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
    @Override
    public void onJSEvent(String eventType, int scrollX, int scrollY, int deltaX, int deltaY, final boolean consumed) {
        if (!_webView.isViewerNavigationEnabled()) {
            return;
        }

        if ("touchstart".equals(eventType)) {
            DpsLog.d(DpsLogCategory.JS_BRIDGE, "Handling touchstart.");
        }

        // If neither Central nor the WebView are handling the event, hand it to Central.
        if ("touchmove".equals(eventType)) {
            DpsLog.d(DpsLogCategory.JS_BRIDGE, "Handling touchmove. consumed? %s", consumed);

            if (consumed || canScroll(scrollX, scrollY, deltaX, deltaY)) {
                DpsLog.d(DpsLogCategory.WEBVIEW, "Setting target to WEBVIEW based on touchmove event from JS.");

                _webView.setGestureTarget(GestureTarget.WEBVIEW);
            }

            if (!consumed && _webView.getGestureTarget() == GestureTarget.UNKNOWN) {
                // Time to pass this into the central controller. We should send a touchdown
                // as well as this current touch.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // We need to retrieve the most recently stored down event and send
                        // it here in order to be able to setup so we can start scrolling properly.
                        MotionEvent lastDown = _webView.retrieveLatestDownEventForConsumption();

                        // Only hand over if the central gesture detector is still handling the pointer.
                        if (_centralGestureDetector.isDpsHandlingPointer()) {
                            DpsLog.d(DpsLogCategory.JS_BRIDGE, "Sending move to central");
                            _webView.setGestureTarget(GestureTarget.CENTRAL);

                            if (lastDown != null) {
                                // We need to reposition this event since it was at the incorrect place.
                                lastDown.setLocation(lastDown.getRawX(), lastDown.getRawY());
                                DpsLog.d(DpsLogCategory.JS_BRIDGE, "Now sending MotionEvent[%d] w/ action=%d. [%f, %f], RAW: [%f, %f]",
                                        lastDown.hashCode(), lastDown.getAction(), lastDown.getX(), lastDown.getY(),
                                        lastDown.getRawX(), lastDown.getRawY());

                                // If there was a down event sent here, now is the time to send it.
                                _centralGestureDetector.onTouchEvent(lastDown);
                                lastDown.recycle();
                            }

                            // Now we can create a fake event from the last event that was received.
                            // If we retrieved the down event above, this will get sent after it and
                            // should cause scrolling to work.
                            MotionEvent move = MotionEvent.obtain(0, 0,
                                    MotionEvent.ACTION_MOVE, _webView.getLatestX(), _webView.getLatestY(), 0);

                            DpsLog.d(DpsLogCategory.JS_BRIDGE, "Now sending MotionEvent[%d] w/ action=%d. [%f, %f], RAW: [%f, %f]",
                                    move.hashCode(), move.getAction(), move.getX(), move.getY(),
                                    move.getRawX(), move.getRawY());
                            _centralGestureDetector.onTouchEvent(move);

                            // Now that it's in central, we need to clear it from the WebView. Let's
                            // send an ACTION_CANCEL.
                            MotionEvent cancelEvent = MotionEvent.obtain(move);
                            cancelEvent.setAction(MotionEvent.ACTION_CANCEL);
                            _webView.consumeTouchEvent(cancelEvent);
                            cancelEvent.recycle();

                            move.recycle();
                        } else {
                            DpsLog.d(DpsLogCategory.JS_BRIDGE, "WAS going to send move to central, but am too late.");
                        }
                    }
                });
            }

        } else if ("touchend".equals(eventType) || "touchcancel".equals(eventType) || "touchleave".equals(eventType)) {
            DpsLog.d(DpsLogCategory.JS_BRIDGE, "Handling touchend so resetting. consumed? %s", consumed);

            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (consumed || _webView.getGestureTarget() == GestureTarget.WEBVIEW) {
                        // When the WebView is handling the event, we need to just end the
                        // event with an ACTION_CANCEL.

                        MotionEvent lastUp = _webView.retrieveLatestUpEventForConsumption();

                        if (lastUp != null) {
                            lastUp.setAction(MotionEvent.ACTION_CANCEL);

                            DpsLog.d(DpsLogCategory.JS_BRIDGE, "Now sending MotionEvent[%d] w/ action=%d. [%f, %f], RAW: [%f, %f]",
                                    lastUp.hashCode(), lastUp.getAction(), lastUp.getX(), lastUp.getY(),
                                    lastUp.getRawX(), lastUp.getRawY());
                            _centralGestureDetector.onTouchEvent(lastUp);
                        }
                    } else {
                        // The WebView is NOT handling the event. Send a touchdown and an up and
                        // see if things can scroll appropriately.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                // We need to retrieve the most recently stored down event.
                                MotionEvent lastDown = _webView.retrieveLatestDownEventForConsumption();

                                if (lastDown != null) {
                                    // We need to reposition this event since it was at the incorrect place.
                                    lastDown.setLocation(lastDown.getRawX(), lastDown.getRawY());

                                    // If there was a down event sent here, now is the time to send it.
                                    _centralGestureDetector.onTouchEvent(lastDown);
                                    lastDown.recycle();
                                }

                                // Retrieve the most recently stored up event.
                                MotionEvent lastUp = _webView.retrieveLatestUpEventForConsumption();

                                if (lastUp != null) {
                                    // We need to reposition this event since it was at the incorrect place.
                                    lastUp.setLocation(lastUp.getRawX(), lastUp.getRawY());

                                    // If there was an up event stored, now is the time to send it.
                                    _centralGestureDetector.onTouchEvent(lastUp);
                                    lastUp.recycle();
                                }
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Returns true if the WebView can still scroll in the current direction,
     * false if it's not going to be able to handle scrolling in that direction.
     *
     * @return true if the webView can scroll, false otherwise.
     */
    @Override
    public boolean canScroll(int scrollX, int scrollY, int deltaX, int deltaY) {
        final int slope = (deltaX != 0) ? Math.abs(deltaY / deltaX) : Integer.MAX_VALUE;

        boolean canscroll = false;

        if (slope < 1 && _webView.isOffsetX() && scrollX > 0 && deltaX > 0
                || slope >= 1 && _webView.isOffsetY() && scrollY > 0 && deltaY > 0) {
            canscroll = true;
        } else if (_webView.getWebViewType() == IDpsWebViewSetting.WebViewType.ARTICLE) {
            if (_webView.getContentDescription().equals("Foreword")) {
                if (Math.abs(deltaY) > Math.abs(deltaX)) {
                    canscroll =  true;
                } else {
                    canscroll =  false;
                }
            } else if (_webView.getContentDescription().equals("Smooth Scrooling")) {
                if (Math.abs(deltaY) < Math.abs(deltaX)) {
                    canscroll =  true;
                } else {
                    canscroll =  false;
                }
            } else if (Math.abs(deltaY) > Math.abs(deltaX)) {
                canscroll =  true;
            } else {
                canscroll = false;
            }
        }
        return canscroll;
    }
}
