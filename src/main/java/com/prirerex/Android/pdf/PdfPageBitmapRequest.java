/*
 * Mutable request record; the MuPDF render path reads pageNum, zoomLevel, declaredSize, srcRect
 * and isOverlay from it.
 */
package com.prirerex.Android.pdf;

import android.graphics.Rect;

import com.prirerex.Android.articlemodel.Dimension;
import com.prirerex.Android.articlemodel.HorizontalJustification;
import com.prirerex.Android.articlemodel.ScalingBehavior;
import com.prirerex.Android.articlemodel.VerticalJustification;

// This class passes PDF bitmap creation parameters around the system.
public class PdfPageBitmapRequest {
    public String filePath = null;
    public int pageNum = -1;
    public double zoomLevel = 1.0;
    public double anchorZoomLevel = 1.0;
    /**
     * Region of the zoomed page to draw, in zoomed pixels; its size sets the bitmap size.
     */
    public Rect srcRect = null;
    /**
     * Unzoomed page size; multiplied by zoomLevel to get the full rendered page size.
     */
    public Dimension declaredSize = null;
    public Dimension windowSize = null;
    public Rect viewportRect = null;
    public Rect drawRect = null;
    public boolean isOverlay = false;
    public ScalingBehavior scalingBehavior = null;
    public HorizontalJustification horizontalJustification = HorizontalJustification.LEFT;
    public VerticalJustification verticalJustification = VerticalJustification.TOP;
}
