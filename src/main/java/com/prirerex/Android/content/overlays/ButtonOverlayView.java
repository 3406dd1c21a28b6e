/*
 * Shows a button overlay as a normal bitmap and a pressed bitmap combined in a StateListDrawable,
 * with the pressed view state choosing which one is drawn. The lifecycle delegate created in the
 * constructor drives memory use: bitmaps are rendered asynchronously when the view comes near or
 * into view, and they are cancelled and released when it moves far, outside or exits far. Touches
 * arrive only through the gesture listener, which toggles the pressed state and dispatches CLICK
 * on the event signal. The pressed state can also be set by a "selected" match binding, and it is
 * saved to the overlay data store on exit far and read back in the constructor.
 */
package com.prirerex.Android.content.overlays;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.prirerex.Android.analytics.OverlayTracker;
import com.prirerex.Android.articlemodel.ButtonOverlay;
import com.prirerex.Android.articlemodel.IOverlayBinding;
import com.prirerex.Android.articlemodel.MatchOverlayBinding;
import com.prirerex.Android.articlemodel.OnEventOverlayBinding;
import com.prirerex.Android.articlemodel.OverlayAction;
import com.prirerex.Android.articlemodel.StartOverlayAction;
import com.prirerex.Android.collectionview.CollectionContext;
import com.prirerex.Android.collectionview.DynamicContentContext;
import com.prirerex.Android.collectionview.controller.WindowLocation;
import com.prirerex.Android.collectionview.gesture.HasOnDoubleTapListener;
import com.prirerex.Android.collectionview.gesture.HasOnGestureListener;
import com.prirerex.Android.collectionview.gesture.OnGestureListener;
import com.prirerex.Android.content.AbstractRenderer;
import com.prirerex.Android.content.IContent;
import com.prirerex.Android.content.RendererFactory;
import com.prirerex.Android.content.delegates.ContentLifecycleDelegate;
import com.prirerex.Android.content.delegates.IContentLifecycle;
import com.prirerex.Android.content.overlays.binding.IBindableOverlayView;
import com.prirerex.Android.content.overlays.binding.IOverlayActionTarget;
import com.prirerex.Android.content.overlays.binding.OverlayBindingActionService;
import com.prirerex.Android.debug.log.DpsLog;
import com.prirerex.Android.debug.log.DpsLogCategory;
import com.prirerex.Android.image.RefCountedBitmap;
import com.prirerex.Android.model.Article;
import com.prirerex.Android.signal.Signal;
import com.prirerex.Android.signal.SignalFactory;
import com.prirerex.Android.utils.BitmapUtils;
import com.prirerex.Android.utils.concurrent.ThreadUtils;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.ListenableFuture;

import java.util.concurrent.CancellationException;

public class ButtonOverlayView extends ImageButton implements ScaleGestureDetector.OnScaleGestureListener, HasOnDoubleTapListener, HasOnGestureListener,
		IContent, IBindableOverlayView, IOverlayActionTarget {

	private final OverlayBindingActionService _bindingService;
	private final RendererFactory _rendererFactory;

	/**
	 * Cleared on each onDown and set by a long press, scroll, double tap, scale begin or a
	 * dispatched CLICK, so onUp sends at most one CLICK per touch and none once another gesture
	 * has taken over.
	 */
	private boolean _gestureHandled;

	private OnGestureListener.SimpleOnGestureListener _gestureListener = null;

	/**
	 * The pressed state from before the touch, restored when the touch turns into a scroll, double
	 * tap or scale so that gesture does not leave the button looking pressed.
	 */
	private boolean _isPressedBeforeOnDown = false;

	private AbstractRenderer _upStateRenderer = null;
	/**
	 * Non-null from the moment a render starts until unloadAssets cancels it, so loadAssets never
	 * starts a second render for the same state.
	 */
	private ListenableFuture<RefCountedBitmap> _upStateFuture = null;
	/**
	 * A reference held by this view; unloadAssets releases it, and any result that arrives too
	 * late is released in onSuccess instead.
	 */
	private RefCountedBitmap _upStateBitmap = null;

	private AbstractRenderer _downStateRenderer = null;
	private ListenableFuture<RefCountedBitmap> _downStateFuture = null;
	private RefCountedBitmap _downStateBitmap = null;
	private OverlayTracker _tracker = null;
	private final SignalFactory _signalFactory;
	private final ThreadUtils _threadUtils;

	private final int _memoryEstimate;
	private SignalFactory.SignalImpl<PropertyChange> _propertyChangeSignal;
	private SignalFactory.SignalImpl<Event> _eventSignal;
	private final DynamicContentContext _contentContext;
	private final ButtonOverlay _overlay;
	/**
	 * When true, lifting the finger does not clear the pressed state, because handleMatch controls
	 * it.
	 */
	private final boolean _hasMatchBinding;
	private ContentLifecycleDelegate _lifecycleDelegate;

	ButtonOverlayView(final CollectionContext collectionContext, DynamicContentContext contentContext, ButtonOverlay overlay,
			final IOverlayDataStore dataStore, RendererFactory rendererFactory, SignalFactory signalFactory, ThreadUtils threadUtils,
			BitmapUtils bitmapUtils) {
		super(collectionContext.getActivity());
		_bindingService = collectionContext.getOverlayBindingActionService();
		_rendererFactory = rendererFactory;
		_signalFactory = signalFactory;
		_threadUtils = threadUtils;
		_propertyChangeSignal = _signalFactory.createSignal();
		_eventSignal = _signalFactory.createSignal();
		_contentContext = contentContext;
		_overlay = overlay;
		_tracker = new OverlayTracker(overlay, (Article) contentContext.getDynamicContent(), collectionContext.getCollectionElement());
		if (_overlay.contentDescriptionForAutomation != null) {
			setContentDescription(_overlay.contentDescriptionForAutomation);
		}

		// Stops at the first MatchOverlayBinding; a null bindings list leaves this false.
		boolean hasMatchBinding = false;
		if (_overlay.bindings != null) {
			for (IOverlayBinding binding : _overlay.bindings) {
				if (binding instanceof MatchOverlayBinding) {
					hasMatchBinding = true;
					break;
				}
			}
		}
		_hasMatchBinding = hasMatchBinding;

		// With no background, FIT_XY scaling and no padding, the bitmap fills the view bounds
		// exactly.
		setBackgroundColor(Color.TRANSPARENT);
		setScaleType(ImageView.ScaleType.FIT_XY);
		setPadding(0, 0, 0, 0);
		initializeGestureDetector();

		if (_overlay.normalAsset != null) {
			_upStateRenderer = _rendererFactory.rendererForAsset(_overlay.normalAsset);
		}

		if (_overlay.downAsset != null) {
			_downStateRenderer = _rendererFactory.rendererForAsset(_overlay.downAsset);
		}

		// Applies a saved pressed state, if one was stored, before any touch or match can change
		// it.
		restoreFromDataStore(dataStore);
		// Loading runs after the super call and unloading runs before it. Exit far also saves the
		// pressed state so a later view built with the same data store starts in that state.
		_lifecycleDelegate = new OverlayLifecycleDelegate(this, _bindingService, signalFactory) {
			@Override
			public void onNear(int subPriority, WindowLocation windowLocation) {
				super.onNear(subPriority, windowLocation);
				// If onNear and onInView both fire, the second loadAssets only refreshes load
				// priorities, because both futures are already set.
				loadAssets();
			}

			@Override
			public void onInView() {
				super.onInView();
				loadAssets();
			}

			@Override
			public void onFar(int subPriority, WindowLocation windowLocation) {
				unloadAssets();
				super.onFar(subPriority, windowLocation);
			}

			@Override
			public void onOutside() {
				unloadAssets();
				super.onOutside();
			}

			@Override
			public void onExitFar() {
				unloadAssets();
				storeIntoDataStore(dataStore);
				super.onExitFar();
			}
		};
		restoreFromDataStore(dataStore);

		// Sum of the estimated sizes of both state bitmaps. getMemoryEstimate reports it only in
		// NEAR and IN_VIEW and reports 0 in every other state.
		int estimate = (_overlay.normalAsset == null) ? 0 : bitmapUtils.getEstimatedBitmapSizeInBytes(_overlay.normalAsset.size.width,
				_overlay.normalAsset.size.height);
		// For example, with a normal asset and no down asset, the estimate is just the normal
		// bitmap's estimated size plus 0.
		estimate += (_overlay.downAsset == null) ? 0 : bitmapUtils.getEstimatedBitmapSizeInBytes(_overlay.downAsset.size.width,
				_overlay.downAsset.size.height);
		_memoryEstimate = estimate;
	}

	private void initializeGestureDetector() {
		_gestureListener = new OnGestureListener.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				DpsLog.d(DpsLogCategory.OVERLAYS, "Button onDown");
				// Read before setPressed(true) so the prior state can be restored later.
				_isPressedBeforeOnDown = isPressed();
				_gestureHandled = false;
				setPressed(true);
				return true;
			}

			@Override
			public void onLongPress(MotionEvent e) {
				DpsLog.d(DpsLogCategory.OVERLAYS, "Button long press");
				_gestureHandled = true;
			}

			@Override
			public boolean onUp(MotionEvent ev) {
				DpsLog.d(DpsLogCategory.OVERLAYS, "Button onUp");
				// With a match binding, the pressed state stays until handleMatch changes it.
				if (!_hasMatchBinding) {
					setPressed(false);
				}
				// A plain tap therefore produces CLICK here, while long press, scroll, double tap
				// and scale suppress it. Returning false leaves the up event unconsumed.
				if (!_gestureHandled) {
					dispatchEvent(OnEventOverlayBinding.Type.CLICK);
					_gestureHandled = true;
				}
				return false;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				DpsLog.d(DpsLogCategory.OVERLAYS, "Button onSingleTapUp");
				if (!_hasMatchBinding) {
					setPressed(false);
				}
				return true;
			}

			@Override
			public void onCancel() {
				DpsLog.d(DpsLogCategory.OVERLAYS, "Cancel?!?");
			}

			@Override
			public OnGestureListener.ScrollDescriptor canScroll(OnGestureListener.Vector2D scroll) {
				// A scroll means this is not a tap: the prior pressed state comes back and onUp
				// will not click.
				setPressed(_isPressedBeforeOnDown);
				_gestureHandled = true;
				return null;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				DpsLog.d(DpsLogCategory.OVERLAYS, "Button onDoubleTap");
				setPressed(_isPressedBeforeOnDown);
				_gestureHandled = true;
				return true;
			}
		};
	}

	/**
	 * The same listener object serves as both the gesture and the double-tap listener, so they
	 * share _gestureHandled.
	 */
	@Override
	public OnGestureListener getOnGestureListener() {
		return _gestureListener;
	}

	@Override
	public GestureDetector.OnDoubleTapListener getOnDoubleTapListener() {
		return _gestureListener;
	}

	public boolean onScaleBegin(ScaleGestureDetector detector) {
		// Returning false tells ScaleGestureDetector not to go on with this scale gesture; the
		// touch has already been marked as handled so no CLICK follows.
		setPressed(_isPressedBeforeOnDown);
		_gestureHandled = true;
		return false;
	}

	public boolean onScale(ScaleGestureDetector detector) {
		return false;
	}

	public void onScaleEnd(ScaleGestureDetector detector) {
	}

	private void loadAssets() {
		// When every required bitmap is present, only the ready state is set; nothing is rendered
		// again.
		if (allBitmapsAreLoaded()) {
			// Already loaded, don't load again!
			_lifecycleDelegate.setReadyState(IContentLifecycle.ReadyState.FULL);
			return;
		} else {
			if (_upStateRenderer != null) {
				// The priority is updated on every call, even while a render is already running,
				// so it follows the current lifecycle position.
				_upStateRenderer.setLoadPriority(_lifecycleDelegate.getLoadPriority());
				if (_upStateFuture == null) {
					_upStateFuture = startRendering(_upStateRenderer);
				}
			}
			if (_downStateRenderer != null) {
				_downStateRenderer.setLoadPriority(_lifecycleDelegate.getLoadPriority());
				if (_downStateFuture == null) {
					_downStateFuture = startRendering(_downStateRenderer);
				}
			}
		}
	}

	private ListenableFuture<RefCountedBitmap> startRendering(final AbstractRenderer renderer) {
		return renderer.renderAsync(new FutureCallback<RefCountedBitmap>() {
			@Override
			public void onSuccess(RefCountedBitmap result) {
				// States ordered before NEAR are ones in which unloadAssets has run or should have
				// run, so holding the bitmap would break the memory estimate of 0.
				if (_lifecycleDelegate.getLifecycleState().ordinal() < IContentLifecycle.LifecycleState.NEAR.ordinal()) {
					// We're now farther away than we want to be, so we can just drop the result.
					if (result != null) {
						result.release();
					}
					return;
				}
				// A null result is stored as null. If that asset exists, allBitmapsAreLoaded stays
				// false and the drawable is not rebuilt.
				if (result == null) {
					DpsLog.w(DpsLogCategory.HYPERLINKS, "Failed to load button state! Resulting bitmap was null.");
				}
				// The renderer's identity tells which state this bitmap belongs to.
				if (renderer == _downStateRenderer) {
					_downStateBitmap = result;
				} else if (renderer == _upStateRenderer) {
					_upStateBitmap = result;
				}

				// The drawable is built once, after the last required bitmap arrives. It is posted
				// to the UI thread because views may only be changed there.
				if (allBitmapsAreLoaded()) {
					_threadUtils.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							updateDrawable();
						}
					});
				}
			}

			@Override
			public void onFailure(Throwable t) {
				// Cancellations come from unloadAssets and are expected, so they are not logged.
				if (!(t instanceof CancellationException)) {
					DpsLog.w(DpsLogCategory.HYPERLINKS, t, "Failed to load button state!");
				}
			}
		});
	}

	/**
	 * For example, with a normal asset, no down asset and the up bitmap loaded, this is true; a
	 * declared asset whose bitmap is still null makes it false.
	 */
	private boolean allBitmapsAreLoaded() {
		return (_overlay.downAsset == null || _downStateBitmap != null) && (_overlay.normalAsset == null || _upStateBitmap != null);
	}

	private void updateDrawable() {
		// The pressed entry must be added first: StateListDrawable uses the first matching entry,
		// and the empty state set after it matches every state.
		final StateListDrawable drawables = new StateListDrawable();
		if (_downStateBitmap != null) {
			drawables.addState(new int[] { android.R.attr.state_pressed }, new BitmapDrawable(getContext().getResources(),
					_downStateBitmap.getBitmap()));
		}
		if (_upStateBitmap != null) {
			drawables.addState(new int[] {}, new BitmapDrawable(getContext().getResources(), _upStateBitmap.getBitmap()));
		}
		setImageDrawable(drawables);
		_lifecycleDelegate.setReadyState(IContentLifecycle.ReadyState.FULL);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Disables ImageButton's own touch handling; pressed state and clicks come only from the
		// gesture listener callbacks.
		return false;
	}

	private void unloadAssets() {
		// The drawable is cleared first so the view no longer draws the bitmaps that are released
		// below.
		setImageDrawable(null);
		if (_downStateFuture != null) {
			// Nulling the future lets the next loadAssets start a fresh render.
			_downStateFuture.cancel(true);
			_downStateFuture = null;
		}
		if (_downStateRenderer != null) {
			_downStateRenderer.cancel();
		}
		if (_downStateBitmap != null) {
			_downStateBitmap.release();
			_downStateBitmap = null;
		}
		if (_upStateFuture != null) {
			_upStateFuture.cancel(true);
			_upStateFuture = null;
		}
		if (_upStateRenderer != null) {
			_upStateRenderer.cancel();
		}
		if (_upStateBitmap != null) {
			_upStateBitmap.release();
			_upStateBitmap = null;
		}
		_lifecycleDelegate.setReadyState(IContentLifecycle.ReadyState.NONE);
	}

	@Override
	public View getView() {
		return this;
	}

	@Override
	public IContentLifecycle getLifecycleDelegate() {
		return _lifecycleDelegate;
	}

	public OverlayTracker getTracker() {
		return _tracker;
	}

	@Override
	public boolean setLayerType(int layerType) {
		return false;
	}

	@Override
	public int getMemoryEstimate(IContentLifecycle.LifecycleState state) {
		// Memory is counted only in the states where loadAssets runs.
		switch (state) {
		case NEAR:
		case IN_VIEW:
			return _memoryEstimate;
		default:
			return 0;
		}
	}

	@Override
	public ButtonOverlay getData() {
		return _overlay;
	}

	@Override
	public DynamicContentContext getContentContext() {
		return _contentContext;
	}

	private void storeIntoDataStore(IOverlayDataStore dataStore) {
		// Only the pressed state is persisted for this overlay.
		dataStore.storeDataForOverlay(getData(), isPressed());
	}

	private void restoreFromDataStore(IOverlayDataStore dataStore) {
		Object data = dataStore.retrieveDataForOverlay(getData());
		// Anything other than a Boolean, including null, leaves the current state unchanged.
		if (data instanceof Boolean) {
			setPressed((boolean) data);
		}
	}

	@Override
	public void handleMatch(MatchOverlayBinding binding, boolean matches) {
		// Other attributes are ignored. postSetPressed is used because this may be called from a
		// thread other than the main thread.
		if (binding.attributeToSet.equals("selected")) {
			postSetPressed(matches);
		}
	}

	@Override
	public Signal<PropertyChange> getPropertyChangeSignal() {
		return _propertyChangeSignal;
	}

	@Override
	public Signal<Event> getEventSignal() {
		return _eventSignal;
	}

	private void dispatchEvent(OnEventOverlayBinding.Type type) {
		final Event event = new Event();
		event.type = type;
		event.view = this;
		_eventSignal.dispatch(event);
	}

	@Override
	public void registerChildrenForBinding(OverlayBindingActionService bindingService) {
		// We have no children
	}

	@Override
	public void unregisterChildrenForBinding(OverlayBindingActionService bindingService) {
		// We have no children
	}

	@Override
	public void executeAction(OverlayAction action, ExecutionDelegate executionDelegate, OnEventOverlayBinding.Type triggeringEvent) {
		// A StartOverlayAction acts as a simulated tap: CLICK is posted to the UI thread. done()
		// is called right away in both branches, before that click runs.
		if (action instanceof StartOverlayAction) {
			DpsLog.d(DpsLogCategory.OVERLAYS, "Button is handling action %s: \"%s\"", action.getClass().getSimpleName(), _overlay.id);
			_threadUtils.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					dispatchEvent(OnEventOverlayBinding.Type.CLICK);
				}
			});
			executionDelegate.done();
		} else {
			// We don't know how to handle that action
			DpsLog.w(DpsLogCategory.OVERLAYS, "Unhandled action %s", action);
			executionDelegate.done();
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		// super.onWindowFocusChanged clears the pressed state, so the last value recorded by
		// setPressed is read first.
		boolean wasPressed = _pressed;
		super.onWindowFocusChanged(hasWindowFocus);
		setPressed(wasPressed); // super.onWindowFocusChanged resets our pressed state to false. Let's not do that!
	}

	/**
	 * A copy of the last value passed to setPressed, kept so onWindowFocusChanged can put it back.
	 */
	private boolean _pressed;

	@Override
	public void setPressed(boolean pressed) {
		super.setPressed(pressed);
		_pressed = pressed;
	}

	private void postSetPressed(final boolean pressed) {
		// On the main thread the state is applied at once; otherwise it is posted to the UI
		// thread.
		if (_threadUtils.isMainThread()) {
			setPressed(pressed);
		} else {
			final boolean pressedForRunnable = pressed;
			_threadUtils.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					setPressed(pressedForRunnable);
				}
			});
		}
	}
}
