/*
 * Holds the child overlays of one state and shares placement and lifecycle helpers with the other
 * overlay views. The constructor builds the children through the factory and places them with a
 * zero origin. Its lifecycle delegate passes every change to all children. A ContentReadyHandler
 * over the children moves this view between the FULL and PARTIAL ready states. syncChild turns a
 * container's lifecycle state and focus into calls on one child's delegate.
 */
package com.prirerex.Android.content.overlays;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.prirerex.Android.articlemodel.MultiStateOverlay;
import com.prirerex.Android.articlemodel.Overlay;
import com.prirerex.Android.collectionview.CollectionContext;
import com.prirerex.Android.collectionview.DynamicContentContext;
import com.prirerex.Android.collectionview.controller.ArticleViewUtils;
import com.prirerex.Android.collectionview.controller.WindowLocation;
import com.prirerex.Android.content.ContentReadyHandler;
import com.prirerex.Android.content.IContent;
import com.prirerex.Android.content.LoadPriority;
import com.prirerex.Android.content.delegates.ContentLifecycleDelegate;
import com.prirerex.Android.content.delegates.IContentLifecycle;
import com.prirerex.Android.signal.SignalFactory;
import com.prirerex.Android.utils.concurrent.ThreadUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The overlays of one state of a multi-state overlay, each at its bounds (relative to the
 * multi-state overlay). Its lifecycle goes on to every one of them, and it is ready once they all
 * are.
 */
class StateView extends FrameLayout implements IContent
{
	private final MultiStateOverlay.State _state;
	private final List<IContent> _children = new ArrayList<IContent>();
	private final ContentLifecycleDelegate _lifecycleDelegate;
	private final ContentReadyHandler _readyHandler;

	StateView(CollectionContext context, DynamicContentContext contentContext, MultiStateOverlay.State state, float scaleForAnchor,
			IOverlayDataStore store, OverlayFactory overlayFactory, ArticleViewUtils articleViewUtils, ThreadUtils threadUtils,
			SignalFactory signalFactory)
	{
		super(context.getActivity());
		_state = state;
		for (Overlay child : state.children)
		{
			// The multi-state overlay's store is passed on, so these children save their data in
			// the same store.
			IOverlayView childView = overlayFactory.contentForOverlay(context, contentContext, child, scaleForAnchor, store);
			// Children with no view or no bounds are left out of placement, syncing and memory
			// counts.
			if (childView != null && child.bounds != null)
			{
				placeContent(this, childView, child.bounds, 0, 0);
				_children.add(childView);
			}
		}

		_lifecycleDelegate = new ContentLifecycleDelegate(this, LoadPriority.ContentType.OVERLAY, signalFactory)
		{
			@Override
			public void onOutside() { super.onOutside(); syncChildren(this, _children); }

			@Override
			public void onFar(int subPriority, WindowLocation location) { super.onFar(subPriority, location); syncChildren(this, _children); }

			@Override
			public void onNear(int subPriority, WindowLocation location) { super.onNear(subPriority, location); syncChildren(this, _children); }

			@Override
			public void onInView() { super.onInView(); syncChildren(this, _children); }

			@Override
			public void onExitFar() { super.onExitFar(); syncChildren(this, _children); }

			@Override
			public void onFocus() { super.onFocus(); syncChildren(this, _children); }

			@Override
			public void onUnfocus() { super.onUnfocus(); syncChildren(this, _children); }
		};
		// When the handler shows content, this view reports FULL. When it hides content, this view
		// drops to PARTIAL.
		_readyHandler = new ContentReadyHandler(this, _children, new ContentReadyHandler.ContentReadyListener()
		{
			@Override
			public void onShowContent(Object key) { _lifecycleDelegate.setReadyState(IContentLifecycle.ReadyState.FULL); }

			@Override
			public void onHideContent(Object key) { _lifecycleDelegate.setReadyState(IContentLifecycle.ReadyState.PARTIAL); }
		}, IContentLifecycle.ReadyState.FULL, threadUtils);
	}

	MultiStateOverlay.State getState()
	{
		return _state;
	}

	/**
	 * Adds the content's view to the parent frame at the given bounds, less the parent's origin.
	 */
	static void placeContent(ViewGroup parent, IContent content, Rect bounds, int originX, int originY)
	{
		// For example, bounds from (120,40) to (220,90) with origin (100,0) give a 100 by 50 view
		// at left margin 20 and top margin 40.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(bounds.width(), bounds.height());
		params.leftMargin = bounds.left - originX;
		params.topMargin = bounds.top - originY;
		parent.addView(content.getView(), params);
	}

	/**
	 * Brings each child's lifecycle and focus to those of the container's delegate.
	 */
	static void syncChildren(ContentLifecycleDelegate container, List<? extends IContent> children)
	{
		for (IContent child : children)
			syncChild(container, child);
	}

	static void syncChild(ContentLifecycleDelegate container, IContent child)
	{
		IContentLifecycle delegate = child.getLifecycleDelegate();
		// With no window location, a sub-priority of 0 is passed.
		WindowLocation location = container.getWindowLocation();
		// The lifecycle call is made on every sync, even if the child is already in that state, so
		// children receive repeated calls.
		switch (container.getLifecycleState())
		{
			case IN_VIEW:
				delegate.onInView();
				break;
			case NEAR:
				delegate.onNear(location != null ? location.getSubPriorityWithinWindow() : 0, location);
				break;
			case FAR:
				delegate.onFar(location != null ? location.getSubPriorityWithinWindow() : 0, location);
				break;
			case OUTSIDE:
				delegate.onOutside();
				break;
			case EXIT_FAR:
				delegate.onExitFar();
				break;
		}
		// Focus is changed only when it differs from the container's, so repeated syncs do not
		// send focus calls again.
		if (container.isFocused() != delegate.isFocused())
		{
			if (container.isFocused())
				delegate.onFocus();
			else
				delegate.onUnfocus();
		}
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
		// Sums the children's estimates for the given lifecycle state.
		int estimate = 0;
		for (IContent child : _children)
			estimate += child.getMemoryEstimate(lifecycleState);
		return estimate;
	}

	@Override
	public boolean setLayerType(int layerType)
	{
		// Returns false without changing the layer type.
		return false;
	}
}
