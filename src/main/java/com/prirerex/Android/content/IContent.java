package com.prirerex.Android.content;

import android.view.View;

import com.prirerex.Android.content.delegates.IContentLifecycle;

/**
 * Content shown in the UI, with a view, a lifecycle delegate and a per-state memory estimate.
 */
public interface IContent {
    /**
     * Get the content that should be added to the UI view hierarchy.
     */
    public View getView();

    public IContentLifecycle getLifecycleDelegate();

    /**
     * Gets the estimated memory usage of instance to a specified lifecycle state.
     */
    public int getMemoryEstimate(IContentLifecycle.LifecycleState lifecycleState);

    public boolean setLayerType(int layerType);
}
