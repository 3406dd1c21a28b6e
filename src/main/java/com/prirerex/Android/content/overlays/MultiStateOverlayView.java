/*
 * Shows a multi-state overlay by stacking one hidden StateView per state and showing one at a
 * time. The constructor picks the first state from the data store, then the default state, then
 * the first state. Every switch goes through showState, which swaps visibility, updates the
 * lifecycle of the state views and sends the new id on the property signal. Actions and match
 * bindings run their changes on the UI thread. The slideshow runnable posts itself again after
 * each step, and the overlay's lifecycle delegate passes its state only to the state being shown,
 * except on exit-far.
 */
package com.prirerex.Android.content.overlays;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.prirerex.Android.articlemodel.ChangeStateOverlayAction;
import com.prirerex.Android.articlemodel.MatchOverlayBinding;
import com.prirerex.Android.articlemodel.MultiStateOverlay;
import com.prirerex.Android.articlemodel.NextStateOverlayAction;
import com.prirerex.Android.articlemodel.OnEventOverlayBinding;
import com.prirerex.Android.articlemodel.OverlayAction;
import com.prirerex.Android.articlemodel.PauseOverlayAction;
import com.prirerex.Android.articlemodel.PlaySlideshowOverlayAction;
import com.prirerex.Android.articlemodel.ResetOverlayAction;
import com.prirerex.Android.articlemodel.StopOverlayAction;
import com.prirerex.Android.collectionview.CollectionContext;
import com.prirerex.Android.collectionview.DynamicContentContext;
import com.prirerex.Android.collectionview.controller.WindowLocation;
import com.prirerex.Android.collectionview.gesture.HasOnDoubleTapListener;
import com.prirerex.Android.collectionview.gesture.HasOnGestureListener;
import com.prirerex.Android.collectionview.gesture.OnGestureListener;
import com.prirerex.Android.content.delegates.IContentLifecycle;
import com.prirerex.Android.content.overlays.binding.IBindableOverlayView;
import com.prirerex.Android.content.overlays.binding.IOverlayActionTarget;
import com.prirerex.Android.content.overlays.binding.OverlayBindingActionService;
import com.prirerex.Android.debug.log.DpsLog;
import com.prirerex.Android.debug.log.DpsLogCategory;
import com.prirerex.Android.signal.Signal;
import com.prirerex.Android.signal.SignalFactory;
import com.prirerex.Android.utils.concurrent.ThreadUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows one state of a multi-state overlay at a time (each state a StateView over its child
 * overlays). Actions step it, set it, play it as a slideshow and reset it; every change is sent as
 * the property "state" so match bindings can follow it, and taps are sent as events.
 */
public class MultiStateOverlayView extends FrameLayout implements IBindableOverlayView, IOverlayActionTarget, HasOnGestureListener,
		HasOnDoubleTapListener
{
	/**
	 * Makes the runnable that plays a slideshow over the states: it steps to the next state every
	 * delay on the UI thread until it is stopped or, with stopAtEnd, reaches the last state.
	 */
	public static class PlaySlideshowTaskFactory
	{
		/**
		 * The runnable checks itself against view._slideshowTask on every run. Once the slideshow
		 * is stopped or replaced, a post still in the queue ends without stepping.
		 */
		Runnable createTask(final MultiStateOverlayView view, final PlaySlideshowOverlayAction action)
		{
			return new Runnable()
			{
				@Override
				public void run()
				{
					// stopSlideshow nulls the field and startSlideshow overwrites it, so only the
					// newest task keeps stepping.
					if (view._slideshowTask != this)
						return;
					// reverseDirection false steps forward. With 3 states at index 2 and stopAtEnd
					// set, the next index would be 3, so stepState returns false and the slideshow
					// ends. Without stopAtEnd it wraps to index 0 and posts itself again after
					// delayInMs.
					if (!view.stepState(!action.reverseDirection, action.stopAtEnd, action.stateTransitionDurationInMs))
						view._slideshowTask = null;
					else
						view.postDelayed(this, action.delayInMs);
				}
			};
		}
	}

	private final DynamicContentContext _contentContext;
	private final MultiStateOverlay _overlay;
	/**
	 * Holds the current state's id across exit-far. The constructor reads it back to choose the
	 * first state.
	 */
	private final IOverlayDataStore _store;
	private final PlaySlideshowTaskFactory _slideshowTaskFactory;
	private final ThreadUtils _threadUtils;
	/**
	 * One view per entry of overlay.states, in the map's iteration order. Positions in this list
	 * are the indexes used by stepping and by _currentIndex.
	 */
	private final List<StateView> _stateViews = new ArrayList<StateView>();
	private final SignalFactory.SignalImpl<Event> _eventSignal;
	private final SignalFactory.SignalImpl<PropertyChange> _propertyChangeSignal;
	private final OverlayLifecycleDelegate _lifecycleDelegate;
	/**
	 * -1 until a state has been shown. Otherwise it is the index in _stateViews of the visible
	 * state.
	 */
	private int _currentIndex = -1;
	/**
	 * Non-null while a slideshow is playing. The running task compares itself with this field by
	 * identity.
	 */
	private Runnable _slideshowTask = null;

	MultiStateOverlayView(CollectionContext context, DynamicContentContext contentContext, MultiStateOverlay overlay, IOverlayDataStore store,
			OverlayFactory overlayFactory, PlaySlideshowTaskFactory slideshowTaskFactory, SignalFactory signalFactory, ThreadUtils threadUtils)
	{
		super(context.getActivity());
		_contentContext = contentContext;
		_overlay = overlay;
		_store = store;
		_slideshowTaskFactory = slideshowTaskFactory;
		_threadUtils = threadUtils;
		_eventSignal = signalFactory.createSignal();
		_propertyChangeSignal = signalFactory.createSignal();
		if (overlay.contentDescriptionForAutomation != null)
			setContentDescription(overlay.contentDescriptionForAutomation);

		// The iteration order here fixes which state counts as next or previous when stepping.
		for (MultiStateOverlay.State state : overlay.states.values())
		{
			// States lie over each other at the overlay's origin; only the current one shows.
			StateView stateView = overlayFactory.createStateView(context, contentContext, state, 1f, store);
			stateView.setVisibility(View.INVISIBLE);
			// Each state fills the whole overlay, because StateView places its children with a
			// zero origin.
			addView(stateView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			_stateViews.add(stateView);
		}

		// Each callback updates this delegate first and then syncs only the shown state. Hidden
		// states already received onOutside in showState.
		_lifecycleDelegate = new OverlayLifecycleDelegate(this, context.getOverlayBindingActionService(), signalFactory)
		{
			@Override
			public void onOutside() { super.onOutside(); syncCurrentState(); }

			@Override
			public void onFar(int subPriority, WindowLocation location) { super.onFar(subPriority, location); syncCurrentState(); }

			@Override
			public void onNear(int subPriority, WindowLocation location) { super.onNear(subPriority, location); syncCurrentState(); }

			@Override
			public void onInView()
			{
				// This is read before super.onInView changes _state. ENTERVIEW therefore fires
				// only on the move into IN_VIEW, even though syncs may call onInView again.
				boolean entering = _state != IContentLifecycle.LifecycleState.IN_VIEW;
				super.onInView();
				syncCurrentState();
				if (entering)
					dispatchEvent(OnEventOverlayBinding.Type.ENTERVIEW);
			}

			@Override
			public void onExitFar()
			{
				// The slideshow stops before saving, so the saved id is the one shown when the
				// overlay leaves.
				stopSlideshow();
				if (_currentIndex >= 0)
					_store.storeDataForOverlay(_overlay, _stateViews.get(_currentIndex).getState().id);
				super.onExitFar();
				// All state views get the exit-far call, not just the current one, because every
				// state has built children.
				StateView.syncChildren(this, _stateViews);
			}

			@Override
			public void onFocus() { super.onFocus(); syncCurrentState(); }

			@Override
			public void onUnfocus() { super.onUnfocus(); syncCurrentState(); }
		};
		_lifecycleDelegate.setReadyState(IContentLifecycle.ReadyState.FULL);

		Object stored = store.retrieveDataForOverlay(overlay);
		// A stored value is used only if it is a String that is a key of overlay.states. Anything
		// else falls through to the default state.
		MultiStateOverlay.State initial = stored instanceof String ? overlay.states.get(stored) : null;
		if (initial == null)
			initial = overlay.defaultState;
		if (initial == null && !overlay.states.isEmpty())
			initial = overlay.states.values().iterator().next();
		// The overlay starts hidden only when nothing was stored. The first triggered change in
		// showState makes it visible.
		if (overlay.hiddenUntilTriggered && stored == null)
			setVisibility(View.INVISIBLE);
		// This is called with triggered false, so it does not unhide a hidden overlay. An id not
		// found among the views gives -1, which showState ignores.
		if (initial != null)
			showState(indexOf(initial.id), 0, false);
	}

	/**
	 * Finds a state by its id with a linear search. It returns -1 when no view has that id.
	 */
	private int indexOf(String stateId)
	{
		for (int i = 0; i < _stateViews.size(); i++)
			if (_stateViews.get(i).getState().id.equals(stateId))
				return i;
		return -1;
	}

	/**
	 * Moves one state on (or back). At either end it wraps around, unless stopAtEnd; returns false
	 * when it did not move.
	 */
	boolean stepState(boolean forward, boolean stopAtEnd, int transitionDuration)
	{
		// With no states there is nothing to show, so it reports no move.
		int count = _stateViews.size();
		if (count == 0)
			return false;
		// Before any state is shown, _currentIndex is -1, so stepping forward lands on index 0.
		int next = _currentIndex + (forward ? 1 : -1);
		if (next < 0 || next >= count)
		{
			if (stopAtEnd)
				return false;
			// The modulo wraps an index that is one past either end. For example, with 3 states,
			// index 0 stepping back gives -1, and (-1 + 3) % 3 = 2.
			next = (next + count) % count;
		}
		showState(next, transitionDuration, true);
		return true;
	}

	private void showState(int index, int transitionDuration, boolean triggered)
	{
		// An unknown id (-1) or the state already shown changes nothing and sends no property
		// change.
		if (index < 0 || index == _currentIndex)
			return;
		StateView previous = _currentIndex >= 0 ? _stateViews.get(_currentIndex) : null;
		StateView next = _stateViews.get(index);
		// The index is set before syncCurrentState so that the sync reaches the new state.
		_currentIndex = index;
		if (triggered)
			setVisibility(View.VISIBLE);

		next.setVisibility(View.VISIBLE);
		// The new state is drawn above the other stacked states while it fades in.
		next.bringToFront();
		if (transitionDuration > 0)
		{
			next.setAlpha(0f);
			// Fades from transparent to opaque over transitionDuration milliseconds. A duration of
			// 0 or less leaves alpha as it is.
			next.animate().alpha(1f).setDuration(transitionDuration);
		}
		if (previous != null)
		{
			previous.setVisibility(View.INVISIBLE);
			// The hidden state's children are moved out of their lifecycle.
			previous.getLifecycleDelegate().onOutside();
		}
		syncCurrentState();

		PropertyChange change = new PropertyChange();
		change.view = this;
		change.name = "state";
		change.value = next.getState().id;
		// Listeners such as match bindings receive the property name "state" with the new state's
		// id.
		_propertyChangeSignal.dispatch(change);
	}

	private void syncCurrentState()
	{
		// Called from the delegate's constructor path only after it exists.
		if (_lifecycleDelegate != null && _currentIndex >= 0)
			StateView.syncChild(_lifecycleDelegate, _stateViews.get(_currentIndex));
	}

	/**
	 * The first step comes after delayInMs, not at once. The field is overwritten, so an earlier
	 * task must be stopped first, as executeAction does.
	 */
	private void startSlideshow(PlaySlideshowOverlayAction action)
	{
		_slideshowTask = _slideshowTaskFactory.createTask(this, action);
		postDelayed(_slideshowTask, action.delayInMs);
	}

	private void stopSlideshow()
	{
		if (_slideshowTask != null)
		{
			// Removes a post still waiting in the queue. Nulling the field also stops a run that
			// is already under way at its identity check.
			removeCallbacks(_slideshowTask);
			_slideshowTask = null;
		}
	}

	/**
	 * Logs the action, hands the work to the UI thread and reports done at once, whatever the
	 * action changes.
	 */
	@Override
	public void executeAction(final OverlayAction action, ExecutionDelegate executionDelegate, OnEventOverlayBinding.Type eventType)
	{
		DpsLog.d(DpsLogCategory.OVERLAYS, "Multi-state overlay %s is handling action %s", _overlay.id, action.getClass().getSimpleName());
		// Views change on the UI thread; the action counts as done once it is handed there.
		_threadUtils.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				if (action instanceof NextStateOverlayAction)
				{
					NextStateOverlayAction next = (NextStateOverlayAction) action;
					// Next-state actions use the overlay's own transition duration.
					stepState(next.isForwardDirection, next.stopAtEnd, _overlay.stateTransitionDuration);
				}
				else if (action instanceof ChangeStateOverlayAction)
					showState(indexOf(((ChangeStateOverlayAction) action).state), _overlay.stateTransitionDuration, true);
				else if (action instanceof PlaySlideshowOverlayAction)
				{
					boolean wasPlaying = _slideshowTask != null;
					stopSlideshow();
					// A toggle action while a slideshow plays only stops it. Any other play action
					// restarts the slideshow with this action's settings.
					if (!(wasPlaying && ((PlaySlideshowOverlayAction) action).toggle))
						startSlideshow((PlaySlideshowOverlayAction) action);
				}
				else if (action instanceof StopOverlayAction || action instanceof PauseOverlayAction)
					stopSlideshow();
				else if (action instanceof ResetOverlayAction)
				{
					stopSlideshow();
					// Reset shows the default state without a fade. Nothing changes if the default
					// state is already shown or there is none.
					if (_overlay.defaultState != null)
						showState(indexOf(_overlay.defaultState.id), 0, true);
				}
				else
					DpsLog.w(DpsLogCategory.OVERLAYS, "Unhandled action %s", action);
			}
		});
		executionDelegate.done();
	}

	private void dispatchEvent(OnEventOverlayBinding.Type type)
	{
		// Each event carries its type and this view as its source.
		Event event = new Event();
		event.type = type;
		event.view = this;
		_eventSignal.dispatch(event);
	}

	private final OnGestureListener.SimpleOnGestureListener _gestureListener = new OnGestureListener.SimpleOnGestureListener()
	{
		@Override
		public boolean onDown(MotionEvent e)
		{
			return true;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e)
		{
			// A single tap sends CLICK, and the method returns false.
			dispatchEvent(OnEventOverlayBinding.Type.CLICK);
			return false;
		}

		@Override
		public boolean onDoubleTap(MotionEvent e)
		{
			dispatchEvent(OnEventOverlayBinding.Type.DOUBLECLICK);
			return false;
		}

		/**
		 * A swipe along the overlay's swipe axis is its own: it steps the states when it ends.
		 */
		@Override
		public OnGestureListener.ScrollDescriptor canScroll(OnGestureListener.Vector2D desiredScroll)
		{
			OnGestureListener.Vector2D consumed = swipeAxis(desiredScroll.x, desiredScroll.y);
			if (consumed.x == 0 && consumed.y == 0)
				return null;
			OnGestureListener.ScrollDescriptor descriptor = new OnGestureListener.ScrollDescriptor();
			descriptor.consumed = consumed;
			return descriptor;
		}

		@Override
		public OnGestureListener.Vector2D doScroll(OnGestureListener.Vector2D desiredScroll, OnGestureListener.Vector2D allowedScroll,
				OnGestureListener.ScrollDescriptor scrollDescriptor)
		{
			// Nothing moves while dragging. The step happens only in onFling.
			return desiredScroll;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
		{
			// Velocities are cut to whole pixels, so a velocity of less than 1 in size counts as
			// no fling.
			OnGestureListener.Vector2D velocity = swipeAxis((int) velocityX, (int) velocityY);
			int speed = velocity.x != 0 ? velocity.x : velocity.y;
			if (speed == 0)
				return false;
			// Swiping towards the start (left or up) shows the next state, unless reversed.
			boolean reverse = _overlay.swipeBehavior == MultiStateOverlay.SwipeBehavior.HORIZONTAL_REVERSE
					|| _overlay.swipeBehavior == MultiStateOverlay.SwipeBehavior.VERTICAL_REVERSE;
			// With HORIZONTAL swipes, a velocityX of -800 gives speed < 0, so the step is forward.
			// HORIZONTAL_REVERSE steps backward. When circular view is off, the step stops at the
			// ends, and the fling counts as handled even then.
			stepState((speed < 0) != reverse, !_overlay.circularViewEnabled, _overlay.stateTransitionDuration);
			return true;
		}
	};

	/**
	 * The part of a vector along the overlay's swipe axis; nothing when it has none.
	 */
	private OnGestureListener.Vector2D swipeAxis(int x, int y)
	{
		switch (_overlay.swipeBehavior)
		{
			case HORIZONTAL:
			case HORIZONTAL_REVERSE:
				return new OnGestureListener.Vector2D(x, 0);
			case VERTICAL:
			case VERTICAL_REVERSE:
				return new OnGestureListener.Vector2D(0, y);
			default:
				// Any other swipe behaviour gives (0,0), which both canScroll and onFling treat as
				// no swipe.
				return new OnGestureListener.Vector2D(0, 0);
		}
	}

	@Override
	public OnGestureListener getOnGestureListener()
	{
		return _gestureListener;
	}

	@Override
	public GestureDetector.OnDoubleTapListener getOnDoubleTapListener()
	{
		// The same listener also receives double taps, which it sends as DOUBLECLICK events.
		return _gestureListener;
	}

	@Override
	public Signal<Event> getEventSignal()
	{
		return _eventSignal;
	}

	@Override
	public Signal<PropertyChange> getPropertyChangeSignal()
	{
		return _propertyChangeSignal;
	}

	@Override
	public void handleMatch(MatchOverlayBinding binding, boolean isMatched)
	{
		// A "state" binding sets this overlay to the binding's value for a match or a mismatch.
		if ("state".equals(binding.attributeToSet))
		{
			final String stateId = isMatched ? binding.valueToSetIfMatch : binding.valueToSetIfNoMatch;
			// A null value for the match outcome leaves the state alone.
			if (stateId != null)
				_threadUtils.runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						// The change is triggered, so it also unhides an overlay hidden until
						// triggered.
						showState(indexOf(stateId), _overlay.stateTransitionDuration, true);
					}
				});
		}
	}

	@Override
	public void registerChildrenForBinding(OverlayBindingActionService bindingActionService)
	{
		// Each child overlay registers itself through its own lifecycle delegate.
	}

	@Override
	public void unregisterChildrenForBinding(OverlayBindingActionService bindingActionService)
	{
	}

	@Override
	public MultiStateOverlay getData()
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
		// Only the shown state counts toward memory, and nothing counts before a state is shown.
		return _currentIndex < 0 ? 0 : _stateViews.get(_currentIndex).getMemoryEstimate(lifecycleState);
	}

	@Override
	public boolean setLayerType(int layerType)
	{
		// Returns false and leaves the layer type as it is.
		return false;
	}
}
