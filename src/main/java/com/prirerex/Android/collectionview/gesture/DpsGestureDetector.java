package com.prirerex.Android.collectionview.gesture;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Wraps the Android GestureDetector class and extends functionality.
 */
@Singleton
public class DpsGestureDetector extends GestureDetector {
    @Inject
    public DpsGestureDetector(Context context, DpsGestureListener listener) {
        // Java requires the super call first, so the null check can only follow it.
        super(context, listener);

        if(listener == null) {
            throw new IllegalArgumentException("Listener must not be null.");
        }
        // No long-press callbacks will reach the listener.
        setIsLongpressEnabled(false);

        _gestureListener = listener;
        _scaleGestureDetector = new DpsScaleGestureDetector(context, _gestureListener);
    }

    /**
     * Be aware of what can happen while the user moves fingers around the screen.
     * @param event the motion event.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean eventHandled = false;
        // The scale detector sees every event, even when the base detector is bypassed below, so
        // it keeps its pointer tracking intact.
        _scaleGestureDetector.onTouchEvent(event);
        //Scale event only happens when there are two fingers touching the screen
        //However the user can cancel scaling one of the fingers leaving only one finger
        //touching the screen. In this case, we dismiss the the scale event.
        if (_scaleGestureDetector.isInProgress() && event.getPointerCount() == 2) {
            _isScaling = true;
            eventHandled = true;
        } else {
            // During a two-finger scale, the base detector gets nothing, so it cannot start a
            // scroll or fling.
            eventHandled = super.onTouchEvent(event);
        }

        final int action = event.getActionMasked();
        final Handler mainHandler = _mainHandler;
        if (action == MotionEvent.ACTION_DOWN) {
            _dpsHandlingPointer = true;
            _isScaling = false;
            // This cancels a pending reset from the previous gesture. Without it, a scale starting
            // within 100 ms of this down could be cleared mid-gesture.
            mainHandler.removeCallbacks(_resetIsScaling);
        } else if(action == MotionEvent.ACTION_UP) {
            // GestureDetector does not report up events to its listener, so forward them.
            eventHandled |= _gestureListener.onUp(event);
            _dpsHandlingPointer = false;

            // User will easily lift one of the two fingers. We combine some time before
            // we can truly finish scaling. Otherwise it creates problem on scroll and scale gesture.
            mainHandler.postDelayed(_resetIsScaling, 100);
        } else if(action == MotionEvent.ACTION_CANCEL) {
            _dpsHandlingPointer = false;
        }
        return eventHandled;
    }

    public boolean isDpsHandlingPointer() {
        return _dpsHandlingPointer;
    }

    public void setDpsHandlingPointer(boolean endScrolling){
        _dpsHandlingPointer = endScrolling;
    }

    public boolean isScaling(){
        return _isScaling;
    }

    /**
     * The set holds weak keys, so views that get garbage collected drop out without
     * removeViewInMotion.
     */
    public void addViewInMotion(View view) {
        synchronized (_viewsInMotion) {
            _viewsInMotion.add(view);
        }
    }

    public void removeViewInMotion(View view) {
        synchronized (_viewsInMotion) {
            _viewsInMotion.remove(view);
        }
    }

    public void reset() {
        synchronized (_viewsInMotion) {
            _viewsInMotion.clear();
        }
        _gestureListener.reset();
    }

    private DpsGestureListener _gestureListener;
    private boolean _dpsHandlingPointer = false;
    private boolean _isScaling = false;
    private final Set<View> _viewsInMotion = Collections.newSetFromMap(new WeakHashMap<View, Boolean>());
    private DpsScaleGestureDetector _scaleGestureDetector;
    // One handler, so that removeCallbacks can cancel a previously posted reset
    private final Handler _mainHandler = new Handler(Looper.getMainLooper());
    private Runnable _resetIsScaling  = new Runnable() {
                @Override
                public void run() {
                    _isScaling = false;
                }
            };
}
