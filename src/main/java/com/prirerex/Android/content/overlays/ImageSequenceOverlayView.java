/*
 * Shows an image sequence overlay one frame at a time in an ImageView. Its lifecycle delegate
 * drives loading: near or in view, every frame renders asynchronously into _bitmaps, and far,
 * outside or on exit, all renders are cancelled and the bitmaps released. Playback is a
 * self-reposting runnable that steps through the frames at the overlay's frame rate for a set
 * number of loops. The gesture listener turns frames on horizontal swipes and toggles playback on
 * tap. The ready state reported to the delegate becomes FULL once every frame has loaded and
 * returns to NONE on unload.
 */
package com.prirerex.Android.content.overlays;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.prirerex.Android.MainApplication;
import com.prirerex.Android.articlemodel.Asset;
import com.prirerex.Android.articlemodel.ImageSequenceOverlay;
import com.prirerex.Android.collectionview.CollectionContext;
import com.prirerex.Android.collectionview.DynamicContentContext;
import com.prirerex.Android.collectionview.controller.WindowLocation;
import com.prirerex.Android.collectionview.gesture.HasOnDoubleTapListener;
import com.prirerex.Android.collectionview.gesture.HasOnGestureListener;
import com.prirerex.Android.collectionview.gesture.OnGestureListener;
import com.prirerex.Android.content.AbstractRenderer;
import com.prirerex.Android.content.RendererFactory;
import com.prirerex.Android.content.delegates.IContentLifecycle;
import com.prirerex.Android.debug.log.DpsLog;
import com.prirerex.Android.debug.log.DpsLogCategory;
import com.prirerex.Android.image.RefCountedBitmap;
import com.prirerex.Android.signal.SignalFactory;
import com.prirerex.Android.utils.BitmapUtils;
import com.prirerex.Android.utils.concurrent.BackgroundExecutor;
import com.prirerex.Android.utils.concurrent.ThreadUtils;
import com.google.common.util.concurrent.FutureCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * A sequence of images (a 360 view) shown one frame at a time: a horizontal swipe turns it frame
 * by frame, a tap plays or stops it at its frame rate, and it may start by itself. Frames load
 * when the overlay comes near and are released when it goes far.
 */
public class ImageSequenceOverlayView extends ImageView implements IOverlayView, HasOnGestureListener, HasOnDoubleTapListener
{
	private final DynamicContentContext _contentContext;
	private final ImageSequenceOverlay _overlay;
	/**
	 * Frames in display order: the overlay's assets, reversed when reverseImageOrder is set;
	 * _bitmaps, _requested and _renderers use the same index, one slot per frame.
	 */
	private final List<Asset> _frames;
	private final RefCountedBitmap[] _bitmaps;
	private final boolean[] _requested;
	private final AbstractRenderer[] _renderers;
	private final ThreadUtils _threadUtils;
	private final OverlayLifecycleDelegate _lifecycleDelegate;
	/**
	 * Sum of the estimated bitmap sizes of the frames that declare a size; frames without a size
	 * add nothing.
	 */
	private final int _memoryEstimate;
	private int _frameIndex = 0;
	private int _loadedCount = 0;
	private boolean _playing = false;
	/**
	 * Loops still to play; a value of 0 means no limit.
	 */
	private int _loopsLeft;
	/** Horizontal swipe distance, in pixels, that turns the sequence by one frame. */
	private final int _pixelsPerFrame;
	/**
	 * Swipe pixels not yet turned into a whole frame; the value carries between scroll steps and
	 * resets on each down event.
	 */
	private int _swipeRemainder = 0;

	ImageSequenceOverlayView(CollectionContext context, DynamicContentContext contentContext, ImageSequenceOverlay overlay, BitmapUtils bitmapUtils)
	{
		super(context.getActivity());
		_contentContext = contentContext;
		_overlay = overlay;
		_frames = new ArrayList<Asset>();
		if (overlay.assets != null)
			_frames.addAll(overlay.assets);
		if (overlay.reverseImageOrder)
			java.util.Collections.reverse(_frames);
		_bitmaps = new RefCountedBitmap[_frames.size()];
		_requested = new boolean[_frames.size()];
		_renderers = new AbstractRenderer[_frames.size()];
		RendererFactory rendererFactory = MainApplication.getApplication().getApplicationGraph().get(RendererFactory.class);
		for (int i = 0; i < _frames.size(); i++)
			_renderers[i] = rendererFactory.rendererForAsset(_frames.get(i));
		_threadUtils = MainApplication.getApplication().getApplicationGraph().get(ThreadUtils.class);
		SignalFactory signalFactory = MainApplication.getApplication().getApplicationGraph().get(SignalFactory.class);
		BackgroundExecutor executor = MainApplication.getApplication().getApplicationGraph().get(BackgroundExecutor.class);
		int width = overlay.bounds != null ? overlay.bounds.width() : 0;
		// For example, 720 pixels wide with 36 frames gives 20 pixels per frame, so a swipe across
		// the full width turns through every frame once; the minimum of 1 keeps the division in
		// doScroll defined when the overlay is narrower than its frame count.
		_pixelsPerFrame = Math.max(1, _frames.isEmpty() ? 1 : width / _frames.size());
		setScaleType(ImageView.ScaleType.FIT_CENTER);
		if (overlay.contentDescriptionForAutomation != null)
			setContentDescription(overlay.contentDescriptionForAutomation);

		int estimate = 0;
		for (Asset frame : _frames)
			if (frame.size != null)
				estimate += bitmapUtils.getEstimatedBitmapSizeInBytes(frame.size.width, frame.size.height);
		_memoryEstimate = estimate;

		_lifecycleDelegate = new OverlayLifecycleDelegate(this, context.getOverlayBindingActionService(), overlay.autoStart, overlay.autoStartDelay,
				context, executor, signalFactory)
		{
			// Frames load after the delegate's own handling of near and in view, and are released
			// before its handling of far, outside and exit far; losing focus only stops playback.
			@Override
			public void onNear(int subPriority, WindowLocation location) { super.onNear(subPriority, location); loadFrames(); }

			@Override
			public void onInView() { super.onInView(); loadFrames(); }

			@Override
			public void onFar(int subPriority, WindowLocation location) { unloadFrames(); super.onFar(subPriority, location); }

			@Override
			public void onOutside() { unloadFrames(); super.onOutside(); }

			@Override
			public void onExitFar() { unloadFrames(); super.onExitFar(); }

			@Override
			public void onUnfocus() { super.onUnfocus(); stop(); }

			@Override
			public void onAutoStart()
			{
				_threadUtils.runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						// Runs on the UI thread because playback changes the view;
						// autoPlayStopAtLast plays one pass that stops on the last frame, and
						// otherwise the overlay's loop count applies.
						start(_overlay.autoPlayStopAtLast ? 1 : _overlay.loopCount);
					}
				});
			}
		};
	}

	private void loadFrames()
	{
		// Asks each frame not yet requested to render at the delegate's current load priority; a
		// failed frame stays marked as requested, so it is not asked for again until unloadFrames
		// clears the marks.
		for (int i = 0; i < _renderers.length; i++)
		{
			if (_requested[i])
				continue;
			_requested[i] = true;
			final int index = i;
			_renderers[i].setLoadPriority(_lifecycleDelegate.getLoadPriority());
			_renderers[i].renderAsync(new FutureCallback<RefCountedBitmap>()
			{
				@Override
				public void onSuccess(final RefCountedBitmap result)
				{
					_threadUtils.runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							// A null result leaves that frame unloaded.
							if (result == null)
								return;
							// Dropped when the overlay went far meanwhile, or already loaded.
							if (_bitmaps[index] != null
									|| _lifecycleDelegate.getLifecycleState().ordinal() < IContentLifecycle.LifecycleState.NEAR.ordinal())
							{
								result.release();
								return;
							}
							// If the loaded frame is the one on show, it appears now, because
							// showFrame may have set the index before the bitmap arrived.
							_bitmaps[index] = result;
							_loadedCount++;
							if (index == _frameIndex)
								showFrame(_frameIndex);
							// FULL is set only once every slot holds a bitmap.
							if (_loadedCount == _bitmaps.length)
								_lifecycleDelegate.setReadyState(IContentLifecycle.ReadyState.FULL);
						}
					});
				}

				@Override
				public void onFailure(Throwable t)
				{
					DpsLog.w(DpsLogCategory.OVERLAYS, t, "Failed to load a frame of image sequence %s", _overlay.id);
				}
			});
		}
		// An empty sequence has nothing to load and is ready at once.
		if (_renderers.length == 0)
			_lifecycleDelegate.setReadyState(IContentLifecycle.ReadyState.FULL);
	}

	private void unloadFrames()
	{
		// Playback stops and the image is cleared before the bitmaps are released, so the view no
		// longer holds a bitmap that is being released; each request is cancelled and unmarked, so
		// the next loadFrames() asks for every frame again.
		stop();
		setImageDrawable(null);
		for (int i = 0; i < _bitmaps.length; i++)
		{
			_renderers[i].cancel();
			_requested[i] = false;
			if (_bitmaps[i] != null)
			{
				_bitmaps[i].release();
				_bitmaps[i] = null;
			}
		}
		_loadedCount = 0;
		_lifecycleDelegate.setReadyState(IContentLifecycle.ReadyState.NONE);
	}

	private void showFrame(int index)
	{
		// The index is stored even when the frame's bitmap has not loaded; the previous image
		// stays until the bitmap arrives.
		_frameIndex = index;
		RefCountedBitmap bitmap = _bitmaps.length > index ? _bitmaps[index] : null;
		if (bitmap != null)
			setImageBitmap(bitmap.getBitmap());
	}

	/**
	 * Turns by the given number of frames; past either end it wraps around when the view is
	 * circular, else stops there. Returns false when it did not move.
	 */
	private boolean turn(int frames)
	{
		int count = _frames.size();
		if (count == 0)
			return false;
		int next = _frameIndex + frames;
		// With 36 frames, turning by 2 from frame 35 wraps to 1, and turning by -3 from frame 1
		// gives -2, which the double modulo brings to 34; without a circular view they clamp to 35
		// (no move) and 0.
		if (_overlay.circularViewEnabled)
			next = ((next % count) + count) % count;
		else
			next = Math.max(0, Math.min(count - 1, next));
		if (next == _frameIndex)
			return false;
		showFrame(next);
		return true;
	}

	private final Runnable _playRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			if (!_playing)
				return;
			// At the last frame, a limited run counts down one loop and stops on the last frame
			// when the count reaches 0; with 2 loops it wraps to frame 0 once and stops at the end
			// of the second pass, and with 0 the count is never touched, so it loops forever.
			boolean atEnd = _frameIndex == _frames.size() - 1;
			if (atEnd && _loopsLeft > 0 && --_loopsLeft == 0)
			{
				stop();
				return;
			}
			if (atEnd)
				showFrame(0);
			else
				turn(1);
			// The delay is one frame period: 12 frames per second gives 1000 / 12, cut to 83
			// milliseconds; the floor of 0.1 turns a rate of 0 or less into 10000 milliseconds per
			// frame.
			postDelayed(this, (long) (1000 / Math.max(_overlay.framesPerSecond, 0.1f)));
		}
	};

	/**
	 * Plays the sequence; loops 0 means without end.
	 */
	private void start(int loops)
	{
		// Stopping first removes any pending step, so only one play loop runs; the first step is
		// posted at once and advances a frame without waiting a full period.
		stop();
		_playing = true;
		_loopsLeft = loops;
		post(_playRunnable);
	}

	private void stop()
	{
		_playing = false;
		removeCallbacks(_playRunnable);
	}

	private final OnGestureListener.SimpleOnGestureListener _gestureListener = new OnGestureListener.SimpleOnGestureListener()
	{
		@Override
		public boolean onDown(MotionEvent e)
		{
			_swipeRemainder = 0;
			return true;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e)
		{
			// When tapping is enabled, a tap toggles playback; playback started by tap uses the
			// overlay's loop count.
			if (!_overlay.tapEnabled)
				return false;
			if (_playing)
				stop();
			else
				start(_overlay.loopCount);
			return true;
		}

		@Override
		public OnGestureListener.ScrollDescriptor canScroll(OnGestureListener.Vector2D desiredScroll)
		{
			// Only horizontal movement is claimed, and only when swiping is enabled; a scroll with
			// no horizontal part is not claimed.
			if (!_overlay.swipeEnabled || desiredScroll.x == 0)
				return null;
			OnGestureListener.ScrollDescriptor descriptor = new OnGestureListener.ScrollDescriptor();
			descriptor.consumed = new OnGestureListener.Vector2D(desiredScroll.x, 0);
			return descriptor;
		}

		@Override
		public OnGestureListener.Vector2D doScroll(OnGestureListener.Vector2D desiredScroll, OnGestureListener.Vector2D allowedScroll,
				OnGestureListener.ScrollDescriptor scrollDescriptor)
		{
			// With 20 pixels per frame, a step of 45 turns 2 frames and keeps 5; a following step
			// of -8 leaves -3, which divides to 0 frames; the whole horizontal part is reported as
			// consumed even when a non-circular sequence sits at an end and does not turn.
			stop();
			_swipeRemainder += desiredScroll.x;
			int frames = _swipeRemainder / _pixelsPerFrame;
			_swipeRemainder -= frames * _pixelsPerFrame;
			turn(frames);
			return new OnGestureListener.Vector2D(desiredScroll.x, 0);
		}
	};

	@Override
	public OnGestureListener getOnGestureListener()
	{
		return _gestureListener;
	}

	@Override
	public GestureDetector.OnDoubleTapListener getOnDoubleTapListener()
	{
		return _gestureListener;
	}

	@Override
	public ImageSequenceOverlay getData()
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
		// Frames are held only from NEAR on, so the estimate counts only for states whose ordinal
		// is at least NEAR's.
		return lifecycleState.ordinal() >= IContentLifecycle.LifecycleState.NEAR.ordinal() ? _memoryEstimate : 0;
	}

	@Override
	public boolean setLayerType(int layerType)
	{
		// Refuses layer-type changes by returning false.
		return false;
	}
}
