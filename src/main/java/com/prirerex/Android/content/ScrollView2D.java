package com.prirerex.Android.content;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.OverScroller;

import com.prirerex.Android.MainApplication;
import com.prirerex.Android.collectionview.gesture.DpsGestureDetector;
import com.prirerex.Android.collectionview.gesture.OnGestureListener;
import com.prirerex.Android.utils.concurrent.ThreadUtils;
import com.prirerex.Android.utils.factories.ScrollerFactory;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * Scrolls and zooms content in two dimensions. The content lives in one inner frame (the content
 * view) of the unscaled size given by setDimensionsOfScrollableContent; children added to this
 * view go into that frame and are placed in unscaled units. The frame is drawn scaled by the
 * current scaling factor and shifted by the scroll position, which this view keeps in scaled
 * pixels; listeners and scrollToScaledPosition use unscaled units.
 * <p>
 * Gestures come from the central gesture detector (it is an {@link OnGestureListener}, a double
 * tap and a scale listener); children that are {@link IScalableContent} are told the scaling
 * factor and the part of them on screen.
 */
public class ScrollView2D extends FrameLayout implements OnGestureListener, GestureDetector.OnDoubleTapListener,
		ScaleGestureDetector.OnScaleGestureListener {

	public enum SnappingType {
		NONE
	}

	public enum OverscrollType {
		NONE
	}

	/**
	 * Direction the content was scrolled towards: UP means towards its top.
	 */
	public enum Direction {
		NONE, UP, DOWN, LEFT, RIGHT
	}

	public interface ScrollListener {
		/**
		 * Positions in unscaled units.
		 */
		void onScrollChanged(View v, int scrollX, int scrollY, int oldX, int oldY);

		/**
		 * A scroll or fling came to rest, having moved in the given directions overall.
		 */
		void onScrollEnd(Direction xDirection, Direction yDirection);
	}

	/**
	 * Gets taps before this view handles them; returning true consumes them.
	 */
	public interface ScrollView2DGestureListener {
		boolean onSingleTapConfirmed(MotionEvent e);

		boolean onDoubleTap(MotionEvent e);
	}

	/**
	 * How far above the default scale pinching may zoom when no limits were set.
	 */
	private static final float DEFAULT_MAXIMUM_ZOOM = 4f;
	private static final long DOUBLE_TAP_ZOOM_DURATION = 250;

	@Inject
	ThreadUtils _threadUtils;
	@Inject
	DpsGestureDetector _gestureDetector;
	@Inject
	ScrollerFactory _scrollerFactory;

	private final FrameLayout _contentView;
	private final OverScroller _scroller;
	private final List<ScrollListener> _scrollListeners = new ArrayList<ScrollListener>();
	private ScrollView2DGestureListener _gestureListener = null;
	private ValueAnimator _zoomAnimator = null;

	private int _contentWidth = 0;
	private int _contentHeight = 0;
	private boolean _scrollingEnabled = true;
	private boolean _scalingEnabled = true;
	private boolean _doubletapEnabled = true;
	private boolean _limitsSet = false;
	private OverscrollType _verticalOverscrollType = OverscrollType.NONE;

	private float _anchorScale = 1f;
	private float _scale = 1f;
	private float _minScale = 1f;
	private float _maxScale = DEFAULT_MAXIMUM_ZOOM;
	private float _defaultScale = 1f;

	/**
	 * Set while a drag, fling or zoom of this view runs; the scroll position at its start gives
	 * the directions reported at its end.
	 */
	private boolean _inMotion = false;
	private boolean _scrolledThisGesture = false;
	private int _motionStartX = 0;
	private int _motionStartY = 0;

	public ScrollView2D(Context context) {
		this(context, null);
	}

	public ScrollView2D(Context context, AttributeSet attrs) {
		super(context, attrs);
		MainApplication.getApplication().getApplicationGraph().inject(this);

		_scroller = _scrollerFactory.createOverScroller(context);
		_contentView = new FrameLayout(context);
		_contentView.setPivotX(0);
		_contentView.setPivotY(0);
		super.addView(_contentView, -1, new FrameLayout.LayoutParams(0, 0));
		setClipChildren(true);
		setWillNotDraw(false);
	}

	////////////////////////////////////////////////////////////////
	// Content
	////////////////////////////////////////////////////////////////

	/**
	 * The frame that holds the scrolled content.
	 */
	public View getContentView() {
		return _contentView;
	}

	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		_contentView.addView(child, index, params);
		if (child instanceof IScalableContent) {
			((IScalableContent) child).setScalingFactor(_anchorScale, _scale, getViewportOf(child), true);
		}
	}

	@Override
	public void removeView(View view) {
		_contentView.removeView(view);
	}

	@Override
	public void removeAllViews() {
		_contentView.removeAllViews();
	}

	/**
	 * Sets the unscaled size of the content. The chunk counts (content size over the size of a
	 * page) serve snapping, of which there is none.
	 *
	 * @param scrollToOrigin whether to go back to the content's top left corner
	 */
	public void setDimensionsOfScrollableContent(SnappingType snappingType, int width, float widthChunks, int height,
			float heightChunks, boolean scrollToOrigin) {
		_contentWidth = width;
		_contentHeight = height;
		_contentView.setLayoutParams(new FrameLayout.LayoutParams(width, height));
		if (scrollToOrigin) {
			scrollTo(0, 0);
		} else {
			clampScroll();
		}
	}

	public void setVerticalOverscrollType(OverscrollType overscrollType) {
		_verticalOverscrollType = overscrollType;
	}

	public void setScrollingEnabled(boolean enabled) {
		_scrollingEnabled = enabled;
	}

	public void setScalingEnabled(boolean enabled) {
		_scalingEnabled = enabled;
	}

	public void setDoubletapEnabled(boolean enabled) {
		_doubletapEnabled = enabled;
	}

	public void setGestureListener(ScrollView2DGestureListener listener) {
		_gestureListener = listener;
	}

	public void addScrollListener(ScrollListener listener) {
		if (listener != null && !_scrollListeners.contains(listener)) {
			_scrollListeners.add(listener);
		}
	}

	////////////////////////////////////////////////////////////////
	// Scaling
	////////////////////////////////////////////////////////////////

	/**
	 * Sets the scale the content is anchored at (it fits the view at it) and the current scale.
	 * Unless limits were set, zooming goes from the anchor scale to DEFAULT_MAXIMUM_ZOOM times it,
	 * and the anchor scale is the default.
	 */
	public void setScalingFactor(float anchorScale, float currentScale, Rect windowBounds, boolean isEndOfMotion) {
		_anchorScale = anchorScale;
		if (!_limitsSet) {
			_minScale = anchorScale;
			_maxScale = anchorScale * DEFAULT_MAXIMUM_ZOOM;
			_defaultScale = anchorScale;
		}
		applyScale(currentScale, 0, 0, isEndOfMotion);
	}

	/**
	 * @param applyInitialScale whether the content takes the initial scale now
	 */
	public void setScalingLimits(float minimumScale, float maximumScale, float initialScale, boolean applyInitialScale) {
		_limitsSet = true;
		_minScale = minimumScale;
		_maxScale = maximumScale;
		_defaultScale = initialScale;
		if (applyInitialScale) {
			applyScale(initialScale, 0, 0, true);
		}
	}

	public void setScaleToDefault() {
		applyScale(_defaultScale, 0, 0, true);
	}

	/**
	 * Ends a running fling, scroll or zoom animation at its final position.
	 */
	public void finishAnimation() {
		if (_zoomAnimator != null) {
			_zoomAnimator.end();
		}
		if (!_scroller.isFinished()) {
			_scroller.abortAnimation();
			scrollTo(_scroller.getFinalX(), _scroller.getFinalY());
			endMotion();
		}
	}

	/**
	 * Scales around the view point (focusX, focusY), which keeps the content point under it.
	 */
	private void applyScale(float scale, float focusX, float focusY, boolean isEndOfMotion) {
		final float oldScale = _scale;
		final float contentX = (getScrollX() + focusX) / oldScale;
		final float contentY = (getScrollY() + focusY) / oldScale;

		_scale = scale;
		_contentView.setScaleX(scale);
		_contentView.setScaleY(scale);
		scrollTo(Math.round(contentX * scale - focusX), Math.round(contentY * scale - focusY));
		awakenScrollBars();

		for (int i = 0; i < _contentView.getChildCount(); i++) {
			final View child = _contentView.getChildAt(i);
			if (child instanceof IScalableContent) {
				((IScalableContent) child).setScalingFactor(_anchorScale, _scale, getViewportOf(child), isEndOfMotion);
			}
		}
	}

	private void animateScale(final float toScale, final float focusX, final float focusY) {
		if (_zoomAnimator != null) {
			_zoomAnimator.removeAllListeners();
			_zoomAnimator.cancel();
		}
		startMotion();
		_zoomAnimator = ValueAnimator.ofFloat(_scale, toScale);
		_zoomAnimator.setDuration(DOUBLE_TAP_ZOOM_DURATION);
		_zoomAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				applyScale((Float) animation.getAnimatedValue(), focusX, focusY, false);
			}
		});
		_zoomAnimator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				_zoomAnimator = null;
				applyScale(toScale, focusX, focusY, true);
				endMotion();
			}
		});
		_zoomAnimator.start();
	}

	////////////////////////////////////////////////////////////////
	// Scrolling
	////////////////////////////////////////////////////////////////

	/**
	 * Scrolls so that the unscaled content point (x, y) is at the view's top left corner.
	 *
	 * @param clamp whether the position is kept within the content
	 */
	public void scrollToScaledPosition(int x, int y, boolean animate, boolean clamp) {
		int targetX = Math.round(x * _scale);
		int targetY = Math.round(y * _scale);
		if (clamp) {
			targetX = Math.max(0, Math.min(targetX, getMaxScrollX()));
			targetY = Math.max(0, Math.min(targetY, getMaxScrollY()));
		}
		if (animate) {
			startMotion();
			_scroller.startScroll(getScrollX(), getScrollY(), targetX - getScrollX(), targetY - getScrollY());
			postInvalidateOnAnimation();
		} else {
			super.scrollTo(targetX, targetY);
		}
	}

	@Override
	public void scrollTo(int x, int y) {
		super.scrollTo(Math.max(0, Math.min(x, getMaxScrollX())), Math.max(0, Math.min(y, getMaxScrollY())));
	}

	private void clampScroll() {
		scrollTo(getScrollX(), getScrollY());
	}

	private int getMaxScrollX() {
		return Math.max(0, Math.round(_contentWidth * _scale) - getWidth());
	}

	private int getMaxScrollY() {
		return Math.max(0, Math.round(_contentHeight * _scale) - getHeight());
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		final int x = Math.round(l / _scale);
		final int y = Math.round(t / _scale);
		final int oldX = Math.round(oldl / _scale);
		final int oldY = Math.round(oldt / _scale);
		for (ScrollListener listener : new ArrayList<ScrollListener>(_scrollListeners)) {
			listener.onScrollChanged(this, x, y, oldX, oldY);
		}
		updateChildViewports(_inMotion);
	}

	@Override
	public void computeScroll() {
		if (_scroller.computeScrollOffset()) {
			scrollTo(_scroller.getCurrX(), _scroller.getCurrY());
			if (_scroller.isFinished()) {
				endMotion();
			} else {
				postInvalidateOnAnimation();
			}
		}
	}

	@Override
	protected int computeHorizontalScrollRange() {
		return Math.round(_contentWidth * _scale);
	}

	@Override
	protected int computeVerticalScrollRange() {
		return Math.round(_contentHeight * _scale);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		clampScroll();
		updateChildViewports(false);
	}

	private void startMotion() {
		if (!_inMotion) {
			_inMotion = true;
			_motionStartX = getScrollX();
			_motionStartY = getScrollY();
			_gestureDetector.addViewInMotion(this);
		}
	}

	/**
	 * Tells the children where they are at rest and the listeners where the motion went.
	 */
	private void endMotion() {
		if (_inMotion) {
			_inMotion = false;
			_gestureDetector.removeViewInMotion(this);
			updateChildViewports(false);

			final int dx = getScrollX() - _motionStartX;
			final int dy = getScrollY() - _motionStartY;
			final Direction xDirection = dx > 0 ? Direction.RIGHT : dx < 0 ? Direction.LEFT : Direction.NONE;
			final Direction yDirection = dy > 0 ? Direction.DOWN : dy < 0 ? Direction.UP : Direction.NONE;
			_threadUtils.postOnUiThread(new Runnable() {
				@Override
				public void run() {
					for (ScrollListener listener : new ArrayList<ScrollListener>(_scrollListeners)) {
						listener.onScrollEnd(xDirection, yDirection);
					}
				}
			}, 0, false);
		}
	}

	private void updateChildViewports(boolean inMotion) {
		for (int i = 0; i < _contentView.getChildCount(); i++) {
			final View child = _contentView.getChildAt(i);
			if (child instanceof IScalableContent) {
				((IScalableContent) child).setViewportWhenScaled(getViewportOf(child), inMotion);
			}
		}
	}

	/**
	 * The part of the child on screen, in the child's unscaled coordinates; empty when it is off
	 * screen.
	 */
	private Rect getViewportOf(View child) {
		final Rect visible = new Rect((int) Math.floor(getScrollX() / _scale), (int) Math.floor(getScrollY() / _scale),
				(int) Math.ceil((getScrollX() + getWidth()) / _scale), (int) Math.ceil((getScrollY() + getHeight()) / _scale));
		final Rect childBounds = childBounds(child);
		if (!visible.intersect(childBounds)) {
			return new Rect();
		}
		visible.offset(-childBounds.left, -childBounds.top);
		return visible;
	}

	/**
	 * Laid out bounds, or those the layout params ask for before the first layout.
	 */
	private static Rect childBounds(View child) {
		if (child.getWidth() > 0 || child.getHeight() > 0) {
			return new Rect(child.getLeft(), child.getTop(), child.getRight(), child.getBottom());
		}
		final ViewGroup.LayoutParams params = child.getLayoutParams();
		int left = 0;
		int top = 0;
		if (params instanceof MarginLayoutParams) {
			left = ((MarginLayoutParams) params).leftMargin;
			top = ((MarginLayoutParams) params).topMargin;
		}
		return params == null ? new Rect() : new Rect(left, top, left + Math.max(0, params.width), top + Math.max(0, params.height));
	}

	////////////////////////////////////////////////////////////////
	// OnGestureListener
	////////////////////////////////////////////////////////////////

	@Override
	public boolean onDown(MotionEvent e) {
		_scrolledThisGesture = false;
		if (!_scroller.isFinished()) {
			_scroller.forceFinished(true);
			endMotion();
		}
		return true;
	}

	@Override
	public boolean onUp(MotionEvent ev) {
		// A fling started from this gesture ends the motion when it comes to rest.
		if (_scroller.isFinished() && _zoomAnimator == null) {
			endMotion();
		}
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent ev) {
		return false;
	}

	@Override
	public void onCancel() {
		endMotion();
	}

	@Override
	public void onLongPress(MotionEvent ev) {
	}

	/**
	 * Offers the part of the scroll that the content can still take; null when it can take none.
	 */
	@Override
	public ScrollDescriptor canScroll(Vector2D desiredScroll) {
		if (!_scrollingEnabled) {
			return null;
		}
		final Vector2D possible = allowScroll(desiredScroll);
		if (possible.x == 0 && possible.y == 0) {
			return null;
		}
		final ScrollDescriptor descriptor = new ScrollDescriptor();
		descriptor.consumed = possible;
		descriptor.delta = new Vector2D(desiredScroll);
		return descriptor;
	}

	/**
	 * The desired scroll, cut to what keeps the content within its bounds.
	 */
	@Override
	public Vector2D allowScroll(Vector2D desiredScroll) {
		if (!_scrollingEnabled) {
			return new Vector2D(0, 0);
		}
		final int x = Math.max(0, Math.min(getScrollX() + desiredScroll.x, getMaxScrollX())) - getScrollX();
		final int y = Math.max(0, Math.min(getScrollY() + desiredScroll.y, getMaxScrollY())) - getScrollY();
		return new Vector2D(x, y);
	}

	@Override
	public Vector2D doScroll(Vector2D desiredScroll, Vector2D allowedScroll, ScrollDescriptor scrollDescriptor) {
		final int oldX = getScrollX();
		final int oldY = getScrollY();
		startMotion();
		_scrolledThisGesture = true;
		scrollTo(oldX + desiredScroll.x, oldY + desiredScroll.y);
		awakenScrollBars();
		return new Vector2D(getScrollX() - oldX, getScrollY() - oldY);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		if (!_scrollingEnabled || !_scrolledThisGesture) {
			return false;
		}
		startMotion();
		_scroller.fling(getScrollX(), getScrollY(), Math.round(-velocityX), Math.round(-velocityY), 0, getMaxScrollX(), 0,
				getMaxScrollY());
		postInvalidateOnAnimation();
		return true;
	}

	////////////////////////////////////////////////////////////////
	// OnDoubleTapListener
	////////////////////////////////////////////////////////////////

	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		return _gestureListener != null && _gestureListener.onSingleTapConfirmed(e);
	}

	/**
	 * Zooms in to twice the default scale at the tap, or back out to the default scale.
	 */
	@Override
	public boolean onDoubleTap(MotionEvent e) {
		if (_gestureListener != null && _gestureListener.onDoubleTap(e)) {
			return true;
		}
		if (!_doubletapEnabled || !_scalingEnabled) {
			return false;
		}
		final int[] location = new int[2];
		getLocationOnScreen(location);
		final float focusX = e.getRawX() - location[0];
		final float focusY = e.getRawY() - location[1];
		if (_scale > _defaultScale * 1.01f) {
			animateScale(_defaultScale, focusX, focusY);
		} else {
			animateScale(Math.min(_maxScale, _defaultScale * 2f), focusX, focusY);
		}
		return true;
	}

	@Override
	public boolean onDoubleTapEvent(MotionEvent e) {
		return false;
	}

	////////////////////////////////////////////////////////////////
	// OnScaleGestureListener
	////////////////////////////////////////////////////////////////

	@Override
	public boolean onScaleBegin(ScaleGestureDetector detector) {
		if (!_scalingEnabled) {
			return false;
		}
		startMotion();
		return true;
	}

	/**
	 * The detector's focus is in window coordinates (the activity feeds it).
	 */
	@Override
	public boolean onScale(ScaleGestureDetector detector) {
		final int[] location = new int[2];
		getLocationInWindow(location);
		final float scale = Math.max(_minScale, Math.min(_maxScale, _scale * detector.getScaleFactor()));
		applyScale(scale, detector.getFocusX() - location[0], detector.getFocusY() - location[1], false);
		return true;
	}

	@Override
	public void onScaleEnd(ScaleGestureDetector detector) {
		applyScale(_scale, 0, 0, true);
		endMotion();
	}
}
