package com.prirerex.Android.content;

import android.graphics.Rect;

import com.prirerex.Android.articlemodel.Dimension;
import com.prirerex.Android.articlemodel.PdfAsset;
import com.prirerex.Android.image.BitmapFactory;
import com.prirerex.Android.image.RefCountedBitmap;
import com.prirerex.Android.image.RefCountedPdfBitmap;
import com.prirerex.Android.pdf.PdfDocument;
import com.prirerex.Android.pdf.PdfLibrary;
import com.prirerex.Android.pdf.PdfManager;
import com.prirerex.Android.pdf.PdfPageBitmapRequest;
import com.prirerex.Android.utils.FileUtils;
import com.prirerex.Android.utils.concurrent.PrioritizedTaskScheduler;
import com.prirerex.Android.utils.concurrent.ThreadUtils;
import com.google.common.util.concurrent.ListenableFutureTask;

import java.util.concurrent.ExecutionException;

/**
 * Renders one page of a PDF asset, or the sub-page region of it, through the PDF library of the
 * PdfManager. Without a scalable viewport the whole region is rendered at the anchor scaling
 * factor and the view stretches it over itself. With one, only the part of the region inside the
 * viewport is rendered, at the current scaling factor, and drawn at the viewport's place. The
 * viewport and the region are in the asset's units.
 */
public class PdfAssetRenderer extends AbstractRenderer {
    private final PdfAsset _asset;
    private final PdfManager _pdfManager;
    private final boolean _isViewportScalable;
    private final Rect _subPageRegion;
    private final FileUtils _fileUtils;

    private Dimension _declaredSize = null;
    private float _anchorScalingFactor = 1;
    private float _scalingFactor = 1;
    private Rect _viewport = null;
    private PdfDocument _document = null;
    private final Object _renderLock = new Object();

    public PdfAssetRenderer(final PdfAsset asset,
            final PrioritizedTaskScheduler<LoadPriority, ListenableFutureTask<?>> taskScheduler,
            final PdfManager pdfManager, final boolean isViewportScalable, final Rect subPageRegion,
            final ThreadUtils threadUtils, final BitmapFactory bitmapFactory, final FileUtils fileUtils) {
        super(taskScheduler);

        _asset = asset;
        _pdfManager = pdfManager;
        _isViewportScalable = isViewportScalable;
        _subPageRegion = subPageRegion;
        _fileUtils = fileUtils;
    }

    /**
     * The region of the page this renderer shows: the sub-page region, else the whole page.
     */
    public Rect getSubPageRegion() {
        if (_subPageRegion != null) {
            return _subPageRegion;
        }
        final Dimension size = getPageSize();
        return new Rect(0, 0, size.width, size.height);
    }

    @Override
    public boolean isViewportScalable() {
        return _isViewportScalable;
    }

    @Override
    public synchronized void setScalingFactor(float anchorScalingFactor, float scalingFactor) {
        _anchorScalingFactor = anchorScalingFactor;
        _scalingFactor = scalingFactor;
    }

    @Override
    public synchronized void setViewport(Rect viewport) {
        _viewport = viewport == null ? null : new Rect(viewport);
    }

    @Override
    public synchronized Rect getViewport() {
        return _viewport;
    }

    @Override
    public void setContentDeclaredSize(Dimension contentDeclaredSize) {
        _declaredSize = contentDeclaredSize;
    }

    /**
     * Gives the document back to the library, which closes it once no one else holds it.
     */
    @Override
    public void unload() {
        synchronized (_renderLock) {
            synchronized (this) {
                if (_document != null) {
                    _pdfManager.getPdfLibrary().releasePdfDocument(_document);
                    _document = null;
                }
            }
        }
    }

    /**
     * Returns null when there is nothing to draw (no viewport inside the region, a document that
     * doesn't open, or an interrupted render).
     */
    @Override
    public RefCountedBitmap render() throws InterruptedException, ExecutionException, OutOfMemoryError {
        final Rect region = getSubPageRegion();
        final float scale;
        final Rect drawRect;
        final Rect viewport;
        final float anchorScale;

        synchronized (this) {
            anchorScale = _anchorScalingFactor;
            viewport = _viewport == null ? null : new Rect(_viewport);
            if (_isViewportScalable) {
                // The viewport is relative to the region; only its part inside the region renders.
                drawRect = new Rect(0, 0, region.width(), region.height());
                if (viewport == null || !drawRect.intersect(viewport)) {
                    return null;
                }
                scale = _scalingFactor;
            } else {
                drawRect = new Rect(0, 0, region.width(), region.height());
                scale = _anchorScalingFactor;
            }
        }

        final PdfPageBitmapRequest request;
        final RefCountedBitmap bitmap;
        synchronized (_renderLock) {
            final PdfDocument document = openDocument();
            if (document == null || !document.isOpened()) {
                return null;
            }

            request = new PdfPageBitmapRequest();
            request.filePath = document.getFilePath();
            request.pageNum = _asset.pageIndex;
            request.declaredSize = getPageSize();
            request.zoomLevel = scale;
            request.anchorZoomLevel = anchorScale;
            // The patch of the zoomed page: the drawn part of the region, in zoomed pixels.
            request.srcRect = new Rect(Math.round((region.left + drawRect.left) * scale),
                    Math.round((region.top + drawRect.top) * scale),
                    Math.round((region.left + drawRect.right) * scale),
                    Math.round((region.top + drawRect.bottom) * scale));
            if (request.srcRect.isEmpty()) {
                return null;
            }
            request.viewportRect = viewport;
            request.drawRect = drawRect;

            bitmap = document.getPageBitmapSync(request);
        }
        if (bitmap == null) {
            return null;
        }

        final RefCountedPdfBitmap pdfBitmap = bitmap instanceof RefCountedPdfBitmap ? (RefCountedPdfBitmap) bitmap : bitmap.toPdf();
        pdfBitmap.setScalingFactor(scale);
        pdfBitmap.setViewport(viewport);
        pdfBitmap.setDrawRect(drawRect);
        pdfBitmap.setSourceRect(request.srcRect);
        return pdfBitmap;
    }

    private synchronized PdfDocument openDocument() {
        if (_document == null) {
            final String path = _asset.uri.getPath();
            if (path != null && _fileUtils.pathExists(path)) {
                final PdfLibrary library = _pdfManager.getPdfLibrary();
                _document = library.newPdfDocument(path);
            }
        }
        return _document;
    }

    private Dimension getPageSize() {
        return _declaredSize != null ? _declaredSize : _asset.size;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + ", uri:" + _asset.uri + ", region:" + _subPageRegion;
    }
}
