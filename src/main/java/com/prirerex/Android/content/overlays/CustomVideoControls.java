package com.prirerex.Android.content.overlays;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.prirerex.Android.MainApplication;
import com.prirerex.Android.R;
import com.prirerex.Android.content.delegates.IPlayable;
import com.prirerex.Android.signal.Signal;
import com.prirerex.Android.signal.SignalFactory;
import com.prirerex.Android.utils.factories.ViewFactory;

import javax.inject.Inject;

/**
 * Overlay of play, fullscreen and seek controls for one CustomVideoView. It mirrors that view's
 * ready, progress and play state, and reports button clicks as signals.
 */
public class CustomVideoControls extends FrameLayout implements SeekBar.OnSeekBarChangeListener, CustomVideoView.OnPlayStateChangeListener, CustomVideoView.OnProgressListener, CustomVideoView.OnReadyListener {
    public enum FullscreenState {YES, NO}

    /* Injections */
    @Inject SignalFactory _signalFactory;
    @Inject ViewFactory _viewFactory;

    /** The video view that this overlay controls */
    protected CustomVideoView _videoView;
    private boolean _wasPlaying;

    /** When the video is ready, we should set the progress to this amount */
    private int _seekToWhenReady = 0;

    /** Hide the controls after a certain amount of time has elapsed. */
    private Runnable _hideControlsRunnable = new Runnable() {
        @Override
        public void run() {
            setVisibility(View.INVISIBLE);
        }
    };

    /** Signals */
    private final SignalFactory.SignalImpl<IPlayable.PlayState> _togglePlayClickedSignal;
    private final SignalFactory.SignalImpl<Void> _fullscreenClickedSignal;

    /** Views */
    private final ImageView _togglePlayButton;
    private final ImageView _fullscreenButton;
    private final SeekBar _seekBar;

    public CustomVideoControls(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Must run first: the injected factories are null until this call, and the next lines use
        // them.
        MainApplication.getApplication().getApplicationGraph().inject(this);

        /** Setup signals */
        _togglePlayClickedSignal = _signalFactory.createSignal();
        _fullscreenClickedSignal = _signalFactory.createSignal();

        /** Inflate views */
        _viewFactory.inflateVideoControls(getContext(), this);

        /** Initialize the toggle play button */
        _togglePlayButton = (ImageView)dpsFindViewById(R.id.buttonTogglePlay);
        _togglePlayButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicks do nothing until setCustomVideoView has been called.
                if (_videoView == null) return;
                // Dispatches the requested opposite state; playback itself changes only if a
                // signal listener acts on it.
                if (_videoView.isPlaying()) {
                    _togglePlayClickedSignal.dispatch(IPlayable.PlayState.PAUSED);
                } else {
                    _togglePlayClickedSignal.dispatch(IPlayable.PlayState.PLAYING);
                }
                setHideTimerEnabled(true);
            }
        });

        /** Initialize the fullscreen button */
        _fullscreenButton = (ImageView)dpsFindViewById(R.id.buttonFullscreen);
        _fullscreenButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // notify the event
                _fullscreenClickedSignal.dispatch(null);
                setHideTimerEnabled(true);
            }
        });

        /** Initialize the seekbar */
        _seekBar = (SeekBar)dpsFindViewById(R.id.seekBar);
        _seekBar.setOnSeekBarChangeListener(this);
    }

    /** Set the video view that this overlay controls */
    public void setCustomVideoView(CustomVideoView videoView) {
        // Detach from the previous view so it no longer moves this seekbar or button.
        if (_videoView != null) {
            _videoView.removeOnReadyListener(this);
            _videoView.removeOnProgressListener(this);
            _videoView.removeOnPlayStateChangeListener(this);
        }
        _videoView = videoView;
        // The argument must be non-null; a null view throws here, after the old listeners are
        // already detached.
        _videoView.addOnReadyListener(this);
        _videoView.addOnProgressListener(this);
        _videoView.addOnPlayStateChangeListener(this);
    }

    /** Get the current progress of the seekbar */
    public int getSeekBarProgress() {
        return _seekBar.getProgress();
    }

    /** Set the progress of the seekbar; it is also applied once the video is ready. */
    public void setSeekBarProgress(int progress) {
        // Stored because SeekBar clamps progress to its current max. For example, 5000 set while
        // max is still the default 100 shows as 100; onReady re-applies 5000 after max becomes the
        // duration.
        _seekToWhenReady = progress;
        _seekBar.setProgress(progress);
    }

    /** Enable/disable the hide timer on this view */
    public void setHideTimerEnabled(boolean enable) {
        // Neither schedules nor cancels while the controls are not visible.
        if (getVisibility() != View.VISIBLE) return;
        if (enable) {
            // Cancel before reposting, so repeated calls restart one 4-second countdown instead of
            // queuing several hides.
            removeCallbacks(_hideControlsRunnable);
            postDelayed(_hideControlsRunnable, 4000);
        } else {
            removeCallbacks(_hideControlsRunnable);
        }
    }

    /** Set the fullscreen state for this overlay view. View will update accordingly. */
    void setFullscreenState(FullscreenState state) {
        if (state == null) throw new IllegalArgumentException("State must be non-null!");
        if (state == FullscreenState.YES) {
            _fullscreenButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_video_collapse));
        } else {
            _fullscreenButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_video_expand));
        }
    }

    /**
     * Provides connectable signal object. Signal will fire when the user has
     * toggled the play/pause button. Argument will be the new play state.
     */
    Signal<IPlayable.PlayState> getTogglePlayClickedSignal() {
        return _togglePlayClickedSignal;
    }

    /** Provides connectable signal object. Signal will fire when the fullscreen button is clicked. */
    Signal<Void> getFullscreenClickedSignal() {
        return _fullscreenClickedSignal;
    }

    public View dpsFindViewById(int id) {
        return findViewById(id);
    }

    /* ################### On*Listeners ################### */

    @Override
    public void onReady() {
        if (_videoView != null) {
            // Max comes from the duration, so seekbar values share units with onProgress and
            // seekTo.
            _seekBar.setMax(_videoView.getDuration());
            _seekBar.setProgress(_seekToWhenReady);
        }
    }

    @Override
    public void onProgress(int progressMs) {
        // Programmatic updates arrive in onProgressChanged with fromUser false, so they never seek
        // back.
        _seekBar.setProgress(progressMs);
    }

    @Override
    public void onPlayStateChange(CustomVideoView.OnPlayStateChangeListener.Playing playing) {
        final Resources resources = getResources();
        if (playing == CustomVideoView.OnPlayStateChangeListener.Playing.YES) {
            _togglePlayButton.setImageDrawable(resources.getDrawable(R.drawable.ic_media_pause));
        } else {
            _togglePlayButton.setImageDrawable(resources.getDrawable(R.drawable.ic_media_play));
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags seek. This prevents onProgress and onReady updates from feeding back
        // into seekTo.
        if (_videoView != null && fromUser) {
            _videoView.seekTo(_seekBar.getProgress(), true);
            setHideTimerEnabled(true);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        if (_videoView != null) {
            // Remember whether playback was running so the end of the drag can restore it.
            if (_videoView.getState() == CustomVideoView.State.PLAYING) {
                _wasPlaying = true;
            }
            _videoView.pause();
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (_videoView != null) {
            if (_wasPlaying) {
                _videoView.play();
            }
            // Reset so a later drag does not resume a video the user had paused.
            _wasPlaying = false;
        }
    }
}
