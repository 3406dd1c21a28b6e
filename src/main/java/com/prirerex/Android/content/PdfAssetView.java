/*
 * Shows a PDF asset, or a sub-page region of one, and makes the page's hyperlinks tappable,
 * optionally outlining them in blue. When the first bitmap is posted, the asset's links are
 * clipped to the sub-page region and shifted into region coordinates. Each link is then scaled
 * into view pixels, and every later scaling change recomputes these scaled rectangles. The
 * single-tap listener hit-tests the tap against the scaled rectangles. It routes navto URLs, other
 * URLs and internal page links to the navigation controller and only logs remote links.
 */
package com.prirerex.Android.content;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.adobe.mupdf.LinkInfo;
import com.adobe.mupdf.LinkInfoExternal;
import com.adobe.mupdf.LinkInfoInternal;
import com.adobe.mupdf.LinkInfoRemote;
import com.prirerex.Android.articlemodel.PdfAsset;
import com.prirerex.Android.collectionview.CollectionContext;
import com.prirerex.Android.collectionview.gesture.HasOnDoubleTapListener;
import com.prirerex.Android.collectionview.gesture.HasOnGestureListener;
import com.prirerex.Android.collectionview.gesture.OnGestureListener;
import com.prirerex.Android.debug.log.DpsLog;
import com.prirerex.Android.debug.log.DpsLogCategory;
import com.prirerex.Android.image.RefCountedBitmap;
import com.prirerex.Android.image.RefCountedPdfBitmap;
import com.prirerex.Android.signal.SignalFactory;
import com.prirerex.Android.utils.PreferencesService;

import java.util.ArrayList;

import javax.inject.Inject;

public class PdfAssetView extends AssetView implements HasOnDoubleTapListener, HasOnGestureListener {
    private final PdfAsset _pdfAsset;
    /**
     * Copied from the renderer in page coordinates; it is used both to drop links outside the
     * region and to shift the rest so the region's top-left becomes the origin.
     */
    private final RectF _subPageRegion;
    private final boolean _hyperlinkOutlinerEnabled;
    /**
     * Ensures links are fetched only once; it is read and cleared only inside the synchronized
     * postBitmap.
     */
    private boolean _firstPostBitmap = true;

    @Inject PreferencesService _preferencesService;

    public PdfAssetView(CollectionContext context,
            final PdfAsset pdfAsset,
            final PdfAssetRenderer pdfAssetRenderer,
            final LoadPriority.ContentType contentType,
            final float anchorCollectionScalingFactor,
            final float scalingFactorAdjuster,
            SignalFactory signalFactory) {
        super(context, pdfAsset, pdfAssetRenderer, contentType, anchorCollectionScalingFactor, scalingFactorAdjuster, signalFactory);

        _pdfAsset = pdfAsset;
        _subPageRegion = new RectF(pdfAssetRenderer.getSubPageRegion());
        // Read once, so the outliner setting is fixed for the life of the view; it defaults to off
        // when the preference is absent.
        _hyperlinkOutlinerEnabled = _preferencesService.getBoolean("EnablePdfHyperlinkOutliner", false);
    }

    ////////////////////////////////////////////////////////////////
    // State variables
    ////////////////////////////////////////////////////////////////

    private ArrayList<LinkInfo> _hyperLinksInSubPageRegion = null;

    ////////////////////////////////////////////////////////////////
    // HasOnGestureListener
    ////////////////////////////////////////////////////////////////

    private final OnGestureListener.SimpleOnGestureListener _gestureListener = new OnGestureListener.SimpleOnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            // Every down event is reported as handled.
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // Before the first bitmap is posted, or when no link touches this region, taps are
            // reported as unhandled.
            if (_hyperLinksInSubPageRegion == null || _hyperLinksInSubPageRegion.isEmpty()) {
                return false;
            }

            boolean didTapOnHyperlink = false;

            // Converts the raw screen position into view-local pixels, the same space as
            // scaledRect. Example: view at screen (100, 200) and a tap at raw (150, 260) gives
            // point (50, 60).
            final int[] assetViewLocation = { 0, 0 };
            PdfAssetView.this.getLocationOnScreen(assetViewLocation);
            final PointF point = new PointF();
            point.x = e.getRawX() - assetViewLocation[0];
            point.y = e.getRawY() - assetViewLocation[1];

            // Every link is tested and the loop does not stop at the first hit, so overlapping
            // links all fire on one tap.
            for (int index = 0; index < _hyperLinksInSubPageRegion.size(); index++) {
                LinkInfo linkInfo = _hyperLinksInSubPageRegion.get(index);
                RectF scaledRect = linkInfo.scaledRect;
                if (null != scaledRect && scaledRect.contains(point.x, point.y)) {
                    if (linkInfo instanceof LinkInfoExternal) {
                        DpsLog.v(DpsLogCategory.PDF_HYPER_LINK, "ExternalHyperlink: %s is tapped.", ((LinkInfoExternal)linkInfo).url);
                        Uri url_uri = Uri.parse(((LinkInfoExternal) linkInfo).url);
                        // URLs whose text starts with "navto" go to the in-app navigation handler;
                        // any other URL goes to the general URI handler.
                        if(url_uri.toString().startsWith("navto"))
                        {
                            _context.getNavigationController().handleNavToUri(url_uri);
                            didTapOnHyperlink = true;
                        }
                        else
                        {
                            _context.getNavigationController().handleUri(null, url_uri, true);
                            didTapOnHyperlink = true;
                        }
                    } else if (linkInfo instanceof LinkInfoInternal) {
                        DpsLog.v(DpsLogCategory.PDF_HYPER_LINK, "InternalHyperlink: %d is tapped.", ((LinkInfoInternal)linkInfo).pageNumber);
                        final String navToUri = "navto://relative/current#" + Integer.toString(((LinkInfoInternal)linkInfo).pageNumber);
                        _context.getNavigationController().handleNavToUri(Uri.parse(navToUri));
                        didTapOnHyperlink = true;
                    } else if (linkInfo instanceof LinkInfoRemote) {
                        // Remote links are only logged and do not set didTapOnHyperlink, so a tap
                        // that hits only remote links returns false.
                        DpsLog.v(DpsLogCategory.PDF_HYPER_LINK, "RemoteHyperlink: %s %d is tapped.", ((LinkInfoRemote)linkInfo).fileSpec, ((LinkInfoRemote)linkInfo).pageNumber);
                    } else {
                        DpsLog.e(DpsLogCategory.PDF_HYPER_LINK, "Unknown Hyperlink is tapped: %s" + linkInfo.toString());
                    }
                }
            }
            // True only when at least one external or internal link was dispatched.
            return didTapOnHyperlink;
        }
    };

    @Override
    public OnGestureListener getOnGestureListener() {
        return _gestureListener;
    }

    /**
     * The same listener instance serves both the gesture and the double-tap roles, so both getters
     * return one shared object.
     */
    @Override
    public GestureDetector.OnDoubleTapListener getOnDoubleTapListener() {
        return _gestureListener;
    }

    ////////////////////////////////////////////////////////////////
    // Override AssetView
    ////////////////////////////////////////////////////////////////

    @Override
    public void setScalingFactor(float anchorScalingFactor, float currentScalingFactor, Rect viewport, boolean isFinished) {
        // The base class handles the new factors first; the hyperlink update then derives the
        // rectangles from the _scalingFactor the view holds afterwards.
        super.setScalingFactor(anchorScalingFactor, currentScalingFactor, viewport, isFinished);
        // hyperlink position change under new scalefactor
        updateHyperLinks();
    }

    /**
     * Synchronized so the one-time link fetch cannot run twice if bitmaps are posted from more
     * than one thread. Every bitmap passed here must be a RefCountedPdfBitmap, or the cast throws
     * ClassCastException. Outlines are drawn into the bitmap before it reaches the base class, so
     * they end up in the displayed pixels.
     */
    @Override
    protected synchronized void postBitmap(RefCountedBitmap bitmap) {
        // Hyperlinks are fetched when the first bitmap is posted
        if (_firstPostBitmap) {
            _firstPostBitmap = false;
            fetchAndUpdateHyperLinks();
        }
        RefCountedPdfBitmap pdfBitmap = (RefCountedPdfBitmap) bitmap;

        if (_hyperlinkOutlinerEnabled) {
            outlinePdfHyperlink(pdfBitmap);
        }

        super.postBitmap(pdfBitmap);
    }

    ////////////////////////////////////////////////////////////////
    // Update Hyperlinks
    ////////////////////////////////////////////////////////////////
    private void fetchAndUpdateHyperLinks() {
        // With no asset or no link array the list stays null, and taps and outlines become no-ops.
        // RectF.intersect shrinks the copy to the overlap and returns false when there is none,
        // which drops the link. Example: link (50,50)-(150,100) against region (100,0)-(300,200)
        // gives (100,50)-(150,100), and the offset moves it to (0,50)-(50,100). New LinkInfo
        // objects are built so the asset's own link rectangles are never altered.
        if (_pdfAsset != null && _pdfAsset.hyperLinks != null) {
            _hyperLinksInSubPageRegion = new ArrayList<LinkInfo>();
            LinkInfo[] hyperLinksInPage = _pdfAsset.hyperLinks;
            for (int i = 0; i < hyperLinksInPage.length; i++) {
                LinkInfo hyperLinkInfo = hyperLinksInPage[i];
                RectF rect = new RectF(hyperLinkInfo.rect);
                if (rect.intersect(_subPageRegion)) {
                    // if the hyperlink rect is intersected with subPageRect, adjust the hyperlink info.
                    rect.offset(-_subPageRegion.left, -_subPageRegion.top);
                    _hyperLinksInSubPageRegion.add(copyLinkInfoWithNewRect(hyperLinkInfo, rect));
                }
            }
            // Scaled rectangles are filled immediately so taps work before the next scaling
            // change.
            updateHyperLinks();
        }
    }

    /**
     * Sets scaledRect to rect multiplied by _scalingFactor; for example, (0,50)-(50,100) at scale
     * 2 becomes (0,100)-(100,200). Only scaledRect is replaced and rect is left as is, so repeated
     * calls never compound the scale.
     */
    private void updateHyperLinks() {
        if ((_hyperLinksInSubPageRegion != null) && !_hyperLinksInSubPageRegion.isEmpty()) {
            float scale = _scalingFactor;
            for (int i = 0; i < _hyperLinksInSubPageRegion.size(); i++) {
                LinkInfo hyperlinkInfo = _hyperLinksInSubPageRegion.get(i);
                // Make scaledRect in memory, and draw scaledRect as the hyperlink outline.
                RectF rect = hyperlinkInfo.rect;
                RectF newRect = new RectF(rect.left * scale, rect.top * scale, rect.right * scale, rect.bottom * scale);
                hyperlinkInfo.scaledRect = newRect;
            }
        }
    }

    /**
     * Draws 2-pixel blue stroke rectangles directly into the bitmap's pixels. Android's Canvas
     * constructor requires a mutable bitmap. Links whose scaledRect is not yet computed are
     * skipped.
     */
    private void outlinePdfHyperlink(RefCountedPdfBitmap pdfBitmap) {
        if ((_hyperLinksInSubPageRegion == null) || _hyperLinksInSubPageRegion.isEmpty() || pdfBitmap == null) {
            return;
        }

        Bitmap bitmap = pdfBitmap.getBitmap();
        Canvas canvas = new Canvas(bitmap);

        for (int i = 0; i < _hyperLinksInSubPageRegion.size(); i++) {
            LinkInfo hyperlinkInfo = _hyperLinksInSubPageRegion.get(i);

            if (null != hyperlinkInfo.scaledRect) {
                Paint hyperlinkPaint;
                hyperlinkPaint = new Paint();
                hyperlinkPaint.setColor(Color.BLUE);
                hyperlinkPaint.setStrokeWidth(2);
                hyperlinkPaint.setStyle(Paint.Style.STROKE);

                canvas.drawRect(hyperlinkInfo.scaledRect.left, hyperlinkInfo.scaledRect.top,
                        hyperlinkInfo.scaledRect.right, hyperlinkInfo.scaledRect.bottom, hyperlinkPaint);
            }
        }
    }

    /**
     * Rebuilds a link of the same subtype with the new rectangle, carrying over url, pageNumber,
     * or fileSpec, pageNumber and newWindow. For any other subtype it logs an error and returns
     * null.
     */
    private LinkInfo copyLinkInfoWithNewRect(LinkInfo orgLinkInfo, RectF newRect) {
        LinkInfo copyLinkInfo = null;
        if (orgLinkInfo instanceof LinkInfoExternal) {
            copyLinkInfo = new LinkInfoExternal(newRect.left, newRect.top, newRect.right, newRect.bottom, ((LinkInfoExternal) orgLinkInfo).url);
        } else if (orgLinkInfo instanceof LinkInfoInternal) {
            copyLinkInfo = new LinkInfoInternal(newRect.left, newRect.top, newRect.right, newRect.bottom, ((LinkInfoInternal) orgLinkInfo).pageNumber);
        } else if (orgLinkInfo instanceof LinkInfoRemote) {
            copyLinkInfo = new LinkInfoRemote(newRect.left, newRect.top, newRect.right, newRect.bottom,
                    ((LinkInfoRemote) orgLinkInfo).fileSpec, ((LinkInfoRemote) orgLinkInfo).pageNumber, ((LinkInfoRemote) orgLinkInfo).newWindow);
        } else {
            DpsLog.e(DpsLogCategory.PDF_HYPER_LINK, "Invalid LinkInfo");
        }

        return copyLinkInfo;
    }

}
