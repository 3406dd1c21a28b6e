package com.prirerex.Android.collectionview.controller;

import java.util.EnumSet;

/**
 * The lifecycle window locations that one entity's content takes up, filled in on each lifecycle
 * pass through AbstractEntityViewController.updateWindowSize. Content shown one page at a time
 * takes the center location only; content that scrolls vertically through its pages (an article
 * without a paged content controller, a browse page) takes its whole vertical slice, so the
 * locations above and below the center belong to it.
 */
public class WindowSize {

    private final EnumSet<WindowLocation> _locations = EnumSet.noneOf(WindowLocation.class);

    /**
     * Takes the center (in view) location.
     */
    public void consumeCenterLocation() {
        _locations.add(WindowLocation.IN_VIEW);
    }

    /**
     * Takes the center location and every location above and below it.
     */
    public void consumeVerticalSlice() {
        _locations.add(WindowLocation.IN_VIEW);
        _locations.add(WindowLocation.NEAR_UP);
        _locations.add(WindowLocation.NEAR_DOWN);
        _locations.add(WindowLocation.FAR_UP);
        _locations.add(WindowLocation.FAR_DOWN);
    }

    /**
     * Gives up every location taken, as when the content is unloaded.
     */
    public void setLocationsToDisabled() {
        _locations.clear();
    }

    /**
     * Returns whether the content takes the given location.
     */
    boolean isLocationConsumed(WindowLocation location) {
        return _locations.contains(location);
    }
}
