package com.prirerex.Android.content;

import com.prirerex.Android.content.delegates.IContentLifecycle;

/**
 * Prioritization for Overlays, Tiles and their contents.
 *
 */
public class LoadPriority implements Comparable<LoadPriority> {

    /**
     * Differentiate tile and overlay assets.
     */
    public enum ContentType {

        /**
         * For any overlay work, that requires viewport / scale information.
         */
        OVERLAY_VIEWPORT,

        /**
         * For any tile work, that is triggered when their tile is in viewport.
         */
        TILE_VIEWPORT,

        /**
         * Overlay assets.
         */
        OVERLAY,

        /**
         * Tile assets.
         */
        TILE_FOREGROUND,

        /**
         * Background overlay assets.
         */
        OVERLAY_BACKGROUND,

        /**
         * Any background tile work; always ordered after the other content types.
         */
        TILE_BACKGROUND
    }

    /**
     * All fields are final, so a priority never changes after it is constructed.
     */
    private final int _subPriority;
    private final ContentType _contentType;
    private final IContentLifecycle.LifecycleState _lifecycleState;

    /**
     * @param contentType overlay or tile.
     * @param lifecycleState The lifecycle state in which the content will reach.
     * @param subPriority Any priority within a contentType and lifecycle state.
     */
    public LoadPriority(ContentType contentType, IContentLifecycle.LifecycleState lifecycleState, int subPriority) {
        _contentType = contentType;
        _lifecycleState = lifecycleState;
        _subPriority = subPriority;
    }

    /**
     * TILE_BACKGROUND compares lower than every other type, and a null argument compares as -1.
     * Otherwise a higher lifecycle ordinal compares lower, then a higher sub priority compares
     * higher, and then a later content type compares lower.
     */
    @Override
    public int compareTo(LoadPriority another) {
        int compared = -1;
        if (another != null) {
            if (_contentType == ContentType.TILE_BACKGROUND) {
                if (another._contentType != ContentType.TILE_BACKGROUND) {
                    return -1;
                }
            } else if (another._contentType == ContentType.TILE_BACKGROUND) {
                return 1;
            }

            if (_lifecycleState.ordinal() > another._lifecycleState.ordinal()) {
                compared = -1;
            } else if (another._lifecycleState.ordinal() > _lifecycleState.ordinal()) {
                compared = 1;
            } else {
                // See if the sub priority is higher
                int subDiff = _subPriority - another._subPriority;
                if (subDiff > 0) {
                    compared = 1;
                } else if (subDiff < 0) {
                    compared = -1;
                } else {
                    // Content type. If they share the same load priority & sub priority, give
                    // priority to the foreground assets first and leave the background assets
                    // after load
                    compared = another._contentType.ordinal() - _contentType.ordinal();
                }
            }
        }
        return compared;
    }

    public ContentType getContentType() {
        return _contentType;
    }

    public IContentLifecycle.LifecycleState getLifecycleState() {
        return _lifecycleState;
    }

    public int getSubPriority() {
        return _subPriority;
    }

    @Override
    public String toString() {
        return "content type:" + _contentType + ", lifecycle state:" + _lifecycleState + ", sub priority:" + _subPriority;
    }
}
