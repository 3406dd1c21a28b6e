package com.prirerex.Android.utils;

import android.graphics.Point;
import android.graphics.Rect;

import com.prirerex.Android.articlemodel.Dimension;
import com.prirerex.Android.articlemodel.HorizontalJustification;
import com.prirerex.Android.articlemodel.PdfAsset;
import com.prirerex.Android.articlemodel.ScalingBehavior;
import com.prirerex.Android.articlemodel.VerticalJustification;
import com.prirerex.Android.debug.log.DpsLog;
import com.prirerex.Android.debug.log.DpsLogCategory;
import com.prirerex.Android.image.BitmapFactory;

import javax.inject.Inject;

/**
 * Static helpers that place a PDF anchor bitmap inside an overlay frame and limit how far it may
 * be scaled.
 */
public class PdfUtils
{

    public static boolean enableMuPDF = true;

    /**
     * Set only by PdfUtils$$StaticInjection.inject(), and null until that runs.
     */
    @Inject
    static PreferencesService _preferencesService;

    /**
     * Each axis is rounded to the nearest int. For example, 101x50 at 0.5 gives 51x25, because
     * 50.5 rounds up.
     */
    public static Dimension calScaledSize(Dimension oldSize, double newScale)
    {
        return new Dimension((int) Math.round(oldSize.width * newScale), (int) Math.round(oldSize.height
                * newScale));
    }

    // Anchor bitmap can only be scaled up to a max of BitmapFactory.MAX_BITMAP_SIZE.
    public static float calculateMaxAnchorScalingFactor(PdfAsset pdfAsset)
    {
        // Stays 1.0 (no scaling) when the asset or its size is missing.
        float maxScalingFactor = 1.0f;

        if (pdfAsset != null && !pdfAsset.size.isNull())
        {
            // The larger side sets the limit, so neither side can pass MAX_BITMAP_SIZE. The factor
            // drops below 1 when the asset is already larger than the limit.
            int largerSize = Math.max(pdfAsset.size.width, pdfAsset.size.height);
            maxScalingFactor = (float) BitmapFactory.MAX_BITMAP_SIZE / (float) largerSize;
        }

        return maxScalingFactor;
    }  

    /**
     * Returns the part of the zoomed anchor that lies inside the viewport, relative to the overlay
     * origin. The result is empty when they do not overlap, and a null or empty viewport means no
     * clipping.
     */
    public static Rect calculateOverlaySrcRectClippedToViewport(Dimension overlayFrameSize,
            Dimension anchorBitmapSize, Rect viewport, ScalingBehavior scalingBehavior, double zoomFactor,
            VerticalJustification vertJustification, HorizontalJustification horzJustification)
    {

        // Determine size of the overlay post-magnification	
        int scaledAnchorWidth = (int) Math.round(anchorBitmapSize.width * zoomFactor);
        int scaledAnchorHeight = (int) Math.round(anchorBitmapSize.height * zoomFactor);

        Rect scaledSrcRect = new Rect(0, 0, scaledAnchorWidth, scaledAnchorHeight);

        // offset scaled src rect to relative position on overlay
        Point overlayOffset = calculateOverlayOffset(overlayFrameSize, anchorBitmapSize, scalingBehavior,
                zoomFactor, vertJustification, horzJustification);
        scaledSrcRect.offset(overlayOffset.x, overlayOffset.y);

        // find the intersection of the result with the visible portion of the viewport (only if viewport has size)
        if (viewport != null && !viewport.isEmpty())
        {
            // Rect.intersect changes the rect only when the two overlap. On false the rect is left
            // as it was, hence setEmpty().
            if (!scaledSrcRect.intersect(viewport))
            {
                scaledSrcRect.setEmpty();
            }
        }

        // offset the intersection to be relative to the overlay origin instead of the Window origin
        int originX = scaledSrcRect.left >= overlayOffset.x ? scaledSrcRect.left - overlayOffset.x
                : scaledSrcRect.left;
        // The offset is taken off only once the edge is at or past it. An emptied rect keeps
        // origin 0. For example, offset (100,50) with a clipped left of 120 gives 20.
        int originY = scaledSrcRect.top >= overlayOffset.y ? scaledSrcRect.top - overlayOffset.y
                : scaledSrcRect.top;

        // set new rect offset back to origin
        scaledSrcRect.set(originX, originY, originX + scaledSrcRect.width(), originY + scaledSrcRect.height());

        // Width and height come from the clipped rect; only the origin moved.
        return scaledSrcRect;
    }

    /**
     * Places the anchor in the frame, in frame coordinates. It logs and returns null when either
     * size is null or isNull(). ISOMORPHIC keeps the aspect ratio, ANISOMORPHIC stretches each
     * axis, and any other value (null included) uses zoomFactor.
     */
    public static Rect calculateOverlayRect(Dimension overlayFrameSize, Dimension anchorBitmapSize,
            ScalingBehavior scalingBehavior, double zoomFactor, VerticalJustification vertJustification,
            HorizontalJustification horzJustification)
    {

        Rect overlayRect = null;

        if (overlayFrameSize == null || overlayFrameSize.isNull())
        {
            DpsLog.e(DpsLogCategory.PDF, "PdfUtils.calculateOverlayRect windowSize is null");
            return overlayRect;
        }

        if (anchorBitmapSize == null || anchorBitmapSize.isNull())
        {
            DpsLog.e(DpsLogCategory.PDF, "PdfUtils.calculateOverlayRect cropBoxSize is null");
            return overlayRect;
        }

        // determine the scaling factors for the adjusting the content to the view
        double inScaleX = overlayFrameSize.width / (double) anchorBitmapSize.width;
        double inScaleY = overlayFrameSize.height / (double) anchorBitmapSize.height;
        double outScaleX = 0;
        double outScaleY = 0;

        if (scalingBehavior == ScalingBehavior.ISOMORPHIC)
        {
            // scale by the smallest in-scale so the content fits both axes
            outScaleX = Math.min(inScaleX, inScaleY);
            // For example, a frame of 800x600 and an anchor of 400x400 give scales 2.0 and 1.5.
            // Using 1.5 gives 600x600, and centering puts the left edge at 100.
            outScaleY = outScaleX;
        }
        else if (scalingBehavior == ScalingBehavior.ANISOMORPHIC)
        {
            // scale each axis the desired amount.
            outScaleX = inScaleX;
            outScaleY = inScaleY;
        }
        else
        // Use the zoom factor for both axes.
        {
            outScaleX = zoomFactor;
            outScaleY = zoomFactor;
        }

        int outputCropToWindowWidth = 0;
        int outputCropToWindowHeight = 0;
        int outputCropToWindowOriginX = 0;
        int outputCropToWindowOriginY = 0;

        // Determine overlay size post-scaling, limited to the window size
        outputCropToWindowWidth = (int) Math.min(Math.round(anchorBitmapSize.width * outScaleX),
                overlayFrameSize.width);
        // Clipping to the frame keeps the BOTTOM, RIGHT and CENTER origins at zero or more.
        outputCropToWindowHeight = (int) Math.min(Math.round(anchorBitmapSize.height * outScaleY),
                overlayFrameSize.height);

        if (vertJustification == VerticalJustification.TOP)
        {
            outputCropToWindowOriginY = 0;
        }
        else if (vertJustification == VerticalJustification.BOTTOM)
        {
            outputCropToWindowOriginY = overlayFrameSize.height - outputCropToWindowHeight;
        }
        else
        // CENTER
        {
            // Integer division rounds down, so 5 spare pixels put the origin at 2.
            outputCropToWindowOriginY = (overlayFrameSize.height - outputCropToWindowHeight) / 2;
        }

        if (horzJustification == HorizontalJustification.LEFT)
        {
            outputCropToWindowOriginX = 0;
        }
        else if (horzJustification == HorizontalJustification.RIGHT)
        {
            outputCropToWindowOriginX = overlayFrameSize.width - outputCropToWindowWidth;
        }
        else
        // CENTER
        {
            // Any value other than LEFT or RIGHT, null included, centers.
            outputCropToWindowOriginX = (overlayFrameSize.width - outputCropToWindowWidth) / 2;
        }

        // parent (window) coordinate space
        overlayRect = new Rect(outputCropToWindowOriginX, outputCropToWindowOriginY, outputCropToWindowOriginX
                + outputCropToWindowWidth, outputCropToWindowOriginY + outputCropToWindowHeight);

        return overlayRect;
    }

    /**
     * Throws NullPointerException when calculateOverlayRect returns null for a missing or
     * null-sized frame or anchor.
     */
    private static Point calculateOverlayOffset(Dimension overlayFrameSize, Dimension anchorBitmapSize,
            ScalingBehavior scalingBehavior, double zoomFactor, VerticalJustification vertJustification,
            HorizontalJustification horzJustification)
    {
        Rect outRect = calculateOverlayRect(overlayFrameSize, anchorBitmapSize, scalingBehavior, zoomFactor,
                vertJustification, horzJustification);

        return new Point(outRect.left, outRect.top);
    }

    /**
     * Url could be pdf url with page number appended to it.
     * This method removes the page number from the above mentioned pdf url.
     */
    public static String getSourceWithoutPageIndex(String source)
    {
        // Removes only a trailing "#" plus digits: "doc.pdf#12" becomes "doc.pdf", and "doc.pdf#a"
        // stays as it is. A null source throws NullPointerException.
        return source.replaceAll("#[0-9]+$", "");
    }
}
