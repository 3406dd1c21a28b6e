/*
 * Renders a raster asset by decoding the image file that the asset's URI points to through the
 * shared BitmapFactory. The task scheduler is handed to AbstractRenderer unchanged; this class
 * adds only the decode step and a log-friendly description.
 */
package com.prirerex.Android.content;

import com.prirerex.Android.articlemodel.RasterAsset;
import com.prirerex.Android.image.BitmapFactory;
import com.prirerex.Android.image.RefCountedBitmap;
import com.prirerex.Android.utils.concurrent.PrioritizedTaskScheduler;
import com.google.common.util.concurrent.ListenableFutureTask;

public class RasterAssetRenderer extends AbstractRenderer {
    private final RasterAsset _asset;
    private final BitmapFactory _bitmapFactory;

    ////////////////////////////////////////////////////////////////
    // Constructor
    ////////////////////////////////////////////////////////////////

    public RasterAssetRenderer(
            final RasterAsset asset,
            final PrioritizedTaskScheduler<LoadPriority, ListenableFutureTask<?>> taskScheduler,
            final BitmapFactory bitmapFactory) {
        super(taskScheduler);

        _asset = asset;
        _bitmapFactory = bitmapFactory;
    }

    ////////////////////////////////////////////////////////////////
    // Override AbstractRenderer
    ////////////////////////////////////////////////////////////////
    @Override
    public RefCountedBitmap render() {
        // Only the URI's path component is used, so the scheme and any query are ignored. The
        // result is whatever decodeFile returns for that path.
        return _bitmapFactory.decodeFile(_asset.uri.getPath());
    }

    @Override
    public String toString() {
        // Combines the class name and the full asset URI, for example "RasterAssetRenderer,
        // uri:<asset uri>".
        return getClass().getSimpleName() + ", uri:" + _asset.uri;
    }

}
