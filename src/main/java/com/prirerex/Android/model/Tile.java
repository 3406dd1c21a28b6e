/*
 * Bundles the fixed data of one tile, its placement and the assets shown in it, in public final
 * fields set once by the constructor.
 */
package com.prirerex.Android.model;

import android.graphics.Rect;

import com.prirerex.Android.articlemodel.Asset;
import com.prirerex.Android.articlemodel.Dimension;
import com.prirerex.Android.articlemodel.Overlay;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents bounds of a tile plus static content for the tile.
 */
public class Tile {
    public final int index;

    public final Rect bounds;

    public final Asset content;

    public final Dimension dimensions;

    public final Asset browseThumbnail;
    public final Asset scrubberThumbnail;

    /**
     * Not set by the constructor: the reference is final, but the list starts empty and its
     * contents can still change after construction.
     */
    public final List<Overlay> overlays = new ArrayList<>();

    public Tile(int index, Asset content, Dimension dimensions, Rect bounds,
         Asset browseThumbnail, Asset scrubberThumbnail) {
        this.index = index;
        this.content = content;
        this.dimensions = dimensions;
        this.bounds = bounds;
        this.browseThumbnail = browseThumbnail;
        this.scrubberThumbnail = scrubberThumbnail;
    }
}
