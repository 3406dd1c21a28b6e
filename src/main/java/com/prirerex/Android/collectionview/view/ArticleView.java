package com.prirerex.Android.collectionview.view;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.prirerex.Android.collectionview.gesture.OnGestureListener;
import com.prirerex.Android.content.ScrollView2D;
import com.prirerex.Android.debug.log.DpsLog;
import com.prirerex.Android.debug.log.DpsLogCategory;
import com.prirerex.Android.utils.UiUtils;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Forwards gesture callbacks to its single ScrollView2D child, and only for gestures whose onDown
 * was forwarded to that child.
 */
public class ArticleView extends EntityView implements OnGestureListener {

    /**
     * This is incremented whenever a scroll view is attached
     * and decremented when it is removed. If there are more than
     * 1 attached scroll views, a warning will be printed as it is
     * expected that there is at max 1 scroll view.
     */
    private AtomicInteger _scrollViewCounter = new AtomicInteger(0);

    /**
     * The scroll view that the gestures will be delegated to.
     * This will only be non-null when there is an only one scroll view in this component
     */
    private ScrollView2D _scrollView = null;

    /**
     * Was the scroll view passed to onDown? If this is false, all other gesture events
     * will not be passed to the scroll view.
     */
    private boolean _scrollViewReceivedOnDown = false;

    public ArticleView(Activity activity) {
        super(activity);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        if (child instanceof ScrollView2D) {
            // Only the first ScrollView2D becomes the delegate. Later ones are counted and logged
            // but never receive gestures.
            if (_scrollViewCounter.incrementAndGet() == 1) {
                _scrollView = (ScrollView2D)child;
            }
            else {
                DpsLog.w(DpsLogCategory.ARTICLE_VIEW, "ArticleView contains more than one ScrollView");
            }
        }
    }

    @Override
    public void removeAllViews() {
        super.removeAllViews();
        _scrollView = null;
        _scrollViewCounter.set(0);
    }

    @Override
    public void removeView(View view) {
        super.removeView(view);
        if (view instanceof ScrollView2D) {
            _scrollView = null;
            // A nonzero count after the decrement means another ScrollView2D is still attached.
            if (_scrollViewCounter.decrementAndGet() != 0) {
                DpsLog.w(DpsLogCategory.ARTICLE_VIEW, "ArticleView contains more than one ScrollView");
            }
        }
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // The gesture is handed over only when childViewHitTest returns false for the raw screen
        // point. The flag set here gates every later callback of this gesture.
        if (_scrollView != null && !UiUtils.childViewHitTest(_scrollView, e.getRawX(), e.getRawY())) {
            _scrollViewReceivedOnDown = true;
            _scrollView.onDown(e);
        }
        else {
            _scrollViewReceivedOnDown = false;
        }

        return true; // ArticleView always absorbs the down event
    }
    
    @Override
    public boolean onSingleTapUp(MotionEvent ev) {
        // Taps are never handled here.
        return false;
    }

    @Override
    public ScrollDescriptor canScroll(Vector2D delta) {
        return _scrollViewReceivedOnDown && _scrollView != null ? _scrollView.canScroll(delta) : null;
    }

    @Override
    public Vector2D allowScroll(Vector2D available) {
        // Without a delegate for this gesture, the whole available scroll is passed through
        // unchanged.
        return _scrollViewReceivedOnDown && _scrollView != null ? _scrollView.allowScroll(available) : available;
    }

    @Override
    public Vector2D doScroll(Vector2D consumed, Vector2D suggested, ScrollDescriptor status) {
        return _scrollViewReceivedOnDown && _scrollView != null ? _scrollView.doScroll(consumed, suggested, status) : null;
    }

    @Override
    public boolean onUp(MotionEvent e) {
        boolean consumed = false;

        if (_scrollViewReceivedOnDown) {
            // only deliver events if we processed the last on down event
            _scrollViewReceivedOnDown = false;
            if (_scrollView != null) {
                consumed = _scrollView.onUp(e);
            }
        }

        return consumed;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return _scrollViewReceivedOnDown && _scrollView != null ? _scrollView.onFling(e1, e2, velocityX, velocityY) : false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public void onCancel() {
        if (_scrollViewReceivedOnDown && _scrollView != null) {
            _scrollView.onCancel();
        }
    }

}
