package com.prirerex.Android.collectionview.view;

import android.content.Context;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.prirerex.Android.collectionview.gesture.HasOnGestureListener;
import com.prirerex.Android.collectionview.gesture.OnGestureListener;

/**
 * SwipeRefreshLayout fed with synthetic MotionEvents built from gesture callbacks, with its own
 * touch entry points disabled.
 */
public class DpsSwipeRefreshView extends SwipeRefreshLayout implements HasOnGestureListener {

    private boolean _scrollEnabled = true;
    private OnDpsRefreshListener _listener;

    private final OnGestureListener _gestureListener = new OnGestureListener.SimpleOnGestureListener() {

        private boolean inScrollVerticalState = false;
        private boolean inScrollHorizontalState = false;
        private long _downTime = 0;
        private Vector2D _latestPosition = new Vector2D(0, 0);
        private boolean _isIntercepted = false;
        private Vector2D _suggestedDelta = null;
        private boolean _upSent = true;

        @Override
        public boolean onDown(MotionEvent ev) {
            inScrollVerticalState = false;
            inScrollHorizontalState = false;
            _upSent = false;
            _downTime = ev.getDownTime();
            // Keeps the real down time, so every synthetic event below belongs to one gesture.
            processMotionEvent(MotionEvent.obtain(_downTime, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, ev.getX(), ev.getY(), 0));
            return true;
        }
        
        @Override
        public boolean onSingleTapUp(MotionEvent ev) {
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // fling is not supported on SwipeRefreshView
            return false;
        }

        @Override
        public boolean onUp(MotionEvent ev) {
            // At most one UP per gesture; doScroll may already have sent it.
            if (!_upSent) {
                _upSent = true;
                processMotionEvent(MotionEvent.obtain(_downTime, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, ev.getX(), ev.getY(), 0));
            }
            // _listener is set only by setOnRefreshListener with an OnDpsRefreshListener, which
            // must happen before any gesture.
            if (!isRefreshing()) {
                // Callbacks from setRefreshing() manual call happen on setRefreshing(),
                // we need to track the real situation of UI
                _listener.refreshUiHidden();
            }
            // Reset gesture state
            _downTime = 0;
            _latestPosition.set(0, 0);
            _isIntercepted = false;
            return true; // Absorb all events
        }

        @Override
        public ScrollDescriptor canScroll(Vector2D delta) {
            ScrollDescriptor status = null;
            if (_scrollEnabled) {
                if (!inScrollHorizontalState && !inScrollVerticalState) {
                    if (Math.abs(delta.x) > Math.abs(delta.y)) {
                        inScrollHorizontalState = true;
                    }
                    else {
                        inScrollVerticalState = true;
                    }
                }

                // Horizontal gestures return null. Vertical ones claim the full delta, saved for
                // comparison in doScroll.
                if (!inScrollHorizontalState) {
                    status = new ScrollDescriptor();
                    status.delta.x = delta.x;
                    status.delta.y = delta.y;
                    status.consumed.x = delta.x;
                    status.consumed.y = delta.y;
                    // That is needed to determine if there will be interception of gesture inside SwipeRefreshLayout
                    _suggestedDelta = new Vector2D(status.delta);
                }
            }

            return status;
        }

        @Override
        public Vector2D allowScroll(Vector2D available) {
            return available;
        }

        @Override
        public Vector2D doScroll(Vector2D consumed, Vector2D suggested, ScrollDescriptor status) {
            boolean isBeingIntercepted = false;

            // Relies on canScroll having set _suggestedDelta. If less than the offered delta was
            // consumed, the drag is treated as taken elsewhere and ended.
            if (!_suggestedDelta.equals(consumed)){
                isBeingIntercepted = true;
            }

            long eventTime = SystemClock.uptimeMillis();

            // The synthetic finger moves opposite to the scroll: latest y 100 with consumed.y 20
            // gives 80.
            float calculatedX = _latestPosition.x - consumed.x;
            float calculatedY = _latestPosition.y - consumed.y;
            
            if (isBeingIntercepted) {
                // Event has been intercepted
                // Validate UP event report that we are done with this drag and reset everything
                if (!_upSent) {
                    processMotionEvent(MotionEvent.obtain(_downTime, eventTime, MotionEvent.ACTION_UP, calculatedX, calculatedY, 0));
                    _listener.refreshUiHidden();
                    _upSent = true;
                    _isIntercepted = false;
                }
            }
            else {
                // Event was not being intercepted
                // If ACTION_DOWN event is not send, then we need to validate it first
                // and send ACTION_DOWN with the latest coordinates that were asked to scroll
                if (_upSent) {
                    // After an interception UP, a fresh DOWN at the last position must precede the
                    // MOVE.
                    _upSent = false;
                    processMotionEvent(MotionEvent.obtain(_downTime, eventTime, MotionEvent.ACTION_DOWN, _latestPosition.x, _latestPosition.y, 0));
                }
                processMotionEvent(MotionEvent.obtain(_downTime, eventTime, MotionEvent.ACTION_MOVE, calculatedX, calculatedY, 0));
            }
            // Returns suggested, not consumed.
            return suggested;
        }

        /**
         * Helper chain for any event in this component
         * @param event
         */
        private void processMotionEvent(MotionEvent event) {
            // Positions are stored rounded, so fractional coordinates are lost.
            _latestPosition.set(Math.round(event.getX()),Math.round(event.getY()));
            // Events go to onInterceptTouchEvent until it returns true, then to onTouchEvent for
            // the rest of the gesture.
            if (_isIntercepted) {
                DpsSwipeRefreshView.super.onTouchEvent(event);
            }
            else {
                if (DpsSwipeRefreshView.super.onInterceptTouchEvent(event)) {
                    _isIntercepted = true;
                    _listener.refreshUiShown();
                }
            }
        }
    };

    public DpsSwipeRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    @Override
    public boolean canChildScrollUp() {
        // Lets a pull start regardless of child scroll position.
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Touch events are delivered through the gesture listener instead
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Touch events are delivered through the gesture listener instead
        return false;
    }

    @Override
    public OnGestureListener getOnGestureListener() {
        return _gestureListener;
    }

    @Override
    public void setOnRefreshListener(OnRefreshListener listener) {
        super.setOnRefreshListener(listener);
        // Listeners of other types leave _listener unchanged.
        if (listener instanceof OnDpsRefreshListener) {
            _listener = (OnDpsRefreshListener) listener;
        }
    }

    public void setScrollEnabled(boolean value) {
        _scrollEnabled = value;
    }

    public interface OnDpsRefreshListener extends OnRefreshListener {
        /**
         * Callback for tracking state of "in-Refresh" animation in UI.
         * We get this call when animation is started
         */
        public void refreshUiShown();

        /**
         * Callback for tracking state of "in-Refresh" animation in UI.
         * We get this call when animation is stopped
         */
        public void refreshUiHidden();
    }

}
