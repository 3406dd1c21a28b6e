/*
 * Contract for play, pause and reset control over a playable item. Its mutators return whether the
 * state or volume changed, and a listener is told of each play-state change.
 */
package com.prirerex.Android.content.delegates;

import com.prirerex.Android.content.IPlayableContent;

public interface IPlayable {
    public enum PlayState {
        RESET, PLAYING, PAUSED
    }

    public boolean play();

    public boolean pause();

    public void release();

    public boolean reset();

    public PlayState getPlayState();

    public boolean changeVolume(final float volume);

    public float getVolume();

    public void setOnPlayStateChangedListener(final OnPlayStateChangedListener listener);

    public interface OnPlayStateChangedListener {
        public void onPlayStateChange(final IPlayableContent audioContent, final PlayState playState);
    }

}
