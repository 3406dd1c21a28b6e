package com.prirerex.Android.content.overlays;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The video controls of FullscreenVideoActivity's layout; they behave as the in-page controls,
 * the activity sets them to the fullscreen state.
 */
public class FullscreenCustomVideoControls extends CustomVideoControls {
    public FullscreenCustomVideoControls(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
