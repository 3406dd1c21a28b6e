/*
 * Shows a fixed-size frame over larger scrollable content holding child overlays. The constructor
 * works out the content size and builds each child through the application's OverlayFactory,
 * passing this view as the children's data store. It places each child at its bounds less the
 * content origin. Drags are clamped in content units and converted to and from screen pixels with
 * the anchor scale. Every lifecycle change of the frame's delegate is passed to all children.
 */
package com.prirerex.Android.content.overlays;

import android.graphics.Rect;
import android.view.View;
import android.widget.FrameLayout;

import com.prirerex.Android.MainApplication;
import com.prirerex.Android.articlemodel.Overlay;
import com.prirerex.Android.articlemodel.ScrollableFrameOverlay;
import com.prirerex.Android.collectionview.CollectionContext;
import com.prirerex.Android.collectionview.DynamicContentContext;
import com.prirerex.Android.collectionview.controller.WindowLocation;
import com.prirerex.Android.collectionview.gesture.HasOnGestureListener;
import com.prirerex.Android.collectionview.gesture.OnGestureListener;
import com.prirerex.Android.content.IContent;
import com.prirerex.Android.content.delegates.IContentLifecycle;
import com.prirerex.Android.signal.SignalFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A frame that shows a window onto larger content holding its own child overlays (at their bounds
 * within the content) and scrolls it in the directions the overlay allows. The child overlays
 * follow the frame's lifecycle.
 */
public class ScrollableFrameOverlayView extends FrameLayout implements IOverlayView, HasOnGestureListener, IOverlayDataStore
{
	private final DynamicContentContext _contentContext;
	private final ScrollableFrameOverlay _overlay;
	/**
	 * Divides screen pixels into content units. A value of 0 or less is replaced by 1.
	 */
	private final float _scaleForAnchor;
	private final List<IContent> _children = new ArrayList<IContent>();
	/**
	 * Data saved by the child overlays, keyed by overlay, kept for as long as this view lives.
	 */
	private final Map<Overlay, Object> _childData = new HashMap<Overlay, Object>();
	private final OverlayLifecycleDelegate _lifecycleDelegate;
	/** The size of the scrollable content; the frame's bounds when none is given. */
	private final int _contentWidth;
	private final int _contentHeight;

	ScrollableFrameOverlayView(CollectionContext context, DynamicContentContext contentContext, ScrollableFrameOverlay overlay, float scaleForAnchor,
			SignalFactory signalFactory)
	{
		super(context.getActivity());
		_contentContext = contentContext;
		_overlay = overlay;
		_scaleForAnchor = scaleForAnchor > 0 ? scaleForAnchor : 1f;
		// With no bounds, an empty rectangle is used, so the content size falls back to 0 by 0.
		Rect frame = overlay.bounds != null ? overlay.bounds : new Rect();
		// With no scrollable bounds, the content is the frame's size at origin 0,0. For example,
		// bounds of 300 by 200 give a content size of 300 by 200.
		Rect content = overlay.scrollableBounds != null ? overlay.scrollableBounds : new Rect(0, 0, frame.width(), frame.height());
		_contentWidth = content.width();
		_contentHeight = content.height();
		setClipChildren(true);
		setVerticalScrollBarEnabled(overlay.showScrollIndicators && overlay.allowVerticalScroll);
		setHorizontalScrollBarEnabled(overlay.showScrollIndicators && overlay.allowHorizontalScroll);
		if (overlay.contentDescriptionForAutomation != null)
			setContentDescription(overlay.contentDescriptionForAutomation);

		OverlayFactory overlayFactory = MainApplication.getApplication().getApplicationGraph().get(OverlayFactory.class);
		for (Overlay child : overlay.children)
		{
			// Passing this view as the store means the children save and restore their data
			// through _childData.
			IOverlayView childView = overlayFactory.contentForOverlay(context, contentContext, child, scaleForAnchor, this);
			// Children with no view or no bounds are not placed, tracked, synced or counted toward
			// memory.
			if (childView != null && child.bounds != null)
			{
				// A child at the content's top-left corner lands at the frame's 0,0 before any
				// scroll.
				StateView.placeContent(this, childView, child.bounds, content.left, content.top);
				_children.add(childView);
			}
		}

		// Each callback updates the frame's delegate first and then brings every child to the same
		// lifecycle state and focus.
		_lifecycleDelegate = new OverlayLifecycleDelegate(this, context.getOverlayBindingActionService(), signalFactory)
		{
			@Override
			public void onOutside() { super.onOutside(); StateView.syncChildren(this, _children); }

			@Override
			public void onFar(int subPriority, WindowLocation location) { super.onFar(subPriority, location); StateView.syncChildren(this, _children); }

			@Override
			public void onNear(int subPriority, WindowLocation location) { super.onNear(subPriority, location); StateView.syncChildren(this, _children); }

			@Override
			public void onInView() { super.onInView(); StateView.syncChildren(this, _children); }

			@Override
			public void onExitFar() { super.onExitFar(); StateView.syncChildren(this, _children); }

			@Override
			public void onFocus() { super.onFocus(); StateView.syncChildren(this, _children); }

			@Override
			public void onUnfocus() { super.onUnfocus(); StateView.syncChildren(this, _children); }
		};
		_lifecycleDelegate.setReadyState(IContentLifecycle.ReadyState.FULL);
	}

	private final OnGestureListener.SimpleOnGestureListener _gestureListener = new OnGestureListener.SimpleOnGestureListener()
	{
		@Override
		public boolean onDown(android.view.MotionEvent e)
		{
			return true;
		}

		/**
		 * Takes the part of the scroll (in screen pixels) that keeps the content inside the frame.
		 */
		@Override
		public OnGestureListener.ScrollDescriptor canScroll(OnGestureListener.Vector2D desiredScroll)
		{
			// Each axis is clamped only if scrolling on it is allowed. For example, with scale 2,
			// content width 500, view width 200, scrollX 280 and a desired x of 50, clamp gives
			// 40.
			OnGestureListener.Vector2D consumed = new OnGestureListener.Vector2D(
					_overlay.allowHorizontalScroll ? clamp(desiredScroll.x, getScrollX(), _contentWidth - getWidth()) : 0,
					_overlay.allowVerticalScroll ? clamp(desiredScroll.y, getScrollY(), _contentHeight - getHeight()) : 0);
			if (consumed.x == 0 && consumed.y == 0)
				return null;
			OnGestureListener.ScrollDescriptor descriptor = new OnGestureListener.ScrollDescriptor();
			descriptor.consumed = consumed;
			// The delta is the part of the desired scroll that was not taken: 10 in the example
			// above.
			descriptor.delta = new OnGestureListener.Vector2D(desiredScroll.x - consumed.x, desiredScroll.y - consumed.y);
			return descriptor;
		}

		@Override
		public OnGestureListener.Vector2D doScroll(OnGestureListener.Vector2D desiredScroll, OnGestureListener.Vector2D allowedScroll,
				OnGestureListener.ScrollDescriptor scrollDescriptor)
		{
			// Moves by the desired scroll converted from screen pixels to content units, with
			// rounding.
			scrollBy(Math.round(desiredScroll.x / _scaleForAnchor), Math.round(desiredScroll.y / _scaleForAnchor));
			return desiredScroll;
		}
	};

	/**
	 * The part of a screen-pixel scroll that keeps the position within 0..max content units.
	 */
	private int clamp(int screenDelta, int position, int max)
	{
		// A negative max, when the content is smaller than the frame, becomes 0, so no scroll is
		// allowed. With the numbers above, 280 + 25 = 305 is clamped to 300, and (300 - 280) * 2 =
		// 40.
		int target = Math.max(0, Math.min(Math.max(max, 0), position + Math.round(screenDelta / _scaleForAnchor)));
		return Math.round((target - position) * _scaleForAnchor);
	}

	@Override
	public OnGestureListener getOnGestureListener()
	{
		return _gestureListener;
	}

	@Override
	public void storeDataForOverlay(Overlay overlay, Object data)
	{
		// A second save for the same overlay replaces the first.
		_childData.put(overlay, data);
	}

	@Override
	public Object retrieveDataForOverlay(Overlay overlay)
	{
		// Returns null for an overlay that has saved nothing.
		return _childData.get(overlay);
	}

	@Override
	public ScrollableFrameOverlay getData()
	{
		return _overlay;
	}

	@Override
	public DynamicContentContext getContentContext()
	{
		return _contentContext;
	}

	@Override
	public View getView()
	{
		return this;
	}

	@Override
	public IContentLifecycle getLifecycleDelegate()
	{
		return _lifecycleDelegate;
	}

	@Override
	public int getMemoryEstimate(IContentLifecycle.LifecycleState lifecycleState)
	{
		// Sums the estimates of the placed children only.
		int estimate = 0;
		for (IContent child : _children)
			estimate += child.getMemoryEstimate(lifecycleState);
		return estimate;
	}

	@Override
	public boolean setLayerType(int layerType)
	{
		return false;
	}
}
