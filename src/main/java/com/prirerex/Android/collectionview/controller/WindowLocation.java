/*
 * Nine positions around the item in view. Each one holds a lifecycle state, a signed distance, a
 * sub-priority and an enabled flag. Because these are enum constants, their mutable state and
 * enabled flag are shared process-wide by every caller.
 */
package com.prirerex.Android.collectionview.controller;

import com.prirerex.Android.content.delegates.IContentLifecycle.LifecycleState;

public enum WindowLocation {
    /**
     * Distance sign gives direction: positive is right or down, negative is left or up. Magnitude
     * is 0, 1 or 2 for in view, near and far. Sub-priority orders right, down, left, up as 0 to 3.
     */
    IN_VIEW(LifecycleState.IN_VIEW, 0, 0, true),
    NEAR_RIGHT(LifecycleState.NEAR, 1, 0, true),
    NEAR_DOWN(LifecycleState.NEAR, 1, 1, true),
    NEAR_LEFT(LifecycleState.NEAR, -1, 2, true),
    NEAR_UP(LifecycleState.NEAR, -1, 3, true),
    FAR_RIGHT(LifecycleState.FAR, 2, 0, true),
    FAR_DOWN(LifecycleState.FAR, 2, 1, true),
    FAR_LEFT(LifecycleState.FAR, -2, 2, true),
    FAR_UP(LifecycleState.FAR, -2, 3, true);

    private final LifecycleState _initialState;
    private LifecycleState _state;
    private final int _distanceFromCenter;
    private final int _subPriorityWithinWindow;
    private volatile boolean _enabled;


    private WindowLocation(LifecycleState state, int distanceFromCenter, int subPriorityWithinWindow, boolean enabled) {
        _initialState = state;
        _state = state;
        _distanceFromCenter = distanceFromCenter;
        _subPriorityWithinWindow = subPriorityWithinWindow;
        _enabled = enabled;
    }

    public LifecycleState getLifecycleState() {
        return _state;
    }

    public void setLifecycleState(LifecycleState state) {
        _state = state;
    }

    public int getDistanceFromInView() {
        return _distanceFromCenter;
    }

    public int getSubPriorityWithinWindow() {
        return _subPriorityWithinWindow;
    }

    public boolean isEnabled() {
        return _enabled;
    }

    public void setEnabled(boolean enabled) {
        _enabled = enabled;
    }

    /**
     * Restores this location to its state prior to the first invocation of setLifecycleState
     */
    public void reset() {
        // Restores only the lifecycle state; the enabled flag keeps whatever setEnabled last set.
        _state = _initialState;
    }

}
