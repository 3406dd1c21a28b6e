package com.prirerex.Android.content;

import android.graphics.Rect;

/**
 * Indicates that the content its view supports scaling.
 */
public interface IScalableContent {
    /**
     * Scale factors are given per axis, and the change can be animated.
     */
    void setScalingFactor(float scaleX, float scaleY, Rect tileBoundsInWindow, boolean animate);

    void setViewportWhenScaled(Rect tileBoundsInWindow, boolean animate);
}
