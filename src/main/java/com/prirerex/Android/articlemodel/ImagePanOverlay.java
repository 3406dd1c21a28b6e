/*
 * Image overlay for panning, holding an asset, anchor point and initial viewport.
 */
package com.prirerex.Android.articlemodel;

import android.graphics.PointF;
import android.graphics.Rect;

public class ImagePanOverlay extends Overlay {
    public Asset asset;
    
    public PointF anchorPoint;
    
    public Rect initialViewport;
    
    public ImagePanOverlay(String id) {
        super(id);
        
        // Anchor starts at (0.5, 0.5); asset and viewport stay null until assigned.
        this.anchorPoint = new PointF(0.5f, 0.5f);
    }
}
