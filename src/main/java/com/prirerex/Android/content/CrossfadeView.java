package com.prirerex.Android.content;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.prirerex.Android.collectionview.controller.WindowLocation;
import com.prirerex.Android.content.delegates.ContentLifecycleDelegate;
import com.prirerex.Android.content.delegates.IContentLifecycle;
import com.prirerex.Android.signal.Signal;
import com.prirerex.Android.signal.SignalFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * Stacks up to three layers of the same content, each filling the view: a background (a quick,
 * coarse rendering such as a thumbnail), the foreground (the content itself) and a viewport layer
 * (the zoomed-in part on screen). Lifecycle calls and scaling go to every layer. The foreground
 * fades in over the background once it is fully rendered; this view counts as partly ready when
 * only the background is, and as fully ready with the foreground.
 */
public class CrossfadeView extends FrameLayout implements IContent, IScalableContent {

	private final IContent _backgroundView;
	private final IContent _foregroundView;
	private final List<IContent> _layers = new ArrayList<IContent>();
	private final long _crossfadeDuration;
	private final ContentLifecycleDelegate _lifecycleDelegate;

	/**
	 * Follows the layers' ready states, and starts the fade once the foreground is ready.
	 */
	private final Signal.Handler<IContent> _layerReadyHandler = new Signal.Handler<IContent>() {
		@Override
		public void onDispatch(IContent layer) {
			if (layer == _foregroundView && layer.getLifecycleDelegate().getReadyState() == IContentLifecycle.ReadyState.FULL
					&& _lifecycleDelegate.getReadyState() != IContentLifecycle.ReadyState.FULL) {
				final View foreground = _foregroundView.getView();
				if (_crossfadeDuration > 0 && _backgroundView != null) {
					foreground.setAlpha(0f);
					foreground.animate().alpha(1f).setDuration(_crossfadeDuration);
				}
			}
			updateReadyState();
		}
	};

	/**
	 * @param crossfadeDuration the fade in milliseconds; a negative one takes the system's short
	 *                          animation time
	 */
	public CrossfadeView(Activity activity, LoadPriority.ContentType contentType, IContent backgroundView, IContent foregroundView,
			IContent viewportView, SignalFactory signalFactory, int crossfadeDuration) {
		super(activity);

		_backgroundView = backgroundView;
		_foregroundView = foregroundView;
		_crossfadeDuration = crossfadeDuration >= 0 ? crossfadeDuration
				: activity.getResources().getInteger(android.R.integer.config_shortAnimTime);

		for (IContent layer : new IContent[] { backgroundView, foregroundView, viewportView }) {
			if (layer != null) {
				_layers.add(layer);
				addView(layer.getView(), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			}
		}

		_lifecycleDelegate = new ContentLifecycleDelegate(this, contentType, signalFactory) {
			@Override
			public void onOutside() {
				super.onOutside();
				for (IContent layer : _layers) {
					layer.getLifecycleDelegate().onOutside();
				}
			}

			@Override
			public void onFar(int subPriority, WindowLocation location) {
				super.onFar(subPriority, location);
				listenToLayers();
				for (IContent layer : _layers) {
					layer.getLifecycleDelegate().onFar(subPriority, location);
				}
			}

			@Override
			public void onNear(int subPriority, WindowLocation location) {
				super.onNear(subPriority, location);
				listenToLayers();
				for (IContent layer : _layers) {
					layer.getLifecycleDelegate().onNear(subPriority, location);
				}
			}

			@Override
			public void onInView() {
				super.onInView();
				listenToLayers();
				for (IContent layer : _layers) {
					layer.getLifecycleDelegate().onInView();
				}
			}

			@Override
			public void onExitFar() {
				super.onExitFar();
				// The layers drop their ready handlers here; the next onFar, onNear or onInView adds
				// them again.
				for (IContent layer : _layers) {
					layer.getLifecycleDelegate().onExitFar();
				}
				updateReadyState();
			}

			@Override
			public void onFocus() {
				super.onFocus();
				for (IContent layer : _layers) {
					layer.getLifecycleDelegate().onFocus();
				}
			}

			@Override
			public void onUnfocus() {
				super.onUnfocus();
				for (IContent layer : _layers) {
					layer.getLifecycleDelegate().onUnfocus();
				}
			}
		};
	}

	private void listenToLayers() {
		for (IContent layer : _layers) {
			layer.getLifecycleDelegate().addReadyToDisplayHandler(_layerReadyHandler);
		}
	}

	private void updateReadyState() {
		final IContentLifecycle.ReadyState readyState;
		if (_foregroundView.getLifecycleDelegate().getReadyState() == IContentLifecycle.ReadyState.FULL) {
			readyState = IContentLifecycle.ReadyState.FULL;
		} else if (_backgroundView != null && _backgroundView.getLifecycleDelegate().getReadyState() == IContentLifecycle.ReadyState.FULL) {
			readyState = IContentLifecycle.ReadyState.PARTIAL;
		} else {
			readyState = IContentLifecycle.ReadyState.NONE;
		}
		_lifecycleDelegate.setReadyState(readyState);
	}

	@Override
	public View getView() {
		return this;
	}

	@Override
	public IContentLifecycle getLifecycleDelegate() {
		return _lifecycleDelegate;
	}

	/**
	 * The sum of what the layers hold in that state.
	 */
	@Override
	public int getMemoryEstimate(IContentLifecycle.LifecycleState lifecycleState) {
		int estimate = 0;
		for (IContent layer : _layers) {
			estimate += layer.getMemoryEstimate(lifecycleState);
		}
		return estimate;
	}

	@Override
	public boolean setLayerType(int layerType) {
		setLayerType(layerType, null);
		return true;
	}

	@Override
	public void setScalingFactor(float anchorScalingFactor, float currentScalingFactor, Rect viewport, boolean isEndOfMotion) {
		for (IContent layer : _layers) {
			if (layer instanceof IScalableContent) {
				((IScalableContent) layer).setScalingFactor(anchorScalingFactor, currentScalingFactor, viewport, isEndOfMotion);
			}
		}
	}

	@Override
	public void setViewportWhenScaled(Rect viewport, boolean viewInMotion) {
		for (IContent layer : _layers) {
			if (layer instanceof IScalableContent) {
				((IScalableContent) layer).setViewportWhenScaled(viewport, viewInMotion);
			}
		}
	}
}
