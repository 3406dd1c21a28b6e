/*
 * Singleton that picks a renderer for an asset by its runtime type. All PDF renderers share one
 * prioritized scheduler and all raster renderers share another. Both schedulers run on the same
 * background executor, so PDF rendering and raster decoding queue separately. The PDF manager,
 * bitmap factory and utilities are field-injected after construction, so only the executor is
 * available inside the constructor.
 */
package com.prirerex.Android.content;

import android.graphics.Rect;

import com.prirerex.Android.articlemodel.Asset;
import com.prirerex.Android.articlemodel.PdfAsset;
import com.prirerex.Android.articlemodel.RasterAsset;
import com.prirerex.Android.image.BitmapFactory;
import com.prirerex.Android.pdf.PdfLibrary;
import com.prirerex.Android.pdf.PdfManager;
import com.prirerex.Android.utils.FileUtils;
import com.prirerex.Android.utils.concurrent.BackgroundExecutor;
import com.prirerex.Android.utils.concurrent.PrioritizedTaskScheduler;
import com.prirerex.Android.utils.concurrent.ThreadUtils;
import com.google.common.util.concurrent.ListenableFutureTask;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class RendererFactory {
    private final PrioritizedTaskScheduler<LoadPriority, ListenableFutureTask<?>> _pdfScheduler;
    private final PrioritizedTaskScheduler<LoadPriority, ListenableFutureTask<?>> _rasterScheduler;
    private final BackgroundExecutor _executor;
    @Inject PdfManager _pdfManager;
    @Inject BitmapFactory _bitmapFactory;
    @Inject ThreadUtils _threadUtils;
    @Inject FileUtils _fileUtils;

    ////////////////////////////////////////////////////////////////
    // Constructor
    ////////////////////////////////////////////////////////////////
    @Inject
    public RendererFactory(final BackgroundExecutor executor) {
        _executor = executor;

        // Each scheduler is created once here and passed to every renderer of its kind, so work
        // from all such renderers competes in a single queue.
        _pdfScheduler = new PrioritizedTaskScheduler<LoadPriority, ListenableFutureTask<?>>(_executor, 1);
        _rasterScheduler = new PrioritizedTaskScheduler<LoadPriority, ListenableFutureTask<?>>(_executor, 1);
    }
    ////////////////////////////////////////////////////////////////
    // Public methods
    ////////////////////////////////////////////////////////////////

    public AbstractRenderer rendererForAsset(final Asset asset) {
        final AbstractRenderer renderer;

        // A PdfAsset gets a whole-page renderer (isSubPage false, no region) and its declared
        // size. A RasterAsset gets a raster renderer with no declared size. Any other type throws
        // IllegalArgumentException. A null asset fails both instanceof checks and then throws
        // NullPointerException at asset.getClass().
        if (asset instanceof PdfAsset) {
            final PdfAsset pdfAsset = (PdfAsset) asset;
            renderer = new PdfAssetRenderer(pdfAsset, _pdfScheduler, _pdfManager, false, null, _threadUtils, _bitmapFactory, _fileUtils);
            renderer.setContentDeclaredSize(pdfAsset.size);
        } else if (asset instanceof RasterAsset) {
            final RasterAsset rasterAsset = (RasterAsset) asset;
            renderer = new RasterAssetRenderer(rasterAsset, _rasterScheduler, _bitmapFactory);
        } else {
            throw new IllegalArgumentException("Invalid asset type: " + asset.getClass().getName());
        }

        return renderer;
    }

    public AbstractRenderer rendererForPdfAsset(PdfAsset asset, boolean isSubPage, Rect subPageRegion) {
        // The sub-page variant passes the caller's region through to the renderer and still uses
        // the shared PDF scheduler.
        final AbstractRenderer renderer = new PdfAssetRenderer(asset, _pdfScheduler, _pdfManager, isSubPage, subPageRegion, _threadUtils, _bitmapFactory, _fileUtils);
        renderer.setContentDeclaredSize(asset.size);
        return renderer;
    }

    public void logResourceInformation() {
        // Depends on the injected _pdfManager, so it works only after members injection has run.
        PdfLibrary library = _pdfManager.getPdfLibrary();
        library.logResourceInformation();
    }
}
