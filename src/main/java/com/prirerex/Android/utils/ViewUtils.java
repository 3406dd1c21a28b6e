/*
 * Injectable singleton that wraps two View calls as instance methods: an attachment check through
 * ViewCompat and adding a child to a ViewGroup.
 */
package com.prirerex.Android.utils;

import android.support.v4.view.ViewCompat;
import android.view.View;
import android.view.ViewGroup;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Instance wrappers for View operations that many Views often use
 */
@Singleton
public class ViewUtils {
    @Inject
    public ViewUtils() {
    }

    public boolean isAttachedToWindow(View view) {
        return ViewCompat.isAttachedToWindow(view);
    }

    public void addView(ViewGroup root, View textView) {
        root.addView(textView);
    }
}
