/*
 * Wraps the video uri and the TextureView's surface in a MediaPlayer and sends the player's
 * callbacks to five listener lists. prepare() creates the player and prepares it asynchronously.
 * onPrepared then moves the state from UNPREPARED to READY, seeks to the saved position and starts
 * playback if it was requested. play(), pause() and seekTo() act on the player once it is ready;
 * before that they only record the request in _playRequested and _position. The surface reaches
 * the player in whichever of prepare() and onSurfaceTextureAvailable runs second, and is detached
 * when the texture is destroyed.
 */
package com.prirerex.Android.content.overlays;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

import com.prirerex.Android.articlemodel.Dimension;
import com.prirerex.Android.debug.log.DpsLog;
import com.prirerex.Android.debug.log.DpsLogCategory;
import com.prirerex.Android.signal.Signal;
import com.prirerex.Android.signal.SignalFactory;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Plays one video file into a TextureView (so it scales with the page it sits on) through a
 * MediaPlayer that exists only between prepare() and unprepare()/close(). play() before the player
 * is ready is remembered and carried out once it is; the position survives unprepare().
 */
public class CustomVideoView extends TextureView implements TextureView.SurfaceTextureListener {

    /**
     * UNPREPARED also covers the time between prepare() and the player's onPrepared callback, when
     * a player exists but cannot play yet.
     */
    public enum State { UNPREPARED, READY, PLAYING, PAUSED }

    public interface OnReadyListener { void onReady(); }

    public interface OnFinishedListener { void onFinishedPlaying(); }

    public interface OnErrorListener { void onError(MediaPlayer mediaPlayer, int what, int extra); }

    public interface OnProgressListener { void onProgress(int progressMs); }

    public interface OnPlayStateChangeListener {
        enum Playing { YES, NO }

        void onPlayStateChange(Playing playing);
    }

    /** How often progress listeners hear the position while playing. */
    private static final int PROGRESS_INTERVAL_MS = 250;

    /**
     * Copy-on-write lists let a listener add or remove listeners during a dispatch loop without a
     * ConcurrentModificationException; each loop walks the list as it was when the loop began.
     */
    private final List<OnReadyListener> _readyListeners = new CopyOnWriteArrayList<>();
    private final List<OnFinishedListener> _finishedListeners = new CopyOnWriteArrayList<>();
    private final List<OnErrorListener> _errorListeners = new CopyOnWriteArrayList<>();
    private final List<OnProgressListener> _progressListeners = new CopyOnWriteArrayList<>();
    private final List<OnPlayStateChangeListener> _playStateListeners = new CopyOnWriteArrayList<>();
    private final SignalFactory.SignalImpl<CustomVideoView> _creatingMediaPlayerSignal = new SignalFactory().createSignal();

    private Uri _dataUri;
    private Dimension _size;
    private MediaPlayer _mediaPlayer;
    private Surface _surface;
    private State _state = State.UNPREPARED;
    /** Playback wanted by the caller; carried out when the player becomes ready. */
    private boolean _playRequested = false;
    /** Last known position, kept while no player exists. */
    private int _position = 0;
    /**
     * Duration in milliseconds as the player reports it in onPrepared; it is 0 until the first
     * player is prepared.
     */
    private int _duration = 0;

    /**
     * Reports progress and reposts itself every PROGRESS_INTERVAL_MS; once the state is no longer
     * PLAYING, the next run does nothing, which ends the loop.
     */
    private final Runnable _progressRunnable = new Runnable() {
        @Override
        public void run() {
            if (_state == State.PLAYING) {
                dispatchProgress();
                postDelayed(this, PROGRESS_INTERVAL_MS);
            }
        }
    };

    public CustomVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSurfaceTextureListener(this);
    }

    public void setDataUri(Uri uri) {
        _dataUri = uri;
    }

    /** The size the video is laid out at; the view keeps it instead of its parent's measure. */
    public void setSize(Dimension size) {
        _size = size;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A valid size replaces the parent's measure specs entirely; without one, the TextureView
        // measures itself as usual.
        if (_size != null && _size.isValid()) {
            setMeasuredDimension(_size.width, _size.height);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /** Dispatched with this view just before a MediaPlayer is created for it. */
    public Signal<CustomVideoView> getCreatingMediaPlayerSignal() {
        return _creatingMediaPlayerSignal;
    }

    public State getState() {
        return _state;
    }

    public boolean isPrepared() {
        // True for READY, PLAYING and PAUSED, so it stays false while a new player is still
        // preparing.
        return _state != State.UNPREPARED;
    }

    /** Whether playback is wanted, whether or not the player is ready yet. */
    public boolean isPlaying() {
        return _playRequested;
    }

    public int getDuration() {
        return _duration;
    }

    public int getProgress() {
        // Reads the live position only from a prepared player and caches it; after unprepare() or
        // before onPrepared, the last cached value is returned.
        if (_mediaPlayer != null && isPrepared()) {
            _position = _mediaPlayer.getCurrentPosition();
        }
        return _position;
    }

    /** Creates the player and starts preparing it; does nothing while one exists or without a uri. */
    public void prepare() {
        // Only one player exists at a time: a call made while a player is preparing or prepared is
        // ignored.
        if (_mediaPlayer != null || _dataUri == null) {
            return;
        }
        _creatingMediaPlayerSignal.dispatch(this);
        final MediaPlayer mediaPlayer = new MediaPlayer();
        // _mediaPlayer is set before the callbacks are registered; the prepared and completion
        // callbacks compare their player against it to ignore events from a player that
        // unprepare() or close() has since released.
        _mediaPlayer = mediaPlayer;
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                if (mp != _mediaPlayer) {
                    return;
                }
                _duration = mp.getDuration();
                _state = State.READY;
                // Restores the position saved by unprepare() or set by a seekTo() made while
                // preparing; a position of 0 is the start, so no seek is needed.
                if (_position > 0) {
                    mp.seekTo(_position);
                }
                for (OnReadyListener listener : _readyListeners) {
                    listener.onReady();
                }
                // Checked again after the ready listeners, since one of them may have called
                // unprepare(), pause() or play(); play() from READY already starts the player and
                // leaves it PLAYING, so this check avoids a second start.
                if (_playRequested && _mediaPlayer == mp && _state == State.READY) {
                    startPlayer();
                }
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (mp != _mediaPlayer) {
                    return;
                }
                // Playback ran to its end: the request is dropped so isPlaying() turns false, and
                // the move from PLAYING to PAUSED sends NO to play-state listeners before the
                // progress and finished listeners run.
                _position = _duration;
                _playRequested = false;
                setState(State.PAUSED);
                dispatchProgress();
                for (OnFinishedListener listener : _finishedListeners) {
                    listener.onFinishedPlaying();
                }
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                for (OnErrorListener listener : _errorListeners) {
                    listener.onError(mp, what, extra);
                }
                // Returning true marks the error as handled, so MediaPlayer does not go on to call
                // the completion listener.
                return true;
            }
        });
        try {
            mediaPlayer.setDataSource(getContext(), _dataUri);
            // If no surface exists yet, onSurfaceTextureAvailable attaches one later.
            if (_surface != null) {
                mediaPlayer.setSurface(_surface);
            }
            // Preparation finishes in onPrepared; until then the state stays UNPREPARED.
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            // A failure here reaches the error listeners as MEDIA_ERROR_UNKNOWN with extra 0; the
            // player is released only if it is still the current one, and _playRequested stays as
            // it was.
            DpsLog.e(DpsLogCategory.VIDEO, e, "Could not prepare video %s", _dataUri);
            for (OnErrorListener listener : _errorListeners) {
                listener.onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            }
            if (_mediaPlayer == mediaPlayer) {
                _mediaPlayer = null;
                mediaPlayer.release();
            }
        }
    }

    /** Releases the player, keeping the position for the next prepare(). */
    public void unprepare() {
        // Stops the progress loop before the player goes away.
        removeCallbacks(_progressRunnable);
        if (_mediaPlayer != null) {
            // Saves the position into _position before the release, so the next prepare() seeks
            // back to it.
            getProgress();
            MediaPlayer mediaPlayer = _mediaPlayer;
            _mediaPlayer = null;
            mediaPlayer.release();
        }
        // No play-state notice is sent here and _playRequested is kept, so if playback was
        // requested, the next prepare() resumes it once the player is ready.
        _state = State.UNPREPARED;
    }

    /** Stops playback for good: releases the player and forgets the wish to play. */
    public void close() {
        // Clearing the request before unprepare() means a later prepare() does not start playback;
        // listeners hear NO only if playback had been requested.
        boolean wasPlaying = _playRequested;
        _playRequested = false;
        unprepare();
        if (wasPlaying) {
            dispatchPlayState(OnPlayStateChangeListener.Playing.NO);
        }
    }

    public void play() {
        boolean changed = !_playRequested;
        _playRequested = true;
        // Without a player, preparing starts here and onPrepared begins playback; YES is sent now
        // for the request itself.
        if (_mediaPlayer == null) {
            prepare();
        } else if (_state == State.READY || _state == State.PAUSED) {
            startPlayer();
            return;
        }
        if (changed) {
            dispatchPlayState(OnPlayStateChangeListener.Playing.YES);
        }
    }

    public void pause() {
        boolean changed = _playRequested;
        _playRequested = false;
        // A playing player is paused, its position saved, and setState sends NO; otherwise, such
        // as while preparing, NO is sent only if a request was withdrawn.
        if (_state == State.PLAYING) {
            _mediaPlayer.pause();
            getProgress();
            setState(State.PAUSED);
        } else if (changed) {
            dispatchPlayState(OnPlayStateChangeListener.Playing.NO);
        }
    }

    /**
     * Moves to the given position; a player that is not ready yet goes there once it is.
     * notifyProgress tells the progress listeners the new position.
     */
    public void seekTo(int positionMs, boolean notifyProgress) {
        // Negative positions become 0; the value is kept so onPrepared can seek there when no
        // prepared player exists yet.
        _position = Math.max(0, positionMs);
        if (_mediaPlayer != null && isPrepared()) {
            _mediaPlayer.seekTo(_position);
        }
        if (notifyProgress) {
            dispatchProgress();
        }
    }

    private void startPlayer() {
        _mediaPlayer.start();
        setState(State.PLAYING);
        // Removing the callback before posting it keeps a single progress loop running.
        removeCallbacks(_progressRunnable);
        post(_progressRunnable);
    }

    private void setState(State state) {
        State old = _state;
        _state = state;
        // Only moves into or out of PLAYING are announced: READY to PAUSED sends nothing, PAUSED
        // to PLAYING sends YES, and PLAYING to PAUSED sends NO.
        if (old != state && (state == State.PLAYING || old == State.PLAYING)) {
            dispatchPlayState(state == State.PLAYING ? OnPlayStateChangeListener.Playing.YES : OnPlayStateChangeListener.Playing.NO);
        }
    }

    private void dispatchPlayState(OnPlayStateChangeListener.Playing playing) {
        for (OnPlayStateChangeListener listener : _playStateListeners) {
            listener.onPlayStateChange(playing);
        }
    }

    private void dispatchProgress() {
        // Reads a fresh position, so listeners get the player's current time whenever a prepared
        // player exists.
        int progress = getProgress();
        for (OnProgressListener listener : _progressListeners) {
            listener.onProgress(progress);
        }
    }

    public void addOnReadyListener(OnReadyListener listener) { _readyListeners.add(listener); }

    public void removeOnReadyListener(OnReadyListener listener) { _readyListeners.remove(listener); }

    public void addOnFinishedListener(OnFinishedListener listener) { _finishedListeners.add(listener); }

    public void addOnErrorListener(OnErrorListener listener) { _errorListeners.add(listener); }

    public void addOnProgressListener(OnProgressListener listener) { _progressListeners.add(listener); }

    public void removeOnProgressListener(OnProgressListener listener) { _progressListeners.remove(listener); }

    public void addOnPlayStateChangeListener(OnPlayStateChangeListener listener) { _playStateListeners.add(listener); }

    public void removeOnPlayStateChangeListener(OnPlayStateChangeListener listener) { _playStateListeners.remove(listener); }

    /* TextureView.SurfaceTextureListener: the player draws into the texture once it exists. */

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        // A player that already exists draws into the new surface at once; a player created later
        // gets the surface in prepare().
        _surface = new Surface(surfaceTexture);
        if (_mediaPlayer != null) {
            _mediaPlayer.setSurface(_surface);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
    }

    /**
     * The player is detached before the surface is released; returning true tells TextureView to
     * release the SurfaceTexture itself.
     */
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        if (_mediaPlayer != null) {
            _mediaPlayer.setSurface(null);
        }
        if (_surface != null) {
            _surface.release();
            _surface = null;
        }
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }
}
