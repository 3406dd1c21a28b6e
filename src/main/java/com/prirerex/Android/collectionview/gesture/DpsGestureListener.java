package com.prirerex.Android.collectionview.gesture;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;

import com.prirerex.Android.utils.UiUtils;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Receives the gestures that DpsGestureDetector and DpsScaleGestureDetector recognize on the
 * activity, and hands them to the views under the pointer. On each down event the view tree below
 * the root is hit tested; every visible view hit that offers a listener (it implements
 * {@link OnGestureListener}, {@link HasOnGestureListener}, {@link HasOnDoubleTapListener},
 * {@link HasOnScaleGestureListener} or the platform scale listener) joins the chain, innermost
 * first. The hit test goes below listeners too, so a ScrollView2D and the overlays in it join the
 * chain (an ArticleView hands a gesture to its scroll view only when the down misses that view).
 * The external listener (the activity's HUD toggling) comes last.
 *
 * Scrolling is nested: the scroll distance is offered to each listener from the innermost out; a
 * listener tells what it would take (canScroll), what it takes now (allowScroll) and what it took
 * (doScroll), and the rest goes on to the next one.
 */
@Singleton
public class DpsGestureListener implements GestureDetector.OnGestureListener,
        GestureDetector.OnDoubleTapListener, ScaleGestureDetector.OnScaleGestureListener {

    private View _root = null;
    private OnGestureListener _externalListener = null;
    private final List<OnGestureListener> _gestureChain = new ArrayList<OnGestureListener>();
    private final List<GestureDetector.OnDoubleTapListener> _doubleTapChain = new ArrayList<GestureDetector.OnDoubleTapListener>();
    private final List<ScaleGestureDetector.OnScaleGestureListener> _scaleChain = new ArrayList<ScaleGestureDetector.OnScaleGestureListener>();
    private ScaleGestureDetector.OnScaleGestureListener _activeScaleListener = null;
    private float _remainderX = 0f;
    private float _remainderY = 0f;

    @Inject
    public DpsGestureListener() {
    }

    /**
     * The view whose tree is hit tested on each down event (the activity's decor view).
     */
    public void setRoot(View root) {
        _root = root;
    }

    /**
     * Gets each gesture after the views under the pointer.
     */
    public void setExternalOnGestureListener(OnGestureListener listener) {
        _externalListener = listener;
    }

    /**
     * Forgets the views of the last gesture.
     */
    public void reset() {
        _gestureChain.clear();
        _doubleTapChain.clear();
        _scaleChain.clear();
        _activeScaleListener = null;
        _remainderX = 0f;
        _remainderY = 0f;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        reset();
        if (_root != null) {
            collect(_root, e.getRawX(), e.getRawY());
        }
        // Every listener of the chain sees the down event, so each can reset its gesture state.
        for (OnGestureListener listener : new ArrayList<OnGestureListener>(_gestureChain)) {
            listener.onDown(e);
        }
        if (_externalListener != null) {
            _externalListener.onDown(e);
        }
        // GestureDetector only goes on tracking the gesture when the down is taken.
        return true;
    }

    public boolean onUp(MotionEvent e) {
        boolean handled = false;
        for (OnGestureListener listener : new ArrayList<OnGestureListener>(_gestureChain)) {
            handled |= listener.onUp(e);
        }
        if (_externalListener != null) {
            handled |= _externalListener.onUp(e);
        }
        return handled;
    }

    @Override
    public void onShowPress(MotionEvent e) {
        for (OnGestureListener listener : new ArrayList<OnGestureListener>(_gestureChain)) {
            listener.onShowPress(e);
        }
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        for (OnGestureListener listener : new ArrayList<OnGestureListener>(_gestureChain)) {
            if (listener.onSingleTapUp(e)) {
                return true;
            }
        }
        return _externalListener != null && _externalListener.onSingleTapUp(e);
    }

    @Override
    public void onLongPress(MotionEvent e) {
        for (OnGestureListener listener : new ArrayList<OnGestureListener>(_gestureChain)) {
            listener.onLongPress(e);
        }
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // Whole pixels are handed on; the fractions are kept for the next scroll event.
        _remainderX += distanceX;
        _remainderY += distanceY;
        final int dx = (int) _remainderX;
        final int dy = (int) _remainderY;
        _remainderX -= dx;
        _remainderY -= dy;

        final OnGestureListener.Vector2D remaining = new OnGestureListener.Vector2D(dx, dy);
        boolean scrolled = false;
        final List<OnGestureListener> chain = new ArrayList<OnGestureListener>(_gestureChain);
        if (_externalListener != null) {
            chain.add(_externalListener);
        }
        for (OnGestureListener listener : chain) {
            if (remaining.x == 0 && remaining.y == 0) {
                break;
            }
            final OnGestureListener.ScrollDescriptor descriptor =
                    listener.canScroll(new OnGestureListener.Vector2D(remaining));
            if (descriptor == null) {
                continue;
            }
            final OnGestureListener.Vector2D allowed = listener.allowScroll(new OnGestureListener.Vector2D(descriptor.consumed));
            if (allowed == null) {
                continue;
            }
            final OnGestureListener.Vector2D done =
                    listener.doScroll(new OnGestureListener.Vector2D(allowed), new OnGestureListener.Vector2D(remaining), descriptor);
            if (done != null && (done.x != 0 || done.y != 0)) {
                scrolled = true;
                remaining.x -= done.x;
                remaining.y -= done.y;
            }
        }
        return scrolled;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        for (OnGestureListener listener : new ArrayList<OnGestureListener>(_gestureChain)) {
            if (listener.onFling(e1, e2, velocityX, velocityY)) {
                return true;
            }
        }
        return _externalListener != null && _externalListener.onFling(e1, e2, velocityX, velocityY);
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        for (GestureDetector.OnDoubleTapListener listener : new ArrayList<GestureDetector.OnDoubleTapListener>(_doubleTapChain)) {
            if (listener.onSingleTapConfirmed(e)) {
                return true;
            }
        }
        return _externalListener instanceof GestureDetector.OnDoubleTapListener
                && ((GestureDetector.OnDoubleTapListener) _externalListener).onSingleTapConfirmed(e);
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        for (GestureDetector.OnDoubleTapListener listener : new ArrayList<GestureDetector.OnDoubleTapListener>(_doubleTapChain)) {
            if (listener.onDoubleTap(e)) {
                return true;
            }
        }
        return _externalListener instanceof GestureDetector.OnDoubleTapListener
                && ((GestureDetector.OnDoubleTapListener) _externalListener).onDoubleTap(e);
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
        for (GestureDetector.OnDoubleTapListener listener : new ArrayList<GestureDetector.OnDoubleTapListener>(_doubleTapChain)) {
            if (listener.onDoubleTapEvent(e)) {
                return true;
            }
        }
        return _externalListener instanceof GestureDetector.OnDoubleTapListener
                && ((GestureDetector.OnDoubleTapListener) _externalListener).onDoubleTapEvent(e);
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        _activeScaleListener = null;
        for (ScaleGestureDetector.OnScaleGestureListener listener : new ArrayList<ScaleGestureDetector.OnScaleGestureListener>(_scaleChain)) {
            if (listener.onScaleBegin(detector)) {
                _activeScaleListener = listener;
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        return _activeScaleListener != null && _activeScaleListener.onScale(detector);
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        if (_activeScaleListener != null) {
            _activeScaleListener.onScaleEnd(detector);
            _activeScaleListener = null;
        }
    }

    /**
     * Adds the listeners of the views hit at the screen point, children before their parents. Of
     * overlapping children only the topmost one hit is followed.
     */
    private void collect(View view, float rawX, float rawY) {
        if (!UiUtils.childViewVisibilityTest(view) || !UiUtils.childViewHitTest(view, rawX, rawY)) {
            return;
        }
        if (view instanceof ViewGroup) {
            final ViewGroup group = (ViewGroup) view;
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                final View child = group.getChildAt(i);
                if (UiUtils.childViewVisibilityTest(child) && UiUtils.childViewHitTest(child, rawX, rawY)) {
                    collect(child, rawX, rawY);
                    break;
                }
            }
        }

        if (view instanceof OnGestureListener) {
            _gestureChain.add((OnGestureListener) view);
        } else if (view instanceof HasOnGestureListener) {
            final OnGestureListener listener = ((HasOnGestureListener) view).getOnGestureListener();
            if (listener != null) {
                _gestureChain.add(listener);
            }
        }
        if (view instanceof GestureDetector.OnDoubleTapListener) {
            _doubleTapChain.add((GestureDetector.OnDoubleTapListener) view);
        } else if (view instanceof HasOnDoubleTapListener) {
            final GestureDetector.OnDoubleTapListener listener = ((HasOnDoubleTapListener) view).getOnDoubleTapListener();
            if (listener != null) {
                _doubleTapChain.add(listener);
            }
        }
        if (view instanceof ScaleGestureDetector.OnScaleGestureListener) {
            _scaleChain.add((ScaleGestureDetector.OnScaleGestureListener) view);
        } else if (view instanceof HasOnScaleGestureListener) {
            final ScaleGestureDetector.OnScaleGestureListener listener = ((HasOnScaleGestureListener) view).getOnScaleGestureListener();
            if (listener != null) {
                _scaleChain.add(listener);
            }
        }
    }
}
