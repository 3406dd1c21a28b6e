/*
 * Shows one article asset as a bitmap produced by an AbstractRenderer, loading it when the
 * lifecycle delegate moves the view near or into view and releasing it when the view leaves.
 * Lifecycle callbacks set _shouldRenderAsset and call loadContent, which either renders
 * synchronously or starts renderAsync. Results reach postBitmap, which parks the bitmap in
 * _postedBitmap until onDraw swaps it into _canvasBitmap. For viewport-scalable renderers,
 * setScalingFactor and setViewportWhenScaled re-render the visible viewport, delayed through
 * _loadAndUnloadRunnable. Loading and posting throw if called off the main thread, and most state
 * changes are synchronized on the view.
 */
package com.prirerex.Android.content;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.View;

import com.prirerex.Android.MainApplication;
import com.prirerex.Android.articlemodel.Asset;
import com.prirerex.Android.articlemodel.PdfAsset;
import com.prirerex.Android.collectionview.CollectionContext;
import com.prirerex.Android.collectionview.controller.WindowLocation;
import com.prirerex.Android.content.delegates.ContentLifecycleDelegate;
import com.prirerex.Android.content.delegates.IContentLifecycle;
import com.prirerex.Android.debug.log.DpsLog;
import com.prirerex.Android.debug.log.DpsLogCategory;
import com.prirerex.Android.image.RefCountedBitmap;
import com.prirerex.Android.signal.SignalFactory;
import com.prirerex.Android.utils.BitmapUtils;
import com.prirerex.Android.utils.UiUtils;
import com.prirerex.Android.utils.concurrent.CalledFromWrongThreadException;
import com.prirerex.Android.utils.concurrent.ThreadUtils;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.ListenableFuture;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;

import javax.inject.Inject;

/**
 * View that renders an article asset through a renderer and loads or unloads
 * the rendered bitmap as its lifecycle state changes.
 */
public class AssetView extends View implements IContent, IScalableContent,
        OnImmediateScreenChangeListener {

	/**
	 * MAIN makes loadContent render synchronously on the calling thread; BACKGROUND starts an
	 * asynchronous render, and only when none is pending.
	 */
	public enum ThreadPreference {
		MAIN, BACKGROUND
	};

	@Inject
	ThreadUtils _threadUtils;
	@Inject
	MemoryManager _memoryManager;
	@Inject
	BitmapUtils _bitmapUtils;
	protected final Rect _currentViewport = new Rect();
	/**
	 * Non-null while an asynchronous render is in flight; this stops loadContent from starting
	 * another and stops setViewportWhenScaled from changing the viewport. It is cleared by
	 * postBitmap, by the failure callback, or by cancelAndReset.
	 */
	private ListenableFuture<RefCountedBitmap> _future = null;
	/**
	 * Bitmap accepted by postBitmap but not yet drawn; onDraw moves it into _canvasBitmap. Each of
	 * the two fields holds one reference, released when it is replaced or reset.
	 */
	protected RefCountedBitmap _postedBitmap = null;
	protected RefCountedBitmap _canvasBitmap = null;
	/**
	 * Stored already multiplied by _scalingFactorAdjuster, like _anchorScalingFactor, so the two
	 * compare directly with each other and with the factor a rendered bitmap carries.
	 */
	protected float _scalingFactor = 1;
	protected float _scalingFactorAdjuster = 1;
	protected float _anchorScalingFactor = 1;
	/**
	 * True while a scale gesture runs (setScalingFactor with isEndOfMotion false); it suppresses
	 * viewport re-renders in setViewportWhenScaled.
	 */
	private boolean _scaleActive = false;
	/**
	 * Set when postBitmap accepts a bitmap; loadContent does nothing while it is true, so
	 * cancelAndReset or postLoadContent must clear it before a new render.
	 */
	protected boolean _isBitmapRendered = false;
	protected final Rect _canvasBitmapRect = new Rect();// we reuse this for the
														// onDraw() call
	private boolean _shouldRenderAsset = false;
	/**
	 * False while _loadAndUnloadRunnable is posted but has not yet run, which keeps
	 * postLoadContent(false) from posting it again.
	 */
	private boolean _loadRunnableCompleted = true;
	private final Runnable _loadAndUnloadRunnable = new Runnable() {

		@Override
		public void run() {
			try {
				// Runs on the UI thread through postOnUiThread; the finally block allows posting
				// again even if the load throws.
				if (_shouldRenderAsset) {
					loadContent(ThreadPreference.BACKGROUND);
				} else {
					cancelAndReset();
				}
			} finally {
				_loadRunnableCompleted = true;
			}
		}
	};

	protected final CollectionContext _context;
	protected final Asset _asset;
	protected final AbstractRenderer _renderer;
	protected final LoadPriority.ContentType _contentType;
	/**
	 * Computed once in the constructor and returned by getMemoryEstimate for the states in which
	 * content is counted.
	 */
	private final int _memoryEstimate;
	protected final ContentLifecycleDelegate _lifecycleDelegate;

	public AssetView(final CollectionContext context, final Asset asset,
			AbstractRenderer renderer,
			final LoadPriority.ContentType contentType,
			float anchorScalingFactor, float scalingFactorAdjuster,
			final SignalFactory signalFactory) {
		super(context.getActivity());
		MainApplication.getApplication().getApplicationGraph().inject(this);

		if (renderer == null) {
			throw new IllegalArgumentException("Renderer is null");
		}
		if (asset == null) {
			throw new IllegalArgumentException("Asset is null");
		}
		if (asset.size == null) {
			throw new IllegalArgumentException("Asset size is null");
		}
		this._context = context;
		this._asset = asset;
		this._renderer = renderer;
		this._contentType = contentType;
		_scalingFactorAdjuster = scalingFactorAdjuster;

		// Example: a PdfAsset of 1000 x 800 with anchor 1.5 and adjuster 1 is estimated as a 1500
		// x 1200 ARGB_8888 bitmap; other assets use their unscaled size.
		float estimateScalingFactor = 1;
		// Only PdfAsset sizes are scaled by the anchor scaling factor for the
		// memory estimate.
		if (_asset instanceof PdfAsset) {
			estimateScalingFactor = anchorScalingFactor
					* _scalingFactorAdjuster;
		}
		_memoryEstimate = _bitmapUtils.getEstimatedBitmapSizeInBytes(
				Math.round(_asset.size.width * estimateScalingFactor),
				Math.round(_asset.size.height * estimateScalingFactor),
				Bitmap.Config.ARGB_8888);

		// Each callback first removes any queued delayed run so that a stale load or unload cannot
		// follow the new state, then sets the renderer priority and _shouldRenderAsset before
		// loading or unloading.
		_lifecycleDelegate = new ContentLifecycleDelegate(this, contentType,
				signalFactory) {

			@Override
			public void onNear(final int subPriority, WindowLocation location) {
				super.onNear(subPriority, location);
				_renderer.setLoadPriority(new LoadPriority(contentType,
						IContentLifecycle.LifecycleState.NEAR, subPriority));
				removeLoadAndUnloadRunnable();
				_shouldRenderAsset = true;
				loadContent(ThreadPreference.BACKGROUND);
			}

			@Override
			public void onInView() {
				super.onInView();
				_renderer.setLoadPriority(new LoadPriority(contentType,
						IContentLifecycle.LifecycleState.IN_VIEW, 0));
				removeLoadAndUnloadRunnable();
				_shouldRenderAsset = true;
				loadContent(ThreadPreference.BACKGROUND);
			}

			@Override
			public void onFar(final int subPriority, WindowLocation location) {
				super.onFar(subPriority, location);
				// In FAR only background tiles and overlays stay loaded; other content types are
				// unloaded, and getMemoryEstimate reports 0 for them in FAR.
				switch (contentType) {
				case TILE_BACKGROUND:// namely images
				case OVERLAY_BACKGROUND:// namely videos
				{
					_renderer.setLoadPriority(new LoadPriority(contentType,
							IContentLifecycle.LifecycleState.FAR, subPriority));
					removeLoadAndUnloadRunnable();
					_shouldRenderAsset = true;
					loadContent(ThreadPreference.BACKGROUND);
					break;
				}
				default: {
					removeLoadAndUnloadRunnable();
					_shouldRenderAsset = false;
					unloadInternal();
					break;
				}
				}
			}

			@Override
			public void onOutside() {
				super.onOutside();
				removeLoadAndUnloadRunnable();
				_shouldRenderAsset = false;
				unloadInternal();
			}

			@Override
			public void onExitFar() {
				super.onExitFar();
				removeLoadAndUnloadRunnable();
				_shouldRenderAsset = false;
				unloadInternal();
			}
		};
		// The view starts registered as a visibility blocker; only setReadyState(FULL) removes it.
		_lifecycleDelegate.addVisibilityBlocker(this);
	}

	/**
	 * Drops a queued load-or-unload run, so a later postLoadContent(false) may post again.
	 */
	private void removeLoadAndUnloadRunnable() {
		_threadUtils.removeUiThreadRunnable(_loadAndUnloadRunnable);
		_loadRunnableCompleted = true;
	}

	@Override
	public ContentLifecycleDelegate getLifecycleDelegate() {
		return _lifecycleDelegate;
	}

	// Background content is rendered synchronously when the screen is entered.
	@Override
	public void onImmediateScreenEnter() {
		// Other content types are left to the lifecycle callbacks. loadContent still skips the
		// render if a bitmap is already marked rendered, or if the renderer is scalable and the
		// view is not IN_VIEW at a non-anchor scale.
		switch (_contentType) {
		case TILE_BACKGROUND:// namely images
		case OVERLAY_BACKGROUND:// namely videos
		{
			_shouldRenderAsset = true;
			loadContent(ThreadPreference.MAIN);
			break;
		}
		}
	}

	@Override
	public void onImmediateScreenExit() {
	}

	/**
	 * Schedules _loadAndUnloadRunnable on the UI thread. With postImmediate it cancels any pending
	 * render and posts with no delay even if a run is already queued; otherwise it posts after 500
	 * ms, and only if the previous run has finished, so rapid viewport changes collapse into one
	 * render.
	 */
	private synchronized void postLoadContent(boolean postImmediate) {
		if (!_threadUtils.isMainThread()) {
			throw new CalledFromWrongThreadException(
					"Must call on main thread. Variables not protected");
		}
		if (postImmediate) {
			_isBitmapRendered = false;
			_loadRunnableCompleted = false;
			if (_future != null) {
				_future.cancel(true);
			}
			_threadUtils.postOnUiThread(_loadAndUnloadRunnable, 0, true);
		} else {
			if (_loadRunnableCompleted) { // only post if last background render
											// has executed
				_loadRunnableCompleted = false;
				_isBitmapRendered = false;
				_threadUtils.postOnUiThread(_loadAndUnloadRunnable, 500L,
						true);
			}
		}
	}

	/**
	 * Renders only when no bitmap is marked rendered and either the renderer is not
	 * viewport-scalable or the view is IN_VIEW at a scale other than the anchor. A scalable
	 * renderer at anchor scale is not rendered here.
	 */
	private synchronized void loadContent(ThreadPreference thread) {
		if (!_threadUtils.isMainThread()) {
			throw new CalledFromWrongThreadException(
					"Must be called on main/ui thread");
		}

		if (!_isBitmapRendered) {
			if (!_renderer.isViewportScalable()
					|| (_scalingFactor != _anchorScalingFactor && _lifecycleDelegate
							.getLifecycleState() == IContentLifecycle.LifecycleState.IN_VIEW)) {
				if (thread == ThreadPreference.MAIN) {
					DpsLog.v(DpsLogCategory.PERFORMANCE,
							"%d %d AssetView.loadContent render()",
							SystemClock.uptimeMillis(), hashCode());
					// The synchronous render replaces any async one, whose result would otherwise
					// also reach postBitmap.
					if (_future != null) {
						_future.cancel(true);
					}
					try {
						DpsLog.d(DpsLogCategory.ARTICLE_VIEW,
								"Rendering on ui thread: %s : %d : %s  : %s",
								this.getClass().getSimpleName(), hashCode(),
								_contentType, _asset.uri);
						postBitmap(_renderer.render());
					} catch (InterruptedException e) {
						DpsLog.e(DpsLogCategory.ARTICLE_VIEW, e,
								"Interrupted while synchronously displaying poster!");
						// Every failure resets the view to ready state NONE, which keeps it
						// blocked; an OutOfMemoryError also reports the asset and state to the
						// memory manager.
						cancelAndReset();
					} catch (ExecutionException e) {
						DpsLog.e(DpsLogCategory.ARTICLE_VIEW, e,
								"Exception thrown while synchronously displaying poster!");
						cancelAndReset();
					} catch (OutOfMemoryError oom) {
						DpsLog.w(
								DpsLogCategory.MEMORY,
								"OutOfMemoryError - thread: %s, lifecycle state: %s, Asset: %s",
								thread, _lifecycleDelegate.getLifecycleState(),
								_asset.uri);
						cancelAndReset();
						_memoryManager.onOutOfMemory(_asset,
								_lifecycleDelegate.getLifecycleState());
					}
				} else {
					// An async render starts only when none is pending and the view is not
					// OUTSIDE.
					if (_future == null
							&& _lifecycleDelegate.getLifecycleState() != IContentLifecycle.LifecycleState.OUTSIDE) {
						DpsLog.v(DpsLogCategory.PERFORMANCE,
								"%d %d AssetView.loadContent renderAsync() %s",
								SystemClock.uptimeMillis(), hashCode(),
								_asset.uri);
						_future = _renderer
								.renderAsync(new FutureCallback<RefCountedBitmap>() {

									@Override
									public void onFailure(Throwable t) {
										if (t instanceof OutOfMemoryError) {
											DpsLog.w(
													DpsLogCategory.MEMORY,
													"OutOfMemoryError - thread: %s, lifecycle state: %s, Asset: %s",
													thread,
													_lifecycleDelegate
															.getLifecycleState(),
													_asset.uri);
											_memoryManager.onOutOfMemory(_asset,
													_lifecycleDelegate
															.getLifecycleState());
										} else if (!(t instanceof CancellationException)) {
											DpsLog.w(DpsLogCategory.ARTICLE_VIEW,
													t,
													"Failed to render Asset, lifecycle state: %s, Asset: %s",
													_lifecycleDelegate
															.getLifecycleState(),
													_asset.uri);
										}

										// Cleared under the view's lock because this callback may
										// run off the main thread.
										synchronized (AssetView.this) {
											_future = null;
										}
									}

									@Override
									public void onSuccess(
											final RefCountedBitmap bitmap) {
										// Results may arrive on any thread, and postBitmap
										// requires the main thread, so on other threads the call
										// is posted there.
										if (_threadUtils.isMainThread()) {
											postBitmap(bitmap);
										} else {
											_threadUtils.postOnUiThread(
													new Runnable() {
														@Override
														public void run() {
															postBitmap(bitmap);
														}
													}, 0, false);
										}

									}
								});
					}
				}
			}
		}
	}

	@Override
	public View getView() {
		return this;
	}

	@Override
	public boolean setLayerType(int layerType) {
		return false;
	}

	/**
	 * FAR counts only background types, NEAR counts everything except viewport types, IN_VIEW
	 * always counts, and OUTSIDE and EXIT_FAR count nothing.
	 */
	@Override
	public int getMemoryEstimate(final IContentLifecycle.LifecycleState state) {
		switch (state) {
		case FAR:
			switch (_contentType) {
			case TILE_BACKGROUND:
			case OVERLAY_BACKGROUND:
				return _memoryEstimate;
			default:
				return 0;
			}
		case NEAR:
			switch (_contentType) {
			case TILE_VIEWPORT:
			case OVERLAY_VIEWPORT:
				return 0;
			default:
				return _memoryEstimate;
			}
		case IN_VIEW:
			return _memoryEstimate;
		case OUTSIDE:
		case EXIT_FAR:
			return 0;
		default:
			throw new IllegalArgumentException("Unhandled state: " + state);
		}
	}

	@Override
	public void setScalingFactor(float anchorScalingFactor,
			float currentScalingFactor, Rect viewport, boolean isEndOfMotion) {
		// Example: with adjuster 2, anchor 1 and current 1.5, the stored _anchorScalingFactor is 2
		// and the scaled factor is 3.
		final float scaledScalingFactor = currentScalingFactor
				* _scalingFactorAdjuster;
		_anchorScalingFactor = anchorScalingFactor * _scalingFactorAdjuster;
		_scaleActive = !isEndOfMotion;
		if (_renderer.isViewportScalable()) {
			if (scaledScalingFactor <= 0) {
				throw new IllegalArgumentException(
						"Scaling factor must be greater than 0");
			}

			if (scaledScalingFactor != _scalingFactor) {
				_scalingFactor = scaledScalingFactor;
				_renderer.setScalingFactor(_anchorScalingFactor,
						_scalingFactor);
			}

			if (!_currentViewport.equals(viewport)) {
				if (null != viewport) {
					_currentViewport.set(viewport);
				} else {
					_currentViewport.setEmpty();
				}
				_renderer.setViewport(viewport);
			}

			// At the end of a gesture the old bitmap is dropped. At anchor scale nothing is
			// re-rendered here; at any other scale, a visible IN_VIEW viewport is re-rendered at
			// once.
			if (isEndOfMotion) {
				cancelAndReset();
				if (_scalingFactor == _anchorScalingFactor) {
					// Back at the anchor scale: keep the view blocked until it
					// is ready again.
					_lifecycleDelegate.addVisibilityBlocker(this);
				} else {
					// Render the new scale right away if the viewport is visible.
					if (isRelativeRectInViewBounds(viewport)
							&& _lifecycleDelegate.getLifecycleState() == IContentLifecycle.LifecycleState.IN_VIEW) {

						postLoadContent(true);
					}
				}
			}
		} else {
			_scalingFactor = scaledScalingFactor;
			// Non-scalable renderers always render at the anchor scaling
			// factor.
			_renderer.setScalingFactor(_anchorScalingFactor,
					_anchorScalingFactor);
		}
	}

	/**
	 * Acts when the viewport changed or motion has stopped, and only while no async render is
	 * pending. Outside a gesture, a visible IN_VIEW viewport is re-rendered, at once when motion
	 * has stopped and delayed during motion; otherwise the current bitmap is dropped.
	 */
	@Override
	public synchronized void setViewportWhenScaled(Rect viewport,
			boolean viewInMotion) {
		// Only if scale is enabled on the renderer
		if (_renderer.isViewportScalable()
				&& ((_currentViewport.equals(viewport) == false) || (viewInMotion == false))) {
			if (null != viewport) {
				_currentViewport.set(viewport);
			} else {
				_currentViewport.setEmpty();
			}

			if (_future == null) {
				_renderer.setViewport(viewport);
				if (!_scaleActive
						&& _lifecycleDelegate.getLifecycleState() == IContentLifecycle.LifecycleState.IN_VIEW
						&& isRelativeRectInViewBounds(viewport)) {
					postLoadContent(!viewInMotion);
				} else {
					cancelAndReset();
				}
			}
		}
	}

	// Checks whether the rect intersects this view's on-screen region.
	protected boolean isRelativeRectInViewBounds(Rect rect) {
		// Example: with a width of 100, rect (-10, 0, 5, 20) passes since right 5 > 0 and left -10
		// < 100; a rect whose left is 100 fails.
		return ((null != rect) && !rect.isEmpty() && (rect.right > 0)
				&& (rect.bottom > 0) && (rect.left < getWidth()) && (rect.top < getHeight()));
	}

	// called on main thread to swap in an already rendered bitmap
	protected synchronized void postBitmap(RefCountedBitmap bitmap) {
		if (!_threadUtils.isMainThread()) {
			throw new CalledFromWrongThreadException(
					"Call this from the main thread");
		}
		DpsLog.v(DpsLogCategory.PERFORMANCE,
				"%d %d AssetView.postBitmap", SystemClock.uptimeMillis(),
				hashCode());
		// Cleared first so a later loadContent can start a new async render even when this bitmap
		// is discarded.
		_future = null;
		if (!_shouldRenderAsset) {
			if (null != bitmap) {
				bitmap.release();
			}
		} else {
			this._isBitmapRendered = true;

			// The identity check keeps the already held bitmap from being released and then
			// reused.
			if (_postedBitmap == bitmap) {
				// The same bitmap was posted again; just mark it ready.
				setReadyState(IContentLifecycle.ReadyState.FULL);
			} else if (null != bitmap) {
				if (_postedBitmap != null) {
					_postedBitmap.release();
					_postedBitmap = null;
				}
				_postedBitmap = bitmap;
				// We have now a full bitmap to swap into the canvas.
				setReadyState(IContentLifecycle.ReadyState.FULL);
				UiUtils.postInvalidateWithCompatibility(this);

				// After the swap, if the bitmap's viewport differs from the current one by 3 or
				// more pixels in position or size, a delayed re-render of the current viewport is
				// scheduled.
				boolean noviewport = ((_renderer.getViewport() == null) || _renderer
						.getViewport().isEmpty());
				boolean nocurrentviewport = ((_currentViewport == null) || _currentViewport
						.isEmpty());
				if (_renderer.isViewportScalable() && !noviewport
						&& !nocurrentviewport) {
					boolean render = !equalRectWithinThreshold(_currentViewport, bitmap.getViewport());
					if (render) { // check if the rects is different
						_renderer.setViewport(_currentViewport);
						postLoadContent(false);
					}
				}
			}
		}
	}

	/**
	 * Returns the view to the unrendered, blocked state: it cancels both the future and the
	 * renderer and releases the posted and the drawn bitmaps.
	 */
	private synchronized void cancelAndReset() {
		_isBitmapRendered = false;
		setReadyState(IContentLifecycle.ReadyState.NONE);
		if (_future != null) {
			_future.cancel(true);
			_future = null;
		}
		_renderer.cancel();

		if (_postedBitmap != null) {
			_postedBitmap.release();
			_postedBitmap = null;
		}
		if (_canvasBitmap != null) {
			_canvasBitmap.release();
			_canvasBitmap = null;

			setBackgroundColor(0);
			// toggle visibility so the cleared view is redrawn
			if (this.getVisibility() == View.VISIBLE) {
				setVisibility(View.INVISIBLE);
				setVisibility(View.VISIBLE);
			}
		}
	}

	/*
	 * Cancels any rendering and unloads the renderer when the view leaves the
	 * preload range.
	 */
	private void unloadInternal() {
		cancelAndReset();
		// The renderer is unloaded only after cancelAndReset has already cancelled it.
		_renderer.unload();
	}

	/**
	 * FULL is the only ready state that lifts the visibility blocker; every other state adds it
	 * again.
	 */
	private void setReadyState(IContentLifecycle.ReadyState readyState) {
		_lifecycleDelegate.setReadyState(readyState);
		if (readyState == IContentLifecycle.ReadyState.FULL) {
			_lifecycleDelegate.removeVisibilityBlocker(this);
		} else {

			_lifecycleDelegate.addVisibilityBlocker(this);

		}
	}

	@Override
	public String toString() {
		return this.getClass().getSimpleName() + " - " + _asset.uri;
	}

	private boolean equalRectWithinThreshold(Rect r1, Rect r2) {
		// Example: lefts of 10 and 12 pass with a difference of 2, but 10 and 13 fail because each
		// difference must be under 3.
		int threshold = 3;
		return Math.abs(r1.left - r2.left) < threshold
				&& Math.abs(r1.top - r2.top) < threshold
				&& Math.abs(r1.width() - r2.width()) < threshold
				&& Math.abs(r1.height() - r2.height()) < threshold;
	}

	@Override
	public void onDraw(Canvas canvas) {

		// The swap happens only here, so the drawn bitmap changes only during a draw, and the old
		// canvas bitmap is released on the UI thread.
		if (null != _postedBitmap) {
			// A new bitmap has been posted. Swap it in as the canvas bitmap.
			if (_canvasBitmap != null) {
				// Clean up the previous reference on this (UI) thread.
				_canvasBitmap.release();
				_canvasBitmap = null;
			}

			_canvasBitmap = _postedBitmap;
			_postedBitmap = null;
		}

		// draw the canvas bitmap to the canvas.
		if ((_canvasBitmap != null) && (_canvasBitmap.getBitmap() != null)) {
			// Draw it as a zoomed viewport image or as a regular image.
			if (_renderer.isViewportScalable()) {
				// A scalable bitmap is drawn through its draw rect only when its scaling factor
				// equals the current one; otherwise nothing of it is drawn.
				if (_canvasBitmap.getDrawRect() == null) {
					DpsLog.e(DpsLogCategory.ARTICLE_VIEW,
							"If the viewport is scalable, then the draw rect must not be null - asset: %s",
							_asset.uri);
				} else if (_canvasBitmap.getScalingFactor() == _scalingFactor) {
					// The draw rect places the viewport rendering in view
					// coordinates.
					try {
						canvas.drawBitmap(_canvasBitmap.getBitmap(), null,
								_canvasBitmap.getDrawRect(), null);
						DpsLog.v(DpsLogCategory.ARTICLE_VIEW,
								"AssetView.onDraw() - viewport: %s - asset: %s",
								_canvasBitmap.getDrawRect(), _asset.uri);
					} catch (Exception e) {
						DpsLog.e(DpsLogCategory.ARTICLE_VIEW, e);
					}
				} else {
					// We ignore the image on the canvas until its scaling
					// factor matches current scaling factor.
					canvas.drawColor(Color.TRANSPARENT);
					DpsLog.v(DpsLogCategory.ARTICLE_VIEW,
							"AssetView.onDraw() - scaling factor mismatch, clearing viewport canvas - asset: %s",
							_asset.uri);
				}
			} else {
				// Draw to fill our area
				int w = getWidth();
				int h = getHeight();
				_canvasBitmapRect.set(0, 0, w, h);
				canvas.drawBitmap(_canvasBitmap.getBitmap(), null,
						_canvasBitmapRect, null);
				DpsLog.v(DpsLogCategory.ARTICLE_VIEW,
						"AssetView.onDraw() - draw to view dimensions: %s - asset: %s",
						_canvasBitmapRect, _asset.uri);
			}
		} else {
			// No bitmap to draw, so clear the canvas.
			canvas.drawColor(Color.TRANSPARENT);
			DpsLog.v(DpsLogCategory.ARTICLE_VIEW,
					"AssetView.onDraw() - null bitmap, clearing canvas - asset: %s",
					_asset.uri);
		}

	}
}
