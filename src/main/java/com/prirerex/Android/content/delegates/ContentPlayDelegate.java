/*
 * Keeps a play state and a volume for one playable item without driving any playback itself. play,
 * pause and reset move between RESET, PLAYING and PAUSED and report whether the state changed.
 * After storing the new state, they notify the single listener with the wrapped item. Volume is
 * only recorded.
 */
package com.prirerex.Android.content.delegates;

import com.prirerex.Android.content.IPlayableContent;

public class ContentPlayDelegate implements IPlayable {
    private final IPlayableContent _playable;

    private PlayState _state = PlayState.RESET;
    private OnPlayStateChangedListener _listener;
    private float _volume = 1.0f;

    public ContentPlayDelegate(final IPlayableContent playable) {
        _playable = playable;
    }

    @Override
    public boolean play() {
        final boolean stateChanged;

        // Allowed from RESET or PAUSED. A call while already PLAYING returns false and notifies
        // nobody.
        if (_state != PlayState.PLAYING) {
            _state = PlayState.PLAYING;
            stateChanged = true;

            if (_listener != null) {
                _listener.onPlayStateChange(_playable, PlayState.PLAYING);
            }
        } else {
            stateChanged = false;
        }

        return stateChanged;
    }

    @Override
    public boolean pause() {
        final boolean stateChanged;

        // Only PLAYING can pause, so pausing from RESET returns false and leaves the state at
        // RESET.
        if (_state == PlayState.PLAYING) {
            _state = PlayState.PAUSED;
            stateChanged = true;

            if (_listener != null) {
                _listener.onPlayStateChange(_playable, PlayState.PAUSED);
            }
        } else {
            stateChanged = false;
        }

        return stateChanged;
    }

    @Override
    public void release() {
        if (_state == PlayState.PLAYING) {
        }
    }

    @Override
    public boolean reset() {
        final boolean stateChanged;

        // Works from PLAYING or PAUSED.
        if (_state != PlayState.RESET) {
            _state = PlayState.RESET;
            stateChanged = true;

            if (_listener != null) {
                _listener.onPlayStateChange(_playable, PlayState.RESET);
            }
        } else {
            stateChanged = false;
        }

        return stateChanged;
    }

    @Override
    public PlayState getPlayState() {
        return _state;
    }

    @Override
    public void setOnPlayStateChangedListener(final OnPlayStateChangedListener listener) {
        // Replaces any earlier listener, and null stops notifications.
        _listener = listener;
    }

    @Override
    public boolean changeVolume(final float volume) {
        // The bounds are inclusive, so 0 and 1 are accepted and 1.5 throws. Setting 0.5 twice
        // returns true and then false.
        if (volume < 0 || volume > 1) {
            throw new IllegalArgumentException("Volume must fall within the range of 0 and 1 inclusive.");
        }

        final boolean volumeChanged;
        if (_volume != volume) {
            _volume = volume;
            volumeChanged = true;
        } else {
            volumeChanged = false;
        }

        return volumeChanged;
    }

    @Override
    public float getVolume() {
        return _volume;
    }
}
