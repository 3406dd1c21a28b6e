package com.prirerex.Android.transition;

import android.transition.Transition;

/**
 * A transition listener whose callbacks do nothing; extend it to handle only the callbacks needed.
 */
public class SimpleTransitionListener implements Transition.TransitionListener {
    @Override public void onTransitionStart(Transition transition) {
    }

    @Override public void onTransitionEnd(Transition transition) {
    }

    @Override public void onTransitionCancel(Transition transition) {
    }

    @Override public void onTransitionPause(Transition transition) {
    }

    @Override public void onTransitionResume(Transition transition) {
    }
}
