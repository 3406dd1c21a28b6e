package com.prirerex.Android.collectionview.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.OverScroller;

import com.prirerex.Android.collectionview.gesture.HasOnGestureListener;
import com.prirerex.Android.collectionview.gesture.OnGestureListener;

/**
 * The pager of a collection fragment: the entity views of the collection's viewable elements sit
 * side by side in it, one page wide each (their controllers set the left margin to page width
 * times viewable index), and it scrolls horizontally between them. Horizontal swipes reach it
 * through the gesture listener chain; when a swipe ends it settles on a page and tells its
 * listener which page is now in focus.
 */
public class CollectionView extends FrameLayout implements HasOnGestureListener {

    /**
     * Told about page changes made by the user and about size changes.
     */
    public interface Listener {
        /**
         * The user settled on the page at the given index.
         */
        void onPageSelected(int index);

        /**
         * Pages first to last (inclusive) are now on screen, at least in part.
         */
        void onPagesVisible(int first, int last);

        void onSizeChanged(int width, int height);
    }

    private static final int SETTLE_DURATION_MS = 300;
    /**
     * A fling faster than this (pixels per second) turns the page even when less than half of it
     * was dragged.
     */
    private static final float FLING_VELOCITY = 600f;

    private final OverScroller _scroller;
    private Listener _listener = null;
    private int _pageCount = 0;
    private int _currentPage = 0;
    private boolean _horizontalScrollingEnabled = true;
    private int _firstVisible = -1;
    private int _lastVisible = -1;

    private final OnGestureListener _gestureListener = new OnGestureListener.SimpleOnGestureListener() {
        private boolean _horizontal = false;
        private boolean _locked = false;
        private int _flingDirection = 0;

        @Override
        public boolean onDown(MotionEvent e) {
            _locked = false;
            _horizontal = false;
            _flingDirection = 0;
            if (!_scroller.isFinished()) {
                _scroller.abortAnimation();
            }
            return false;
        }

        @Override
        public ScrollDescriptor canScroll(Vector2D delta) {
            if (!_locked) {
                _locked = true;
                _horizontal = Math.abs(delta.x) > Math.abs(delta.y);
            }
            if (!_horizontal || !_horizontalScrollingEnabled || _pageCount < 2 || delta.x == 0) {
                return null;
            }
            ScrollDescriptor descriptor = new ScrollDescriptor();
            descriptor.delta = new Vector2D(delta.x, 0);
            descriptor.consumed = new Vector2D(delta.x, 0);
            return descriptor;
        }

        @Override
        public Vector2D allowScroll(Vector2D available) {
            return available;
        }

        @Override
        public Vector2D doScroll(Vector2D consumed, Vector2D suggested, ScrollDescriptor status) {
            final int before = getScrollX();
            final int target = Math.max(0, Math.min(maxScrollX(), before + consumed.x));
            scrollTo(target, 0);
            return new Vector2D(target - before, 0);
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (_horizontal && _horizontalScrollingEnabled && Math.abs(velocityX) > FLING_VELOCITY) {
                _flingDirection = velocityX < 0 ? 1 : -1;
            }
            return false;
        }

        @Override
        public boolean onUp(MotionEvent ev) {
            if (_horizontal && _horizontalScrollingEnabled) {
                settle(_flingDirection);
            }
            _locked = false;
            _horizontal = false;
            return false;
        }
    };

    public CollectionView(Context context) {
        super(context);
        _scroller = new OverScroller(context);
    }

    public CollectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        _scroller = new OverScroller(context);
    }

    public void setListener(Listener listener) {
        _listener = listener;
    }

    public void setPageCount(int pageCount) {
        _pageCount = pageCount;
    }

    public void setHorizontalScrollingEnabled(boolean enabled) {
        _horizontalScrollingEnabled = enabled;
    }

    /**
     * The page shown, or being slid to.
     */
    public int getCurrentPage() {
        return _currentPage;
    }

    /**
     * Shows the page at the given index, sliding to it when animate is set.
     */
    public void scrollToPage(int index, boolean animate) {
        _currentPage = index;
        final int target = index * getWidth();
        if (!_scroller.isFinished()) {
            _scroller.abortAnimation();
        }
        if (animate && getWidth() > 0 && target != getScrollX()) {
            _scroller.startScroll(getScrollX(), 0, target - getScrollX(), 0, SETTLE_DURATION_MS);
            postInvalidateOnAnimation();
        } else {
            scrollTo(target, 0);
        }
    }

    @Override
    public OnGestureListener getOnGestureListener() {
        return _gestureListener;
    }

    @Override
    public void computeScroll() {
        if (_scroller.computeScrollOffset()) {
            scrollTo(_scroller.getCurrX(), 0);
            postInvalidateOnAnimation();
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        reportVisiblePages();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Keep the current page in place at the new page width.
        scrollTo(_currentPage * w, 0);
        if (_listener != null && (w != oldw || h != oldh)) {
            _listener.onSizeChanged(w, h);
        }
    }

    private int maxScrollX() {
        return Math.max(0, (_pageCount - 1) * getWidth());
    }

    /**
     * Slides to the nearest page, or to the next one in the fling direction, and reports it.
     */
    private void settle(int flingDirection) {
        final int width = getWidth();
        if (width <= 0) {
            return;
        }
        int page = flingDirection != 0 ? _currentPage + flingDirection : Math.round(getScrollX() / (float) width);
        page = Math.max(0, Math.min(_pageCount - 1, page));
        final boolean changed = page != _currentPage;
        scrollToPage(page, true);
        if (changed && _listener != null) {
            _listener.onPageSelected(page);
        }
    }

    private void reportVisiblePages() {
        final int width = getWidth();
        if (width <= 0 || _listener == null) {
            return;
        }
        final int first = getScrollX() / width;
        final int last = (getScrollX() + width - 1) / width;
        if (first != _firstVisible || last != _lastVisible) {
            _firstVisible = first;
            _lastVisible = last;
            _listener.onPagesVisible(first, last);
        }
    }
}
