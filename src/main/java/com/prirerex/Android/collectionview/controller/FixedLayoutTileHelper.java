package com.prirerex.Android.collectionview.controller;

import com.prirerex.Android.model.Tile;

/**
 * Tracks the loading state of the tile.
 *
 */
public class FixedLayoutTileHelper {
    public final Tile tile;
    public FixedLayoutTileHelper(final Tile tile) {
        this.tile = tile;
    }
    
    public enum TileLoadState {
        /** default state, nothing is loaded */
        NONE,
        /** Both assets and overlays are loaded */
        TILE_ASSETS_AND_OVERLAYS
    }
    
    /**
     * Every tile starts as NONE. Any state can be set at any time, with no ordering enforced.
     */
    private TileLoadState _loadState = TileLoadState.NONE;
    
    public TileLoadState getLoadState() {
        return _loadState;
    }
    
    public void setLoadState(TileLoadState loadState) {
        this._loadState = loadState;
    }
}
