/*
 * Holds the settings of a slideshow overlay: a layout with display bounds and buttons, the assets
 * keyed by string in insertion order, and playback options with fixed starting values. Layout and
 * Button are plain field holders. layout and assets stay null until they are filled in, because
 * the constructor only passes the id to Overlay.
 */
package com.prirerex.Android.articlemodel.parser;

import android.graphics.Rect;

import com.prirerex.Android.articlemodel.Asset;
import com.prirerex.Android.articlemodel.Overlay;

import java.util.LinkedHashMap;
import java.util.List;

/**
 * Overlay for "slideshow" mode.
 */
class SlideshowOverlay extends Overlay {
    /**
     * Layout of images and buttons.
     */
    static final class Layout {
        public Rect displayBounds;
        public List<Button> buttons;
    }
    
    /**
     * Model object for a slideshow button.
     */
    static final class Button {
        /**
         * A button refers to its images and its target by string id rather than holding the
         * objects themselves.
         */
        public String defaultId;
        public String selectedId;
        public String targetId;
        public boolean stopEnabled;
        public Rect bounds;
    }
    
    public Layout layout;
    public LinkedHashMap<String, Asset> assets;
    public boolean crossFadeImages = true;
    public float crossFadeImageDelay = 0.5f;
    public boolean defaultSelected = true;
    public boolean autoStart = false;
    public float autoStartDelay = 0.0f;
    public int loopCount = -1;
    public boolean reverseImageOrder = false;
    public boolean tapEnabled = true;
    public boolean swipeEnabled = true;
    public boolean swipeStop = false;
    public float autoTransitionDuration = 2.0f;
    public boolean autoPlayStopAtLast = false;
    
    /**
     * Minimal constructor.
     */
    public SlideshowOverlay(String id) {
        super(id);
    }
}
