package com.prirerex.Android.collectionview.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.prirerex.Android.collectionview.gesture.HasOnGestureListener;
import com.prirerex.Android.collectionview.gesture.OnGestureListener;

/**
 * With custom gestures enabled, scrolling arrives only through the gesture listener, not through
 * raw touch events.
 */
public abstract class DpsRecyclerView extends RecyclerView implements HasOnGestureListener {

    private boolean _customGesturesEnabled = true;

    private final OnGestureListener _gestureListener = new OnGestureListener.SimpleOnGestureListener() {
        private boolean inScrollVerticalState = false;
        private boolean inScrollHorizontalState = false;

        // Let's say you scroll up to the top of a header element that is outside of the RecyclerView.
        // Now to reverse that, you need to scroll down once before you can start scrolling down in
        // the RecyclerView. In order to account for that initial scroll down I need the handoff vars.
        private int verticalHandoffDistance = 0;
        private boolean hasHandedOffScroll = false;
        private boolean handoffUp = false; // True if the parent will handle scrolling up, false if it will handle scrolling down

        @Override
        public boolean onDown(MotionEvent ev) {
            inScrollVerticalState = false;
            inScrollHorizontalState = false;
            hasHandedOffScroll = false;
            verticalHandoffDistance = 0;
            return true;
        }
        
        @Override
        public boolean onSingleTapUp(MotionEvent ev) {
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Flings only when the content can scroll vertically and the gesture was not locked
            // horizontal. The velocity sign is inverted before fling.
            if (canScrollVertically() && !inScrollHorizontalState) {
                return DpsRecyclerView.this.fling(0, (int)-velocityY);
            }
            else {
                return false;
            }
        }

        @Override
        public boolean onUp(MotionEvent e) {
            if (inScrollVerticalState) {
                trackScroll();
            }
            return true; // Absorb all events
        }

        @Override
        public ScrollDescriptor canScroll(Vector2D delta) {
            // The axis is locked on the first canScroll after onDown and kept until the next down.
            // A tie, with |x| equal to |y|, locks vertical.
            if (!inScrollHorizontalState && !inScrollVerticalState) {
                if (Math.abs(delta.x) > Math.abs(delta.y)) {
                    inScrollHorizontalState = true;
                }
                else {
                    inScrollVerticalState = true;
                }
            }

            ScrollDescriptor status = null;

            if (!hasHandedOffScroll) {
                status = new ScrollDescriptor();

                if (!hasHandedOffScroll) {
                    if (inScrollHorizontalState) {
                        // Copying y unchanged means a horizontal gesture never triggers the
                        // handoff below.
                        status.delta.y = delta.y;
                    }
                    else {

                        int curr = computeVerticalScrollOffset();
                        int finalPos = Math.max(0, computeVerticalScrollRange() - computeVerticalScrollExtent());

                        status.delta.x = delta.x;

                        if (delta.y > 0) {
                            // Clamped to what is left: offset 800, range 1000, extent 100, delta.y 300 gives
                            // 100, and the parent gets the remaining 200.
                            status.delta.y = Math.min(delta.y, finalPos - curr);
                        } else {
                            // Offset 50 with delta.y -80 is clamped to -50.
                            status.delta.y = Math.max(delta.y, curr * -1);
                        }
                    }

                    // Any clamping hands further scrolling to the parent. handoffUp records which
                    // direction the parent took.
                    if (status.delta.y != delta.y) {
                        hasHandedOffScroll = true;
                        if (delta.y > 0) {
                            handoffUp = false;
                        } else {
                            handoffUp = true;
                        }
                    }

                    status.consumed = status.delta;
                }

                // Consuming nothing returns null, so the parent takes the whole delta.
                if (status.consumed.equals(0, 0)) {
                    status = null;
                }
            }

            return status;
        }

        @Override
        public Vector2D allowScroll(Vector2D available) {
            // When this is true, that means we've handed off scroll to the parent of the DpsRecyclerView because
            // the top or bottom of the DpsRecyclerView has been reached. After that it means that a
            // scrollTo will be coming, where the scrollTo is told that the parent is done scrolling.
            // When that happens, we're now taking over scrollTo duties. This is to make sure that
            // if we are now scrolling in the opposite direction, that we'll actually have to take over
            // a call to allowScroll / scrollBy before we actually start scrolling
            if (hasHandedOffScroll) {
                // Accumulates y after a handoff. The handoff ends once the sum crosses zero
                // opposite to its direction. For example, with handoffUp false, 20 accumulated and
                // then -30 available, the sum is -10 and the returned y is -30 - (-10) = -20.
                verticalHandoffDistance += available.y;
                if ((handoffUp && verticalHandoffDistance > 0) || (!handoffUp && verticalHandoffDistance < 0)) {
                    hasHandedOffScroll = false;

                    // Split the vector into two, with the leftmost as the one we now need
                    // to handle
                    Vector2D handleNow = new Vector2D(available.x, available.y - verticalHandoffDistance);
                    verticalHandoffDistance = 0;
                    return handleNow;
                }
            }

            return available;
        }

        @Override
        public Vector2D doScroll(Vector2D consumed, Vector2D suggested, ScrollDescriptor status) {
            if (inScrollVerticalState) {
                // Only a vertically locked gesture moves the list; horizontal ones return consumed
                // untouched.
                DpsRecyclerView.this.scrollBy(0, consumed.y);
            }
            return consumed;
        }
    };

    public DpsRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    /* Following methods are used by derived classes and therefore need to be protected */
    /**
     * Determines if the element scrolls vertically
     * @return a boolean value if we can scroll vertically
     */
    protected boolean canScrollVertically() {
        // Range equal to extent means the content fits, so there is no vertical scrolling.
        return computeVerticalScrollRange() != computeVerticalScrollExtent();
    }

    /**
     * Tracking of scrolling event.
     * It should be overridden in subclasses if supported.
     */
    protected void trackScroll() {}

    public void setCustomGesturesEnabled(boolean isEnabled) {
        _customGesturesEnabled = isEnabled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean consumed = false;
        // While custom gestures are on, raw touches are refused.
        if (!_customGesturesEnabled) {
            consumed = super.onTouchEvent(ev);
        }
        return consumed;
    }

    @Override
    public OnGestureListener getOnGestureListener() {
        return _gestureListener;
    }
}
