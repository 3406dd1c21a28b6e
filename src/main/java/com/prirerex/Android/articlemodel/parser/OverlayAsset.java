package com.prirerex.Android.articlemodel.parser;

import com.prirerex.Android.articlemodel.Dimension;

/**
 * An internal model class for overlay assets.
 */
class OverlayAsset {
    public String id;
    /**
     * Type defaults to RASTER. The other fields stay null until set.
     */
    public AssetType type = AssetType.RASTER;
    public Dimension size;
    public String source;
    @SuppressWarnings("unused")
    public String tag;
}
