/*
 * Shows a sequence of still images chosen by how far an audio playable has progressed, and toggles
 * that audio on a single tap while the overlay is in view. The progress listener maps the progress
 * ratio to an index in one of two asset lists and queues a background decode. The decode runnable
 * publishes the decoded options and requests a redraw. onDraw then promotes that frame to current,
 * keeps the old one for the next decode, and replays any progress update that arrived meanwhile.
 * Every frame field is guarded by _swapLock. Lifecycle overrides enable updates in view or near
 * and disable them, freeing bitmaps, when far or outside.
 */
package com.prirerex.Android.content.overlays;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.prirerex.Android.articlemodel.Asset;
import com.prirerex.Android.articlemodel.AudioOverlay;
import com.prirerex.Android.articlemodel.Dimension;
import com.prirerex.Android.articlemodel.OnEventOverlayBinding;
import com.prirerex.Android.articlemodel.Overlay;
import com.prirerex.Android.articlemodel.OverlayAction;
import com.prirerex.Android.collectionview.CollectionContext;
import com.prirerex.Android.collectionview.DynamicContentContext;
import com.prirerex.Android.collectionview.controller.WindowLocation;
import com.prirerex.Android.collectionview.gesture.HasOnDoubleTapListener;
import com.prirerex.Android.collectionview.gesture.HasOnGestureListener;
import com.prirerex.Android.collectionview.gesture.OnGestureListener;
import com.prirerex.Android.content.IPlayableContent;
import com.prirerex.Android.content.MediaPlaybackManager;
import com.prirerex.Android.content.delegates.IContentLifecycle;
import com.prirerex.Android.content.delegates.IPlayable;
import com.prirerex.Android.content.overlays.binding.IOverlayActionTarget;
import com.prirerex.Android.debug.log.DpsLog;
import com.prirerex.Android.debug.log.DpsLogCategory;
import com.prirerex.Android.model.Article;
import com.prirerex.Android.signal.SignalFactory;
import com.prirerex.Android.utils.BitmapUtils;
import com.prirerex.Android.utils.MediaUtils;
import com.prirerex.Android.utils.UiUtils;
import com.prirerex.Android.utils.concurrent.BackgroundExecutor;
import com.prirerex.Android.utils.concurrent.ThreadUtils;

import java.util.List;

/**
 * View corresponding to an audio overlay. Controls audio playback and
 * displays the images corresponding to the playback progress.
 */
public class AudioOverlayView extends View implements HasOnDoubleTapListener, HasOnGestureListener, IOverlayView, IOverlayActionTarget {
    private final CollectionContext _collectionContext;
    private final DynamicContentContext _contentContext;
    private final AudioOverlay _overlay;
    private final ThreadUtils _threadUtils;
    private final com.prirerex.Android.image.BitmapFactory _bitmapFactory;
    private final BackgroundExecutor _executor;
    /**
     * Bytes reported by getMemoryEstimate for IN_VIEW and NEAR, fixed once in the constructor.
     */
    private final int _memoryEstimate;
    /**
     * Both asset lists are taken straight from the overlay and may be null or empty, so every use
     * checks for that first.
     */
    private final List<Asset> _playAssets;
    private final List<Asset> _pauseAssets;
    private final OverlayLifecycleDelegate _lifecycle;
    /**
     * A single listener instance serves as both the gesture and the double-tap listener.
     */
    private final OnGestureListener.SimpleOnGestureListener _gestureListener;

    /**
     * Asset and options currently being shown.
     */
    private BitmapFactory.Options _currentOptions = null;
    /**
     * Compared by identity against a newly chosen asset so the frame on screen is not decoded
     * again; cleared when updates are disabled.
     */
    private Asset _currentAsset = null;

    /**
     * Asset and options corresponding to the next asset to be shown.
     */
    private BitmapFactory.Options _nextOptions = null;
    /**
     * While this or _nextOptions is set, a frame is being decoded or waiting to be drawn, and
     * progress callbacks are cached instead of acted on.
     */
    private Asset _nextAsset = null;

    /**
     * Cached set of options left over after bitmap was swapped out in onDraw.
     */
    private BitmapFactory.Options _swapOptions = null;

    /**
     * Lock for synchronizing background decode process to this object's OnDraw.
     */
    private final Object _swapLock = new Object();

    /**
     * Cached rectangle for drawing calculations.
     */
    private final Rect _canvasRect = new Rect();

    /**
     * Progress update that needs to be processed.
     */
    private PendingProgressUpdate _pendingProgressUpdate = null;

    /**
     * Either a matching playable found in the media manager or one created in the constructor, so
     * it is non-null once construction ends.
     */
    private AudioPlayable _audioPlayable = null;

    /**
     * Changed only by enableProgressUpdates. The decode runnable reads it to keep or recycle its
     * result, and onDraw draws only while it is true.
     */
    private boolean _progressUpdatesEnabled = false;

    /**
     * Listener for playable audio progress. Displays asset corresponding to the
     * current progress.
     */
    private final AudioPlayable.ProgressListener _progressListener = new AudioPlayable.ProgressListener() {
        @Override
        public void onProgress(boolean isPlaying, int currentProgress, int maxProgress) {
            // Same lock as the decode runnable and onDraw, so the frame fields are read and
            // swapped as one step.
            synchronized (_swapLock) {
                // Only the latest values survive: three callbacks during one decode leave just the
                // third cached, and onDraw replays it after the swap.
                if (_nextAsset != null || _nextOptions != null) {
                    /*
                     * Bitmap needs to be drawn and next bitmap needs to be
                     * decoded. Cache the current progress information so it
                     * can be processed later.
                     */
                    if (_pendingProgressUpdate == null) {
                        // The holder object is created once and overwritten on later calls until a
                        // normal pass clears it.
                        _pendingProgressUpdate = new PendingProgressUpdate();
                    }

                    _pendingProgressUpdate.isPlaying = isPlaying;
                    _pendingProgressUpdate.currentProgress = currentProgress;
                    _pendingProgressUpdate.maxProgress = maxProgress;
                    return;
                }

                // Reset any pending updates.
                _pendingProgressUpdate = null;

                // Determine asset list from playing or paused state.
                List<Asset> assets = isPlaying && currentProgress != 0 ? _pauseAssets : _playAssets;
                // Playing with nonzero progress selects _pauseAssets; paused, or playing at zero,
                // selects _playAssets. A null or empty list leaves the current frame unchanged.
                if (assets == null || assets.isEmpty()) {
                    return;
                }

                // Example: progress 30 of 120 with 10 assets gives 0.25, index 2. A zero or
                // negative max gives index 0.
                float progress = maxProgress <= 0 ? 0 : (float) currentProgress / (float) maxProgress;
                int index = (int) (progress * assets.size());
                // Clamping matters at the end: progress 120 of 120 gives index 10, which becomes
                // 9. A negative currentProgress gives 0.
                index = Math.max(0, Math.min(index, assets.size() - 1));

                Asset nextAsset = assets.get(index);
                // Identity checks skip an asset that is already pending or on screen, so steady
                // progress within one slot starts no decode.
                if (nextAsset == null || nextAsset == _nextAsset || nextAsset == _currentAsset) {
                    return;
                }

                // Set the next asset and start decoding it in the background.
                _nextAsset = nextAsset;
                // The same Runnable is reused for every decode. Its synchronized run makes
                // overlapping executions wait for one another.
                _executor.execute(_decodeRunnable);
                DpsLog.v(DpsLogCategory.AUDIO, "Updating progress asset. isPlaying=%b, progress=%d/%d, nextAsset=%s", isPlaying, currentProgress, maxProgress, _nextAsset.uri);
            }
        }
    };

    /**
     * Runnable that decodes the next asset.
     */
    private final Runnable _decodeRunnable = new Runnable() {
        @Override
        public synchronized void run() {
            // The lock is held only to read state, so the decode below does not block onDraw or
            // progress callbacks.
            Asset nextAsset;
            BitmapFactory.Options swapOptions;
            synchronized (_swapLock) {
                nextAsset = _nextAsset;
                // Null when updates were disabled, or when the frame was already drawn, before
                // this run started.
                if (nextAsset == null) {
                    return;
                }

                // The leftover options are taken and cleared, so only one decode receives them.
                swapOptions = _swapOptions;
                _swapOptions = null;
            }

            // The lifecycle state is passed along with the asset and the leftover options.
            BitmapFactory.Options nextOptions = _bitmapFactory.decodeAssetWithoutBitmapPool(_overlay, _lifecycle.getLifecycleState(), nextAsset, swapOptions);

            synchronized (_swapLock) {
                // If updates were disabled during the decode, the frame state was already cleared,
                // so the new bitmap is recycled instead of published.
                if (_progressUpdatesEnabled) {
                    _nextOptions = nextOptions;
                    // The redraw lets onDraw pick up _nextOptions and swap it in.
                    UiUtils.postInvalidateWithCompatibility(AudioOverlayView.this);
                } else if (nextOptions.inBitmap != null) {
                    nextOptions.inBitmap.recycle();
                }
            }
        }
    };

    /**
     * Builds the view in a fixed order: the asset lists and memory estimate first, then the
     * playable, then the lifecycle delegate and gesture listener, which both use the playable.
     */
    public AudioOverlayView(
            CollectionContext collectionContext,
            DynamicContentContext contentContext,
            AudioOverlay overlay,
            BackgroundExecutor executor,
            ThreadUtils threadUtils,
            MediaUtils mediaUtils,
            MediaPlaybackManager mediaManager,
            com.prirerex.Android.image.BitmapFactory bitmapFactory,
            BitmapUtils bitmapUtils,
            SignalFactory signalFactory) {
        super(collectionContext.getActivity());
        _collectionContext = collectionContext;
        _contentContext = contentContext;
        _overlay = overlay;
        _threadUtils = threadUtils;
        _bitmapFactory = bitmapFactory;
        _executor = executor;

        // Save content description for automated testing.
        setContentDescription(_overlay.contentDescriptionForAutomation);

        // Capture play and pause assets.
        _playAssets = _overlay.playAssets;
        _pauseAssets = _overlay.pauseAssets;

        // Estimate memory requirement by calculating the size of up to 2 bitmaps.
        {
            // The estimate uses only the first pause asset's size. Example: five pause assets of
            // one size, each estimated at E bytes, give 2*E. A null list, empty list or null size
            // gives 0.
            Dimension dim = _pauseAssets == null || _pauseAssets.isEmpty() ? null : _pauseAssets.get(0).size;
            if (dim == null) {
                _memoryEstimate = 0;
            } else {
                _memoryEstimate = Math.min(_pauseAssets.size(), 2) *
                        bitmapUtils.getEstimatedBitmapSizeInBytes(dim.width, dim.height);
            }
        }

        // Attempt to get an existing audio playable instance from the media
        // manager.
        if (_overlay.continuePlayingInBackground) {
            // A background playable is reused only when both the article id and the overlay id
            // match this view's content.
            AudioPlayable backgroundPlayable = mediaManager.getBackgroundAudioPlayable();
            if (backgroundPlayable != null &&
                    backgroundPlayable.getArticle().getId().equals(_contentContext.getDynamicContent().getId()) &&
                    backgroundPlayable.getAudioOverlay().id.equals(_overlay.id)) {
                _audioPlayable = backgroundPlayable;
            }
        } else {
            // Without background playback, the manager's focused content is reused under the same
            // id checks.
            IPlayableContent playableContent = mediaManager.getFocusContent();
            if (playableContent instanceof AudioPlayable &&
                    ((AudioPlayable) playableContent).getArticle().getId().equals(_contentContext.getDynamicContent().getId()) &&
                    ((AudioPlayable) playableContent).getAudioOverlay().id.equals(_overlay.id)) {
                _audioPlayable = (AudioPlayable) playableContent;
            }
        }

        // This view is the owner of this audio playable.
        if (_audioPlayable == null) {
            // A new playable is given the pause asset count, or 0 when that list is null.
            _audioPlayable = new AudioPlayable(
                    (Article) _contentContext.getDynamicContent(),
                    _overlay,
                    _pauseAssets == null ? 0 : _pauseAssets.size(),
                    threadUtils,
                    mediaUtils,
                    mediaManager,
                    _collectionContext.getFragment());
        }

        // Create lifecycle delegate representing the lifecycle of this overlay.
        // Override lifecycle states to enable and disable updates as necessary.
        _lifecycle = new OverlayLifecycleDelegate(this, collectionContext.getOverlayBindingActionService(), _overlay.autoStart, _overlay.autoStartDelay, _collectionContext, executor, signalFactory) {
            // Each override calls super first, then changes progress updates or playback for that
            // state.
            @Override
            public void onInView() {
                super.onInView();
                enableProgressUpdates(true);
            }

            @Override
            public void onNear(int subPriority, WindowLocation windowLocation) {
                super.onNear(subPriority, windowLocation);
                enableProgressUpdates(true);
            }

            @Override
            public void onFar(int subPriority, WindowLocation windowLocation) {
                super.onFar(subPriority, windowLocation);
                enableProgressUpdates(false);
            }

            @Override
            public void onOutside() {
                super.onOutside();
                enableProgressUpdates(false);
            }

            @Override
            public void onExitFar() {
                super.onExitFar();
                enableProgressUpdates(false);
            }

            @Override
            public void onUnfocus() {
                super.onUnfocus();
                if (!_overlay.continuePlayingInBackground) {
                    // Playback is reset and released when focus is lost, unless the overlay keeps
                    // playing in the background.
                    _audioPlayable.getPlayDelegate().reset();
                    _audioPlayable.getPlayDelegate().release();
                }
            }

            @Override
            public void onAutoStart() {
                super.onAutoStart();
                /*
                 * Only call play if we're not already playing. The original
                 * audio overlay might be playing from behind the collection
                 * view.
                 */
                if (_audioPlayable.getProgress() <= 0) {
                    // Automatically start the audio playable if this is a new one.
                    if (!_threadUtils.isMainThread()) {
                        // Play is always run on the UI thread. Off that thread it is posted with
                        // zero delay. This branch runs only when the playable's progress is zero
                        // or less.
                        _threadUtils.postOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                _audioPlayable.getPlayDelegate().play();
                            }
                        }, 0, false);
                    } else {
                        _audioPlayable.getPlayDelegate().play();
                    }
                }
            }

            @Override
            public IContentLifecycle.ReadyState getReadyState() {
                // Always reports FULL readiness, whatever the playback state.
                return IContentLifecycle.ReadyState.FULL;
            }

            @Override
            public boolean addVisibilityBlocker(Object visibilityBlocker) {
                // While audio is playing, a blocker is refused and not registered, and the call
                // returns false.
                if (_audioPlayable.getPlayDelegate().getPlayState() == IPlayable.PlayState.PLAYING) {
                    return false;
                }

                return super.addVisibilityBlocker(visibilityBlocker);
            }
        };

        _gestureListener = new OnGestureListener.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // The gesture is claimed only when the overlay is IN_VIEW, so touches in other
                // states are not consumed.
                return _lifecycle.getLifecycleState() == IContentLifecycle.LifecycleState.IN_VIEW;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (_lifecycle.getLifecycleState() != IContentLifecycle.LifecycleState.IN_VIEW) {
                    return false;
                }

                // Marks a manual start before the play state is toggled.
                _lifecycle.manuallyStart();

                IPlayable playDelegate = _audioPlayable.getPlayDelegate();
                // PAUSED or RESET starts playback and PLAYING pauses it. Any other state throws
                // IllegalStateException.
                switch (playDelegate.getPlayState()) {
                    case PAUSED:
                    case RESET:
                        DpsLog.d(DpsLogCategory.AUDIO, "onSingleTapConfirmed: playing audio overlay %s", _overlay.id);
                        playDelegate.play();
                        return true;
                    case PLAYING:
                        DpsLog.d(DpsLogCategory.AUDIO, "onSingleTapConfirmed: pausing audio overlay %s", _overlay.id);
                        playDelegate.pause();
                        return true;
                    default:
                        throw new IllegalStateException("Unhandled play state: " + playDelegate.getPlayState());
                }
            }
        };
    }

    /**
     * Enables or disables progress updates.
     */
    private void enableProgressUpdates(boolean enable) {
        // The flag makes repeated calls with the same value do nothing. The view itself is the
        // visibility-blocker key that is added and removed.
        if (enable) {
            if (!_progressUpdatesEnabled) {
                _progressUpdatesEnabled = true;
                _lifecycle.removeVisibilityBlocker(this);

                // Attach progress listener.
                if ((_playAssets != null && _playAssets.size() > 0) ||
                        (_pauseAssets != null && _pauseAssets.size() > 0)) {
                    // The listener is attached only if at least one asset list has entries.
                    // Otherwise no frames are ever chosen.
                    _audioPlayable.setProgressListener(_progressListener);
                }
            }
        } else {
            if (_progressUpdatesEnabled) {
                _progressUpdatesEnabled = false;
                _lifecycle.addVisibilityBlocker(this);

                // Detach progress listener.
                _audioPlayable.setProgressListener(null);

                // Free bitmap resources.
                synchronized (_swapLock) {
                    // Clearing _nextAsset makes a decode that has not yet read it return early. A
                    // decode already running recycles its own result, because the flag is now
                    // false.
                    _nextAsset = null;
                    if (_nextOptions != null && _nextOptions.inBitmap != null) {
                        _nextOptions.inBitmap.recycle();
                        _nextOptions = null;
                    }

                    // Also nulls options that held no bitmap, which the recycle branch above does
                    // not cover.
                    _nextOptions = null;
                    _currentAsset = null;
                    if (_currentOptions != null && _currentOptions.inBitmap != null) {
                        _currentOptions.inBitmap.recycle();
                        _currentOptions = null;
                    }

                    _currentOptions = null;
                    if (_swapOptions != null && _swapOptions.inBitmap != null) {
                        _swapOptions.inBitmap.recycle();
                        _swapOptions = null;
                    }
                }
            }
        }
    }

    @Override
    public IContentLifecycle getLifecycleDelegate() {
        return _lifecycle;
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public boolean setLayerType(int layerType) {
        // Always returns false, whatever layer type is requested.
        return false;
    }

    @Override
    public int getMemoryEstimate(IContentLifecycle.LifecycleState lifecycleState) {
        // Only IN_VIEW and NEAR report memory, matching the states where the lifecycle enables
        // progress updates. Every other state reports 0.
        switch (lifecycleState) {
            case IN_VIEW:
            case NEAR:
                return _memoryEstimate;

            default:
                return 0;
        }
    }

    @Override
    public Overlay getData() {
        return _overlay;
    }

    @Override
    public DynamicContentContext getContentContext() {
        return _contentContext;
    }

    @Override
    public GestureDetector.OnDoubleTapListener getOnDoubleTapListener() {
        return _gestureListener;
    }

    @Override
    public OnGestureListener getOnGestureListener() {
        return _gestureListener;
    }

    @Override
    public void executeAction(final OverlayAction action, final IOverlayActionTarget.ExecutionDelegate delegate, final OnEventOverlayBinding.Type triggeringEvent) {
        // The action runs on the UI thread, and delegate.done is called right after the playable's
        // executeAction returns.
        _threadUtils.postOnUiThread(new Runnable() {
            @Override
            public void run() {
                _audioPlayable.executeAction(action, delegate, triggeringEvent);
                delegate.done();
            }
        }, 0, false);
    }

    @Override
    public void onDraw(Canvas canvas) {
        synchronized (_swapLock) {
            Bitmap bitmap = null;

            // Get next bitmap to display.
            if (_nextOptions != null) {
                // Swap: the decoded frame becomes current, and the previous current options wait
                // in _swapOptions to be handed to the next decode.
                bitmap = _nextOptions.inBitmap;
                _swapOptions = _currentOptions;

                _currentOptions = _nextOptions;
                _currentAsset = _nextAsset;

                _nextOptions = null;
                _nextAsset = null;

                // Process any pending progress updates.
                if (_pendingProgressUpdate != null) {
                    // Replayed after the next fields are cleared, so onProgress passes its pending
                    // check, clears the cached update and may queue the next decode.
                    _progressListener.onProgress(_pendingProgressUpdate.isPlaying, _pendingProgressUpdate.currentProgress, _pendingProgressUpdate.maxProgress);
                }
            } else if (_currentOptions != null && _currentOptions.inBitmap != null) {
                // With no new frame, the current bitmap is redrawn, for example after a layout
                // pass.
                bitmap = _currentOptions.inBitmap;
            }

            // Draw bitmap as centered in canvas.
            if (bitmap != null && _progressUpdatesEnabled) {
                // Fit-center scaling: a 400x300 view and a 200x200 bitmap give ratios 2 and 1.5,
                // so the scale is 1.5, the target is 300x300, and the offsets are x=50, y=0.
                float w = (float) getMeasuredWidth() / (float) bitmap.getWidth();
                float h = (float) getMeasuredHeight() / (float) bitmap.getHeight();
                float ratio = Math.min(w, h);
                int tx = Math.round(bitmap.getWidth() * ratio);
                int ty = Math.round(bitmap.getHeight() * ratio);
                int x = Math.round((getMeasuredWidth() - tx) / 2);
                int y = Math.round((getMeasuredHeight() - ty) / 2);

                _canvasRect.set(x, y, x + tx, y + ty);
                canvas.drawBitmap(bitmap, null, _canvasRect, null);
            }
        }
    }

    /**
     * Holds the arguments of the last progress callback that arrived while a frame was pending.
     */
    private class PendingProgressUpdate {
        public boolean isPlaying;
        public int currentProgress;
        public int maxProgress;
    }
}
