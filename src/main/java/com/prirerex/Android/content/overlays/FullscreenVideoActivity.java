package com.prirerex.Android.content.overlays;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.prirerex.Android.MainApplication;
import com.prirerex.Android.R;
import com.prirerex.Android.analytics.VideoOverlayTracker;
import com.prirerex.Android.articlemodel.VideoOverlay;
import com.prirerex.Android.collectionview.model.AbstractContentViewModel;
import com.prirerex.Android.collectionview.model.VideoOverlayViewModel;
import com.prirerex.Android.content.MediaPlaybackManager;
import com.prirerex.Android.content.delegates.IPlayable;
import com.prirerex.Android.debug.log.DpsLog;
import com.prirerex.Android.debug.log.DpsLogCategory;
import com.prirerex.Android.signal.Signal;
import com.prirerex.Android.utils.DeviceUtils;
import com.prirerex.Android.utils.DpsActivity;
import com.prirerex.Android.utils.factories.ViewFactory;

import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;

/**
 * Fullscreen player for the video overlay held by MediaPlaybackManager. It closes when the shared
 * model stops playing, when playback ends or on a player error.
 */
public class FullscreenVideoActivity extends DpsActivity implements CustomVideoView.OnErrorListener, CustomVideoView.OnFinishedListener, CustomVideoView.OnReadyListener {
    @Inject
    MediaPlaybackManager _mediaManager;

    @Inject
    DeviceUtils _deviceUtils;

    @Inject
    ViewFactory _viewFactory;

    private CustomVideoView _videoView = null;
    private VideoOverlayViewModel _videoViewModel;
    private FullscreenCustomVideoControls _videoControls = null;
    private VideoOverlayTracker _tracker;

    private boolean _isFirstTimeBeingReady = true;
    private boolean _needsAnalyticsStartEvent = false;
    /**
     * Set when playback ends while the activity is not resumed. onResume clears it and finishes,
     * so each request finishes only once.
     */
    private final AtomicBoolean _finishOnResume = new AtomicBoolean(false);
    /**
     * Null means not yet queried. isImmersiveModeEnabled fills it on first use.
     */
    private Boolean _immersiveModeEnabled = null;

    private Signal.Handler<Void> _fullscreenButtonClickedHandler = new Signal.Handler<Void>() {
        @Override
        public void onDispatch(Void data) {
            finish();
        }
    };

    private final Signal.Handler<Object> _isPlayingChangedHandler = new Signal.Handler<Object>() {
        @Override
        public void onDispatch(Object sender) {
            // Dispatches sent with this activity's own video view are ignored. Any other dispatch
            // that leaves the model not playing closes the view and leaves.
            if(sender != _videoView && !_videoViewModel.isPlaying()) {
                _videoView.close();
                finish();
            }
        }
    };

    public FullscreenVideoActivity() {
        // Fields are injected in the constructor, so they are set before onCreate reads
        // _mediaManager.
        MainApplication.getApplication().getApplicationGraph().inject(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Get the view model from the manager
        _videoViewModel = _mediaManager.getFullscreenVideoOverlay();
        // The manager must hold the fullscreen overlay before this activity starts. Without it
        // nothing can be shown, so it fails at once.
        if (_videoViewModel == null) {
            throw new IllegalStateException("View model did not contain the video overlay");
        }

        // Set the tracker
        _tracker = (VideoOverlayTracker) _videoViewModel.getTracker();

        // Listen for changes in play state so we can close once playback is stopped elsewhere
        _videoViewModel.getIsPlayingChangedSignal().add(_isPlayingChangedHandler);

        // Get the model
        VideoOverlay model = _videoViewModel.model;

        // Create the root view for the video
        ViewGroup contentView = _viewFactory.createFullscreenVideoView(this);
        setContentView(contentView);

        // Configure the video view
        _videoView = (CustomVideoView) contentView.findViewById(R.id.videoView);
        _videoView.setDataUri(model.uri);
        _videoView.addOnReadyListener(this);
        _videoView.addOnFinishedListener(this);
        _videoView.addOnErrorListener(this);
        _videoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Controls can be shown only for overlays that allow pausing.
                if (_videoViewModel.model.allowPause) {
                    toggleControlVisibility();
                }
            }
        });

        _videoControls = (FullscreenCustomVideoControls) contentView.findViewById(R.id.videoControls);
        _videoControls.setCustomVideoView(_videoView);
        // Controls start hidden and appear on a tap of the video.
        _videoControls.setVisibility(View.INVISIBLE);
        _videoControls.setFullscreenState(CustomVideoControls.FullscreenState.YES);
        _videoControls.getFullscreenClickedSignal().add(_fullscreenButtonClickedHandler);
        _videoControls.getTogglePlayClickedSignal().add(_togglePlayButtonClickedHandler);

        // Reset the overlay in case it was already run once
        if (_videoViewModel.getSeekTime() == _videoViewModel.getFinishedSeekTime()) {
            // A seek time equal to the stored finished time means the last run played to the end.
            // Resetting starts playback from the beginning instead of at the end.
            _videoViewModel.reset();
        }

        // Link up the device was flipped event
        getDeviceFlippedSignal().add(_deviceFlippedHandler);
    }

    @Override
    public void onReady() {
        // Runs each time the view finishes preparing, once per start cycle. It restores the saved
        // position before deciding whether to play.
        adjustVideoControlsPositionInImmersiveMode();

        // Seek to the previous location
        int seekTime = _videoViewModel.getSeekTime();
        _videoView.seekTo(seekTime, true);
        _videoControls.setSeekBarProgress(seekTime);

        // Track the start or resume of playback
        if (_videoViewModel.isPlaying() || (!_videoViewModel.model.playInContext && _isFirstTimeBeingReady)) {
            // Clearing the flag keeps the toggle handler from sending a second start event.
            _needsAnalyticsStartEvent = false;

            if (!_videoViewModel.model.playInContext) {
                _tracker.trackVideoStart(_videoView.getDuration(), _videoView.getProgress());
            } else {
                _tracker.trackVideoResume(_videoView.getProgress());
            }

            _videoView.play();
        }

        // Cache that we've already done this one time
        _isFirstTimeBeingReady = false;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        adjustVideoControlsPositionInImmersiveMode();
    }

    @Override
    public void onFinishedPlaying() {
        // Track the stop
        _tracker.trackVideoStop(_videoView.getProgress());
        _tracker.trackStop();

        // Reset the video
        _videoViewModel.setFinishedSeekTime(_videoView.getProgress());
        // The finished time must be stored before reset. onCreate compares against it to detect a
        // completed run.
        _videoViewModel.reset();

        // Quit if we're already resumed, otherwise cache the fact we want to quit on resume
        if (isActivityResumed()) {
            finish();
        } else {
            _finishOnResume.set(true);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // We want to track start to end
        _needsAnalyticsStartEvent = true;

        // Prepare for load completion
        _videoView.prepare();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Check to see if we were told to finish our work, if so, this will ensure we leave properly
        if (_finishOnResume.compareAndSet(true, false)) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Stop listening to the shared model, which outlives this activity
        _videoViewModel.getIsPlayingChangedSignal().remove(_isPlayingChangedHandler);

        // Only do the rest if we're actually still in the play closing state
        if (isFinishing()) {
            // Dispatch the last play state and seek time to the other listeners
            _videoViewModel.setPlaying(_videoViewModel.isPlaying(), _videoView, AbstractContentViewModel.DispatchChange.YES);
            _videoViewModel.setSeekTime(_videoViewModel.getSeekTime(), _videoView, AbstractContentViewModel.DispatchChange.YES);

            // Send to analytics
            if (!_videoViewModel.model.playInContext) {
                _tracker.trackVideoStop(_videoView.getProgress());
                _tracker.trackStop();
            }
        }

        // Close the video view
        _videoView.close();
    }

    @Override
    public void finish() {
        // Exit without a transition animation
        super.finish();
        // Zero animation resources remove the exit transition.
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Whenever we're told to restart, simply recreate the activity rather than resume
        recreate();
    }

    @Override
    public void onError(MediaPlayer mp, int what, int extra) {
        // Log the error
        DpsLog.e(DpsLogCategory.VIDEO, "An error occured while rendering fullscreen video (what=%d, extra=%d).", what, extra);

        // Quit
        onFinishedPlaying();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Get the result
        boolean result = super.dispatchTouchEvent(ev);

        // We want to keep the video control visible if the user is messing with it
        if (_videoControls.getVisibility() == View.VISIBLE) {
            // For down events, disable the hide timer
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                _videoControls.setHideTimerEnabled(false);
            }
            // For up events, re-enable it
            else if (ev.getAction() == MotionEvent.ACTION_UP) {
                _videoControls.setHideTimerEnabled(true);
            }
        }

        // Return the result
        return result;
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Only update the model when the video is prepared
        if (_videoView.isPrepared()) {
            // Update the model
            _videoViewModel.setSeekTime(_videoView.getProgress(), _videoView, AbstractContentViewModel.DispatchChange.NO);

            // Figure out if we need to keep playing or not.
            if (isChangingConfigurations() || isFinishing()) {
                // Keep playing only if the view is currently playing
                _videoViewModel.setPlaying((_videoView.getState() == CustomVideoView.State.PLAYING), _videoView, AbstractContentViewModel.DispatchChange.NO);
            } else {
                // Pause so the user can return to the content
                _videoViewModel.setPlaying(false, _videoView, AbstractContentViewModel.DispatchChange.NO);
            }
        }

        // Pause the video in the event we shouldn't keep it playing
        if (_videoView.getState() == CustomVideoView.State.PLAYING) {
            _tracker.trackVideoPause(_videoView.getProgress());
            _videoView.pause();
        }

        // Unprepare the video view
        _videoView.unprepare();

        // This isn't being configuration changed or closed, track the stop
        if (!(isChangingConfigurations() || isFinishing())) {
            _tracker.trackVideoStop(_videoView.getProgress());
            _tracker.trackStop();
        }
    }

    /**
     * On PLAYING, the first play since onStart sends the start events before the resume event. Any
     * state other than PLAYING or PAUSED throws.
     */
    private final Signal.Handler<IPlayable.PlayState> _togglePlayButtonClickedHandler = new Signal.Handler<IPlayable.PlayState>() {
        @Override
        public void onDispatch(IPlayable.PlayState state) {
            // Check the state
            if (state == IPlayable.PlayState.PLAYING) {
                // Analytics begin
                if (_needsAnalyticsStartEvent) {
                    _needsAnalyticsStartEvent = false;

                    _tracker.trackStart(false); //might have been stopped -> track start

                    _tracker.trackVideoStart(
                            _videoView.getDuration(),
                            _videoView.getProgress()
                    );
                }

                // Analytics resume
                _tracker.trackVideoResume(_videoView.getProgress());

                // Tell the view to update
                _videoView.play();
            }

            // Check for paused
            else if (state == IPlayable.PlayState.PAUSED) {
                // Analytics pause
                _tracker.trackVideoPause(_videoView.getProgress());

                // Tell the view to update
                _videoView.pause();
            }

            // Otherwise exception
            else {
                throw new IllegalArgumentException("Unexpected play state: " + state);
            }
        }
    };

    private void toggleControlVisibility() {
        _tracker.trackStart(false); //might have been stopped -> track start

        // Toggle the video controls
        if (_videoControls.getVisibility() == View.VISIBLE) {
            // The timer is disabled before hiding and enabled only after showing, so it never acts
            // on hidden controls.
            _videoControls.setHideTimerEnabled(false);
            _videoControls.setVisibility(View.INVISIBLE);
        } else {
            _videoControls.setVisibility(View.VISIBLE);
            _videoControls.setHideTimerEnabled(true);
        }
    }

    private final Signal.Handler<Void> _deviceFlippedHandler = new Signal.Handler<Void>() {
        @Override
        public void onDispatch(Void data) {
            adjustVideoControlsPositionInImmersiveMode();
        }
    };

    @SuppressLint("NewApi")
    private void adjustVideoControlsPositionInImmersiveMode() {
        // Support immersive mode
        if (isImmersiveModeEnabled()) {
            // Get the actual screen size
            Point deviceScreenSize = new Point();
            // getRealSize includes system decoration areas and needs API 17, hence the lint
            // suppression.
            getWindowManager().getDefaultDisplay().getRealSize(deviceScreenSize);

            // Place the video controls to hit the lower bounds
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, _videoControls.getHeight());
            params.topMargin = deviceScreenSize.y - _videoControls.getHeight();

            // Adjust it for soft navigation bar positions
            switch (_deviceUtils.getSoftNavigationBarPosition(this)) {
                case LEFT:
                    // Bring the left side in and set the right margin to zero
                    params.leftMargin = _deviceUtils.getSoftNavigationBarWidthInActivity(this);
                    params.rightMargin = 0;
                    break;
                case RIGHT:
                    // Bring the right side in and set the left margin to zero
                    params.leftMargin = 0;
                    params.rightMargin = _deviceUtils.getSoftNavigationBarWidthInActivity(this);
                    break;
                case BOTTOM:
                    // Place it above the navigation bar
                    params.topMargin -= _deviceUtils.getSoftNavigationBarHeightInActivity(this);
                    break;
                default:
                    break;
            }

            // Set the layout params
            _videoControls.setLayoutParams(params);

        }
    }

    /**
     * The result is queried once per instance and reused on every rotation or flip.
     */
    private boolean isImmersiveModeEnabled() {
        if (_immersiveModeEnabled == null) {
            _immersiveModeEnabled = _deviceUtils.isImmersiveModeEnabled(this);
        }
        return _immersiveModeEnabled;
    }
}
