package com.prirerex.Android.model;

import android.annotation.SuppressLint;

/**
 * Represents the position within an article: a pixel offset, the visible tile window and the
 * focused tile. A position made from a tile index or a percentage carries
 * FORCE_RECALCULATE_PIXELOFFSET, so the viewer works the pixel offset out from the tiles.
 */
public class ArticleScrollPosition extends ScrollPosition {

    private static final long serialVersionUID = 1L;

    public enum ScrollPositionOptions {
        NONE,
        FORCE_RECALCULATE_PIXELOFFSET
    }

    /**
     * The top of the article.
     */
    public static final ArticleScrollPosition BEGINNING = new ArticleScrollPosition(0, 0, 0, 0);

    private final int _pixelOffset;
    private final int _visibleTopIndex;
    private final int _visibleBottomIndex;
    private final int _focusIndex;
    /**
     * A fraction of the focused tile, or a percentage of the whole article when _isPercentage.
     */
    private final double _fractionOffset;
    private final boolean _isPercentage;
    /**
     * The scale the pixel offset was taken at; NaN when unknown.
     */
    private final float _scaleFactor;
    private final ScrollPositionOptions _options;

    private ArticleScrollPosition(int pixelOffset, int visibleTopIndex, int visibleBottomIndex, int focusIndex, double fractionOffset,
                                  boolean isPercentage, float scaleFactor, ScrollPositionOptions options) {
        _pixelOffset = pixelOffset;
        _visibleTopIndex = visibleTopIndex;
        _visibleBottomIndex = visibleBottomIndex;
        _focusIndex = focusIndex;
        _fractionOffset = fractionOffset;
        _isPercentage = isPercentage;
        _scaleFactor = scaleFactor;
        _options = options;
    }

    /**
     * A scrolled position within the visible tiles from visibleTopIndex to visibleBottomIndex.
     */
    public ArticleScrollPosition(int pixelOffset, int visibleTopIndex, int visibleBottomIndex, int focusIndex) {
        this(pixelOffset, visibleTopIndex, visibleBottomIndex, focusIndex, 0.0, false, Float.NaN, ScrollPositionOptions.NONE);
    }

    /**
     * An unscaled pixel offset taken at the given scale factor.
     */
    public ArticleScrollPosition(int pixelOffset, float scaleFactor) {
        this(pixelOffset, 0, 0, 0, 0.0, false, scaleFactor, ScrollPositionOptions.NONE);
    }

    /**
     * @param tilePos a percentage of the article when isRelativePos, else a zero-based tile index
     *                whose fraction is the offset into that tile; -1 stands for the last tile
     */
    public ArticleScrollPosition(double tilePos, boolean isRelativePos) {
        this(0, 0, 0, isRelativePos ? 0 : (int) tilePos, isRelativePos ? tilePos : tilePos - (int) tilePos, isRelativePos, Float.NaN,
                ScrollPositionOptions.FORCE_RECALCULATE_PIXELOFFSET);
    }

    public int getPixelOffset() {
        return _pixelOffset;
    }

    public int getFocusIndex() {
        return _focusIndex;
    }

    public double getFractionOffset() {
        return _fractionOffset;
    }

    public boolean isPercentage() {
        return _isPercentage;
    }

    public float getScaleFactor() {
        return _scaleFactor;
    }

    public ScrollPositionOptions getOptions() {
        return _options;
    }

    /**
     * A position to be recalculated is always valid; a pixel position must not lie above the
     * article.
     */
    @Override
    public boolean isValid() {
        return _options == ScrollPositionOptions.FORCE_RECALCULATE_PIXELOFFSET || _pixelOffset >= 0;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ArticleScrollPosition)) {
            return false;
        }
        ArticleScrollPosition other = (ArticleScrollPosition) obj;
        return other._pixelOffset == _pixelOffset && equalsIntervalIndexWindow(other)
                && Float.compare(other._scaleFactor, _scaleFactor) == 0;
    }

    /**
     * Compares all but the pixel offset and scale, so scrolling within the same tiles counts as
     * the same window.
     */
    @Override
    public boolean equalsIntervalIndexWindow(ScrollPosition interval) {
        if (!(interval instanceof ArticleScrollPosition)) {
            return false;
        }
        ArticleScrollPosition other = (ArticleScrollPosition) interval;
        return other._visibleTopIndex == _visibleTopIndex && other._visibleBottomIndex == _visibleBottomIndex
                && other._focusIndex == _focusIndex && Double.compare(other._fractionOffset, _fractionOffset) == 0
                && other._isPercentage == _isPercentage && other._options == _options;
    }

    @Override
    public int hashCode() {
        return _focusIndex * 31 + _pixelOffset;
    }

    @SuppressLint("DefaultLocale")
    @Override
    public String toString() {
        return String.format("%s: Offset: %d, Top: %d, Bottom: %d, Focus: %d, Fraction: %f%s, Scale: %f, %s", getClass().getSimpleName(),
                _pixelOffset, _visibleTopIndex, _visibleBottomIndex, _focusIndex, _fractionOffset, _isPercentage ? "%" : "", _scaleFactor,
                _options);
    }
}
