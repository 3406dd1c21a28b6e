/*
 * Keeps arbitrary per-overlay data, storing an object for each overlay and retrieving it later.
 */
package com.prirerex.Android.content.overlays;

import com.prirerex.Android.articlemodel.Overlay;

public interface IOverlayDataStore {
    void storeDataForOverlay(Overlay overlay, Object data);
    Object retrieveDataForOverlay(Overlay overlay);
}
