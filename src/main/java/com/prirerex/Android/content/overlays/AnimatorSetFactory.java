/*
 * Hands out a new, empty AnimatorSet on each call to createAnimatorSet.
 */
package com.prirerex.Android.content.overlays;

import android.animation.AnimatorSet;

public class AnimatorSetFactory {
    public AnimatorSet createAnimatorSet() {
        return new AnimatorSet();
    }
}
