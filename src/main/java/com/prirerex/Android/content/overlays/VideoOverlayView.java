/*
 * A FrameLayout overlay that plays a video, either inline through a CustomVideoView with its
 * controls (playInContext) or by opening a fullscreen activity. Every play, pause, release and
 * reset request goes through _playDelegate. The delegate lets its base class decide whether the
 * shared play state changes, then posts this view's private method of the same name to the UI
 * thread. _lifecycleDelegate calls prepare, unload and auto-start as the overlay nears, enters and
 * leaves view. The view model holds the seek time and playing flag shared with other views; its
 * signals are heard only between prepare and unload, and changes sent by this view's own player
 * are ignored. Overlay actions arrive through executeAction, and a start action's delegate is held
 * until the video finishes or the action is cancelled.
 */
package com.prirerex.Android.content.overlays;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Build;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.prirerex.Android.MainApplication;
import com.prirerex.Android.R;
import com.prirerex.Android.analytics.OverlayTracker;
import com.prirerex.Android.analytics.VideoOverlayTracker;
import com.prirerex.Android.articlemodel.Dimension;
import com.prirerex.Android.articlemodel.OnEventOverlayBinding;
import com.prirerex.Android.articlemodel.OverlayAction;
import com.prirerex.Android.articlemodel.PauseOverlayAction;
import com.prirerex.Android.articlemodel.StartOverlayAction;
import com.prirerex.Android.articlemodel.StopOverlayAction;
import com.prirerex.Android.articlemodel.VideoOverlay;
import com.prirerex.Android.collectionview.CollectionContext;
import com.prirerex.Android.collectionview.DynamicContentContext;
import com.prirerex.Android.collectionview.controller.WindowLocation;
import com.prirerex.Android.collectionview.gesture.HasOnDoubleTapListener;
import com.prirerex.Android.collectionview.gesture.HasOnGestureListener;
import com.prirerex.Android.collectionview.gesture.OnGestureListener;
import com.prirerex.Android.collectionview.model.AbstractContentViewModel;
import com.prirerex.Android.collectionview.model.VideoOverlayViewModel;
import com.prirerex.Android.content.IPlayableContent;
import com.prirerex.Android.content.MediaPlaybackManager;
import com.prirerex.Android.content.delegates.ContentPlayDelegate;
import com.prirerex.Android.content.delegates.IContentLifecycle;
import com.prirerex.Android.content.delegates.IPlayable;
import com.prirerex.Android.content.overlays.binding.IOverlayActionTarget;
import com.prirerex.Android.debug.log.DpsLog;
import com.prirerex.Android.debug.log.DpsLogCategory;
import com.prirerex.Android.signal.Signal;
import com.prirerex.Android.signal.SignalFactory;
import com.prirerex.Android.utils.concurrent.BackgroundExecutor;
import com.prirerex.Android.utils.concurrent.ThreadUtils;
import com.prirerex.Android.utils.factories.ViewFactory;

import javax.inject.Inject;

public class VideoOverlayView extends FrameLayout
        implements HasOnDoubleTapListener, HasOnGestureListener, IPlayableContent,
        CustomVideoView.OnErrorListener, CustomVideoView.OnFinishedListener,
        CustomVideoView.OnPlayStateChangeListener, CustomVideoView.OnReadyListener,
        IOverlayView,
        IOverlayActionTarget {

    private final CollectionContext _collectionContext;
    private final DynamicContentContext _contentContext;
    private final VideoOverlayViewModel _videoViewModel;
    /**
     * The view model's tracker is cast here, so a tracker of another type throws
     * ClassCastException while the view is being constructed.
     */
    private final VideoOverlayTracker _tracker;

    private final OverlayLifecycleDelegate _lifecycleDelegate;
    private final ContentPlayDelegate _playDelegate;

    /**
     * These fields are filled by the application graph inside the constructor, before initView
     * needs _viewFactory and before _executor is handed to the lifecycle delegate.
     */
    @Inject BackgroundExecutor _executor;
    @Inject MediaPlaybackManager _mediaManager;
    @Inject ThreadUtils _threadUtils;
    @Inject ViewFactory _viewFactory;

    /**
     * This is assigned only when playInContext is true and stays null otherwise; its listeners are
     * also registered only in that case.
     */
    private CustomVideoView _videoView = null;
    private CustomVideoControls _videoControls = null;
    private View _videoContainer = null;
    /**
     * This flag records whether the seek and playing handlers are attached to the view model, so
     * prepare adds them once and unload removes them once, however often the lifecycle calls
     * either.
     */
    private boolean _listeningToViewModel = false;
    /**
     * Holds the delegate of the start action in progress; it is completed when the video finishes,
     * and cancelled on reset, on an error or when a newer start action arrives.
     */
    private ExecutionDelegate _currentExecutionDelegate = null;
    /**
     * Set by play and cleared by reset; onReady uses it to restore the model's seek time only
     * before the first play, and a single tap uses it to choose between toggling and starting.
     */
    private boolean _hasPlayedSinceLastReset = false;
    /**
     * This flag is true only while launchFullScreenActivity runs, and release skips stop tracking
     * while it is set.
     */
    private boolean _launchingFullScreen = false;

    public VideoOverlayView(CollectionContext collectionContext,
                            DynamicContentContext contentContext,
                            VideoOverlayViewModel videoViewModel,
                            SignalFactory signalFactory) {
        super(collectionContext.getActivity());
        _collectionContext = collectionContext;
        _contentContext = contentContext;
        _videoViewModel = videoViewModel;

        // Injection has to happen here, before initView and before _executor is passed to the
        // lifecycle delegate below.
        MainApplication.getApplication().getApplicationGraph().inject(this);

        _tracker = (VideoOverlayTracker) _videoViewModel.getTracker();

        initView();

        if (_videoViewModel.model.contentDescriptionForAutomation != null) {
            setContentDescription(_videoViewModel.model.contentDescriptionForAutomation);
        }

        // Each override first lets the base delegate decide whether the state changes, and only
        // then posts this view's private method to the UI thread; play, pause and reset return the
        // base result to callers.
        _playDelegate = new ContentPlayDelegate(this) {
            @Override
            public boolean play() {
                final boolean ret;
                // An out-of-context video posts play even when the base delegate refuses the
                // change, so a repeated request still opens fullscreen, and the method then
                // reports true.
                if (super.play() || !_videoViewModel.model.playInContext) {
                    _threadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            VideoOverlayView.this.play();
                        }
                    });
                    ret = true;
                } else {
                    ret = false;
                }
                return ret;
            }

            @Override
            public boolean pause() {
                final boolean ret;
                if (super.pause()) {
                    _threadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            VideoOverlayView.this.pause();
                        }
                    });
                    ret = true;
                } else {
                    ret = false;
                }
                return ret;
            }

            @Override
            public void release() {
                // Unlike the other three, release is posted whatever the base call did.
                super.release();
                _threadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        VideoOverlayView.this.release();
                    }
                });
            }

            @Override
            public boolean reset() {
                final boolean ret;
                if (super.reset()) {

                    _threadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            VideoOverlayView.this.reset();
                        }
                    });
                    ret = true;
                } else {
                    ret = false;
                }
                return ret;
            }

            @Override
            public boolean changeVolume(float amount) {
                return super.changeVolume(amount);
            }
        };

        // The delegate gets the model's autoStart flag and delay, and its overrides below tie
        // lifecycle transitions to prepare, unload and playback.
        _lifecycleDelegate = new OverlayLifecycleDelegate(
                this,
                _collectionContext.getOverlayBindingActionService(),
                videoViewModel.model.autoStart,
                videoViewModel.model.autoStartDelay,
                _collectionContext,
                _executor,
                signalFactory) {
            @Override
            public void onNear(int subPriority, WindowLocation location) {
                super.onNear(subPriority, location);
                VideoOverlayView.this.prepare();
            }

            @Override
            public void onInView() {
                super.onInView();
                // _prevState and _state belong to the base delegate; a view is tracked only on a
                // real transition into view, not on repeated calls.
                if (_prevState != _state) {
                    VideoOverlayView.this._tracker.trackView();
                }
                VideoOverlayView.this.prepare();
            }

            @Override
            public void onAutoStart() {
                // Auto-start is tracked here as automatic; the play it posts also calls
                // trackStart(false) if the overlay is in view when it runs.
                VideoOverlayView.this._tracker.trackStart(true);
                VideoOverlayView.this.getPlayDelegate().play();
            }

            @Override
            public void onExitFar() {
                super.onExitFar();
                VideoOverlayView.this.unload();
            }

            @Override
            public void onUnfocus() {
                super.onUnfocus();
                // Losing focus rewinds and hides playback before unloading, whereas leaving the
                // far range only unloads.
                VideoOverlayView.this._playDelegate.reset();
                VideoOverlayView.this.unload();
            }

            @Override
            public IContentLifecycle.ReadyState getReadyState() {
                return IContentLifecycle.ReadyState.FULL;
            }

            @Override
            public boolean addVisibilityBlocker(Object obj) {
                boolean ret = false;
                // While the video is PLAYING, visibility blockers are refused and false is
                // returned.
                if (VideoOverlayView.this._playDelegate.getPlayState() != IPlayable.PlayState.PLAYING) {
                    ret = super.addVisibilityBlocker(obj);
                }
                return ret;
            }
        };

        // Playback resumes from the model's playing flag; the posted play only acts if the
        // lifecycle state allows it when it runs.
        if (_videoViewModel.isPlaying()) {
            _playDelegate.play();
        }
    }

    private void initView() {
        // Without bounds nothing is inflated, and the video, controls and container fields stay
        // null.
        if (_videoViewModel.model.bounds == null) {
            DpsLog.e(DpsLogCategory.OVERLAYS, "VideoOverlayView: called for non-existent orientation");
            return;
        }
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                _videoViewModel.model.bounds.width(),
                _videoViewModel.model.bounds.height());
        setLayoutParams(lp);

        // Inflation has to come before the lookups below, which find the controls, video view and
        // container among this view's children.
        _viewFactory.inflateVideoOverlayView(getContext(), this);

        _videoControls = (CustomVideoControls) dpsFindViewById(R.id.videoControls);

        // Only in-context videos get a video view wired to this overlay's listeners and control
        // signals; otherwise playback happens in the fullscreen activity.
        if (_videoViewModel.model.playInContext) {
            _videoView = (CustomVideoView) dpsFindViewById(R.id.videoView);
            _videoView.setDataUri(_videoViewModel.model.uri);
            _videoView.addOnFinishedListener(this);
            _videoView.addOnReadyListener(this);
            _videoView.addOnErrorListener(this);
            _videoView.addOnPlayStateChangeListener(this);
            _videoView.setSize(new Dimension(
                    _videoViewModel.model.bounds.width(),
                    _videoViewModel.model.bounds.height()));

            _videoControls.setCustomVideoView(_videoView);

            _videoControls.getTogglePlayClickedSignal().add(_togglePlayClickedHandler);
            _videoControls.getFullscreenClickedSignal().add(_fullScreenClickedHandler);

            // When the video view begins creating its media player, _creatingMediaPlayerHandler
            // claims media focus for this overlay.
            _videoView.getCreatingMediaPlayerSignal().add(_creatingMediaPlayerHandler);
        }

        _videoContainer = dpsFindViewById(R.id.videoContainer);
        // Video and controls start hidden; playVideo shows the container, and single taps toggle
        // the controls.
        _videoContainer.setVisibility(View.INVISIBLE);
        _videoControls.setVisibility(View.INVISIBLE);
    }

    public View dpsFindViewById(int resId) {
        return this.findViewById(resId);
    }

    /**
     * Attaches the view-model handlers once, on near or in-view; out-of-context overlays never
     * attach them because no inline player follows the model.
     */
    private void prepare() {
        if (_videoViewModel.model.playInContext) {
            if (!_listeningToViewModel) {
                _videoViewModel.getSeekTimeChangedSignal().add(_seekChangedHandler);
                _videoViewModel.getIsPlayingChangedSignal().add(_isPlayingChangedHandler);
                _listeningToViewModel = true;
            }
        }
    }

    /**
     * Closes the inline player and detaches the handlers so the overlay stops reacting to model
     * changes; the next prepare attaches them again.
     */
    public void unload() {
        if (_videoViewModel.model.playInContext && _videoView != null) {
            _videoView.close();

            if (_listeningToViewModel) {
                _videoViewModel.getSeekTimeChangedSignal().remove(_seekChangedHandler);
                _videoViewModel.getIsPlayingChangedSignal().remove(_isPlayingChangedHandler);
                _listeningToViewModel = false;
            }
        }
    }

    @Override
    public View getView() {
        return this;
    }

    private final Signal.Handler<IPlayable.PlayState> _togglePlayClickedHandler =
            new Signal.Handler<IPlayable.PlayState>() {
                @Override
                public void onDispatch(IPlayable.PlayState playState) {
                    if (playState == IPlayable.PlayState.PLAYING) {
                        // A video still at its stored finished position is rewound to 0 before
                        // playing, so pressing play after the end restarts it.
                        if (_videoView.getProgress() == _videoViewModel.getFinishedSeekTime()) {
                            _videoView.seekTo(0, true);
                        }
                        _playDelegate.play();
                    } else if (playState == IPlayable.PlayState.PAUSED) {
                        _playDelegate.pause();
                    } else {
                        // The toggle signal is expected to carry only PLAYING or PAUSED.
                        throw new IllegalArgumentException("Unexpected play state: " + playState);
                    }
                }
            };

    private final Signal.Handler<Void> _fullScreenClickedHandler = new Signal.Handler<Void>() {
        @Override
        public void onDispatch(Void data) {
            launchFullScreenActivity();
        }
    };

    @Override
    public int getMemoryEstimate(IContentLifecycle.LifecycleState lifecycleState) {
        // Reports no memory cost for any lifecycle state.
        return 0;
    }

    @Override
    public boolean setLayerType(int layerType) {
        return false;
    }

    /**
     * Ignored unless the overlay is IN_VIEW. Any pending start action's delegate is kept, to be
     * completed when playback finishes.
     */
    private void play() {
        if (_lifecycleDelegate.getLifecycleState() == IContentLifecycle.LifecycleState.IN_VIEW) {
            _tracker.trackStart(false);

            _hasPlayedSinceLastReset = true;

            // The lifecycle delegate is told the start was manual, then playback goes inline or to
            // fullscreen depending on playInContext.
            _lifecycleDelegate.manuallyStart();
            if (_videoViewModel.model.playInContext) {
                playVideo();
            } else {
                launchFullScreenActivity();
            }
        }
    }

    private void launchFullScreenActivity() {
        // For a prepared inline player, its real PLAYING state overrides the model's flag; for
        // example, a model saying playing while the player is paused yields false.
        boolean shouldPlay = _videoViewModel.isPlaying();

        if (_videoViewModel.model.playInContext) {
            if (_videoView.isPrepared()) {
                if (_videoView.getState() == CustomVideoView.State.PLAYING) {
                    shouldPlay = true;
                } else {
                    shouldPlay = false;
                }
            }

            // Inline playback is paused before the fullscreen activity takes over.
            _videoView.pause();
        } else {
            // Set to played so when user leaves fullscreen, video will continue playing as expected
            shouldPlay = true;
        }

        // While this flag is set, release skips stop tracking; it is cleared once startActivity
        // returns.
        _launchingFullScreen = true;

        // Media focus is cleared here; _creatingMediaPlayerHandler claims it again when a player
        // is next created.
        _mediaManager.setFocusContent(null, null);

        /* Update overlay state with values from this view without firing signal */
        _videoViewModel.setPlaying(shouldPlay, _videoView, AbstractContentViewModel.DispatchChange.NO);
        // The seek time is taken from the controls' seek bar, with _videoView as sender and no
        // dispatch, so the model carries the bar's position into fullscreen.
        _videoViewModel.setSeekTime(_videoControls.getSeekBarProgress(),
                _videoView, AbstractContentViewModel.DispatchChange.NO);

        _mediaManager.setFullscreenVideoOverlay(_videoViewModel);

        Activity activity = MainApplication.getCurrentActivity();
        Intent intent = new Intent(activity, FullscreenVideoActivity.class);
        // REORDER_TO_FRONT brings an already running fullscreen activity in the task forward
        // instead of starting another.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        activity.startActivity(intent);
        _launchingFullScreen = false;
    }

    private void playVideo() {
        _videoContainer.setVisibility(View.VISIBLE);

        // Tracking depends on the player's state: an unprepared player is tracked later in
        // onReady, a paused one counts as a resume, and any other state as a new start with
        // duration and position.
        if (_videoView.getState() != CustomVideoView.State.UNPREPARED) {
            if (_videoView.getState() == CustomVideoView.State.PAUSED) {
                _tracker.trackVideoResume(_videoView.getProgress());
            } else {
                _tracker.trackVideoStart(_videoView.getDuration(), _videoView.getProgress());
            }
        }
        _videoView.play();
    }

    private final Signal.Handler<CustomVideoView> _creatingMediaPlayerHandler =
            new Signal.Handler<CustomVideoView>() {
                @Override
                public void onDispatch(CustomVideoView videoView) {
                    // Claims media focus for this overlay together with the collection's fragment.
                    _mediaManager.setFocusContent(VideoOverlayView.this,
                            _collectionContext.getFragment());
                }
            };

    private void pause() {
        if (_videoViewModel.model.playInContext) {
            _videoView.pause();
        }

        // The change is dispatched with this video view as sender, so this view's own
        // _isPlayingChangedHandler ignores it while other listeners follow it.
        _videoViewModel.setPlaying(
                false,
                _videoView,
                AbstractContentViewModel.DispatchChange.YES);
    }

    private void release() {
        if (_videoViewModel.model.playInContext) {
            // A stop is tracked only for a player past UNPREPARED, and not during a fullscreen
            // launch.
            if (_videoView.getState() != CustomVideoView.State.UNPREPARED && !_launchingFullScreen) {
                _tracker.trackVideoStop(_videoView.getProgress());
                _tracker.trackStop();
            }

            _videoView.unprepare();
        }
    }

    private void reset() {
        // A pending start action is cancelled here, not completed.
        if (_currentExecutionDelegate != null) {
            _currentExecutionDelegate.cancel();
            _currentExecutionDelegate = null;
        }

        _hasPlayedSinceLastReset = false;

        if (_videoViewModel.model.playInContext) {
            if (_videoView.getState() == CustomVideoView.State.PLAYING) {
                _tracker.trackVideoStop(_videoView.getProgress());
                _tracker.trackStop();
            }

            // Pausing and then seeking to 0 without resuming leaves the player rewound; both views
            // stay hidden until the next playVideo.
            _videoView.pause();
            _videoView.seekTo(0, false);

            _videoControls.setVisibility(View.INVISIBLE);
            _videoContainer.setVisibility(View.INVISIBLE);
        }

        _videoViewModel.reset();
    }

    @Override
    public void onFinishedPlaying() {
        if (_videoViewModel.model.playInContext) {
            _tracker.trackVideoStop(_videoView.getProgress());
            _tracker.trackStop();
        }
        // The end position is stored so the toggle and seek handlers can recognise a finished
        // video by comparing against it.
        _videoViewModel.setFinishedSeekTime(_videoView.getProgress());
        // hideWhenFinishedPlaying chooses reset, which rewinds and hides the video, over pause,
        // which keeps its position and views.
        if (_videoViewModel.model.hideWhenFinishedPlaying) {
            _playDelegate.reset();
        } else {
            _playDelegate.pause();
        }

        // This is the only place a waiting start action is completed, once playback has reached
        // its end.
        if (_currentExecutionDelegate != null) {
            _currentExecutionDelegate.done();
            _currentExecutionDelegate = null;
        }
    }

    @Override
    public VideoOverlay getData() {
        return _videoViewModel.model;
    }

    @Override
    public DynamicContentContext getContentContext() {
        return _contentContext;
    }

    @Override
    public void onReady() {
        // The start is tracked here for a player that became ready while already playing, because
        // playVideo skips tracking while the player is unprepared.
        if (_videoViewModel.model.playInContext && _videoView.getState() == CustomVideoView.State.READY &&
                _videoView.isPlaying()) {
            _tracker.trackVideoStart(_videoView.getDuration(), _videoView.getProgress());
        }

        // Before the first play since reset, the player moves to the model's seek time; for
        // example, a seek time of 12000 with progress 0 seeks to 12000, while after a play the
        // player's own position stands.
        if (!_hasPlayedSinceLastReset && _videoViewModel.getSeekTime() !=
                _videoView.getProgress()) {
            _videoView.seekTo(_videoViewModel.getSeekTime(), true);
        }
    }

    @Override
    public void executeAction(OverlayAction action, ExecutionDelegate delegate, OnEventOverlayBinding.Type triggeringEvent) {
        if (action instanceof StartOverlayAction) {
            // A start action is taken when the video is out of context or not playing, and it
            // replaces any earlier pending action, which is cancelled.
            if (!_videoViewModel.model.playInContext || !_videoView.isPlaying()) {
                if (_currentExecutionDelegate != null) {
                    _currentExecutionDelegate.cancel();
                }
                _currentExecutionDelegate = delegate;

                // Play is posted to this view's message queue and its delegate is completed later
                // in onFinishedPlaying, whereas pause and stop complete theirs straight away.
                post(new Runnable() {
                    @Override
                    public void run() {
                        _playDelegate.play();
                    }
                });
            }
        } else if (action instanceof PauseOverlayAction) {
            post(new Runnable() {
                @Override
                public void run() {
                    _playDelegate.pause();
                }
            });
            delegate.done();
        } else if (action instanceof StopOverlayAction) {
            post(new Runnable() {
                @Override
                public void run() {
                    _playDelegate.reset();
                }
            });
            delegate.done();
        }
    }

    private final Signal.Handler<CustomVideoView> _seekChangedHandler = new Signal.Handler<CustomVideoView>() {
        @Override
        public void onDispatch(CustomVideoView sender) {
            // Changes sent by this view's own player are skipped so they are not echoed back into
            // it.
            if (sender != _videoView) {
                // A seek to the finished position of a hide-when-finished video resets it; any
                // other seek moves both the player and the seek bar to the new time.
                if (_videoViewModel.getSeekTime() == _videoViewModel.getFinishedSeekTime() &&
                        _videoViewModel.model.hideWhenFinishedPlaying) {
                    _playDelegate.reset();
                } else {
                    int seekTime = _videoViewModel.getSeekTime();
                    _videoView.seekTo(seekTime, true);
                    _videoControls.setSeekBarProgress(seekTime);
                }
            }
        }
    };

    private final Signal.Handler<Object> _isPlayingChangedHandler = new Signal.Handler<Object>() {
        @Override
        public void onDispatch(Object sender) {
            // A playing flag from another sender drives the delegate; out-of-context videos are
            // paused even when the model says playing.
            if (sender != _videoView) {
                if (_videoViewModel.isPlaying() &&
                        _videoViewModel.model.playInContext) {
                    _playDelegate.play();
                } else {
                    _playDelegate.pause();
                }
            }
        }
    };

    private final OnGestureListener.SimpleOnGestureListener _gestureListener = new OnGestureListener.SimpleOnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            // While a finger is down on visible controls, their hide timer stops; onUp restarts
            // it, and returning true keeps the gesture going.
            if (_videoControls.getVisibility() == View.VISIBLE) {
                _videoControls.setHideTimerEnabled(false);
            }
            return true;
        }

        @Override
        public boolean onUp(MotionEvent e) {
            if (_videoControls.getVisibility() == View.VISIBLE) {
                _videoControls.setHideTimerEnabled(true);
            }
            return false;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            boolean hasPlayed = false;

            // allowPause false is honoured only for autoplaying in-context videos, where the tap
            // is ignored; any other combination logs a warning and carries on.
            if (_videoViewModel.model.allowPause == false) {
                if (_videoViewModel.model.playInContext && _videoViewModel.model.autoStart) {
                    return false;
                }
                DpsLog.w(DpsLogCategory.VIDEO, "video properties invalid: allowPause == false preconditions not met");
            }

            // After a play since the last reset, a tap toggles the controls when they are shown by
            // default, or toggles play and pause otherwise; before any play, it starts playback.
            if (_videoViewModel.model.playInContext && _hasPlayedSinceLastReset) {
                if (_videoViewModel.model.allowPause == false) {
                    if (_videoViewModel.model.playInContext && _videoViewModel.model.autoStart) {
                        return false;
                    }
                    DpsLog.w(DpsLogCategory.VIDEO, "Video authoring is incorrect: video does not support allowPause == false");
                }

                if (_videoViewModel.model.showControlsByDefault) {
                    hasPlayed = true;

                    _tracker.trackStart(false);

                    boolean visible = _videoControls.getVisibility() == View.VISIBLE;
                    _videoControls.setVisibility(visible ? View.INVISIBLE : View.VISIBLE);

                    if (_videoControls.getVisibility() == View.VISIBLE) {
                        _videoControls.setHideTimerEnabled(true);
                    }
                } else {
                    if (_videoView.getState() == CustomVideoView.State.PLAYING) {
                        // Pause playback
                        _playDelegate.pause();
                    } else {
                        // Resume playback
                        _playDelegate.play();
                    }
                    hasPlayed = true;
                }
            } else {
                _playDelegate.play();
                hasPlayed = true;
            }

            // Every path that gets past the early returns sets this flag, so the tap is reported
            // as handled.
            return hasPlayed;
        }
    };
    @Override
    public OnGestureListener getOnGestureListener() {
        return _gestureListener;
    }

    @Override
    public GestureDetector.OnDoubleTapListener getOnDoubleTapListener() {
        // The same listener is returned for the double-tap role, which receives single-tap
        // confirmations.
        return _gestureListener;
    }

    public OverlayTracker getTracker() {
        return _tracker;
    }

    @Override
    public void onError(MediaPlayer mediaPlayer, int what, int extra) {
        DpsLog.e(DpsLogCategory.VIDEO, "An error occurred rendering video overlay (what=%d, extra=%d) (id = %s)", what, extra, _videoViewModel.model.id);

        if (_currentExecutionDelegate != null) {
            _currentExecutionDelegate.cancel();
            _currentExecutionDelegate = null;
        }

        // Only when pause actually changes the state is the player unloaded and rewound to 0.
        if (_playDelegate.pause()) {
            unload();
            _videoView.seekTo(0, false);
        }
    }

    @Override
    public OverlayLifecycleDelegate getLifecycleDelegate() {
        return _lifecycleDelegate;
    }

    @Override
    public IPlayable getPlayDelegate() {
        return _playDelegate;
    }

    @Override
    public void onPlayStateChange(CustomVideoView.OnPlayStateChangeListener.Playing playing) {
        // The player's own play state is mirrored into the delegate, and a pause is tracked only
        // if the player still reports PLAYING.
        if (_videoViewModel.model.playInContext) {
            if (playing == CustomVideoView.OnPlayStateChangeListener.Playing.NO) {
                _playDelegate.pause();

                if (_videoView.getState() == CustomVideoView.State.PLAYING) {
                    _tracker.trackVideoPause(_videoView.getProgress());
                }
            } else {
                _playDelegate.play();
                _tracker.trackVideoResume(_videoView.getProgress());
            }
        }
    }

    // On API 16, invalidate a playing video after the system UI goes fullscreen to keep it from freezing
    @Override
    public void onWindowSystemUiVisibilityChanged(final int visible) {
        // Only the FULLSCREEN bit of the new flags is tested; with that bit set on a playing
        // player, an invalidate is scheduled 400 ms later.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN
                && _videoView != null
                && _videoView.isPlaying()
                && (visible & SYSTEM_UI_FLAG_FULLSCREEN) != 0) {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    DpsLog.d(DpsLogCategory.ACTIVITY, "Invalidating video to prevent freezing.");
                    _videoView.invalidate();
                }
            }, 400);
        }
    }
}
