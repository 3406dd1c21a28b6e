/*
 * Builds the view stack that displays a tile or an HTML uri. The tile's content type selects
 * either the raster path or the PDF path. Each path wraps up to three AssetViews (background,
 * foreground and optional viewport) in a CrossfadeView, taking each view's renderer from the
 * injected RendererFactory and handing every view the injected SignalFactory. The injected fields
 * must be set, for example by the adapter's injectMembers, before any method is called.
 */
package com.prirerex.Android.content;

import android.graphics.Rect;
import android.net.Uri;

import com.prirerex.Android.articlemodel.Dimension;
import com.prirerex.Android.articlemodel.PdfAsset;
import com.prirerex.Android.articlemodel.RasterAsset;
import com.prirerex.Android.collectionview.CollectionContext;
import com.prirerex.Android.collectionview.DynamicContentContext;
import com.prirerex.Android.debug.log.DpsLog;
import com.prirerex.Android.debug.log.DpsLogCategory;
import com.prirerex.Android.model.Article;
import com.prirerex.Android.model.Tile;
import com.prirerex.Android.signal.SignalFactory;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class ContentFactory {

    /**
     * Package-private so the inject adapter can assign these fields directly.
     */
    @Inject RendererFactory _rendererFactory;
    @Inject SignalFactory _signalFactory;

    @Inject
    public ContentFactory() {
    }

    /**
     * Returns the <code>CrossfadeView</code> instance for the specified
     * <code>Tile</code> instance.
     *
     * @param tile
     *            the <code>Tile</code> instance to be rendered.
     * @param anchorScale
     *            the anchor scale passed to the created asset views.
     * @return the new <code>CrossfadeView</code> instance for rendering the
     *         specified <code>Tile</code> instance, or null if none applies.
     */
    public CrossfadeView contentForTile(final CollectionContext context,
            final Article article, final Tile tile, final float anchorScale) {
        // Passes a null region, so a PDF tile reached through this overload takes its background
        // from the browse thumbnail if there is one.
        return contentForTile(context, article, tile, 0, null, anchorScale);
    }
    
    public CrossfadeView contentForTile(final CollectionContext collectionContext,
            final Article article, final Tile tile, int subPageIndex, Rect subPageRegion, final float anchorScale) {
        CrossfadeView result = null;
        // Returns null for a null tile, and also when the content is neither a RasterAsset nor a
        // PdfAsset.
        if(tile != null) {
            // A thumbnail of any other asset type is treated as absent, so no background view is
            // built from it.
            RasterAsset browseThumbnail = (tile.browseThumbnail instanceof RasterAsset) ? (RasterAsset) tile.browseThumbnail : null;
            if(tile.content instanceof RasterAsset) {
                result = contentForRasterAsset(collectionContext, (RasterAsset) tile.content, browseThumbnail, anchorScale);
            } else if(tile.content instanceof PdfAsset) {
                result = contentForPdfAsset(collectionContext, article, tile, browseThumbnail, subPageRegion, anchorScale);
            }
        }
        return result;
    }
    
    private CrossfadeView contentForRasterAsset(final CollectionContext collectionContext,
            final RasterAsset rasterAsset, final RasterAsset rasterBackgroundAsset, final float anchorScale) {
        // setup the background image view to display the background thumbnail
        AssetView backgroundView = null;
        // Without a thumbnail the CrossfadeView receives a null background.
        if(rasterBackgroundAsset != null) {
            backgroundView = new AssetView(collectionContext,
                    rasterBackgroundAsset,
                    _rendererFactory.rendererForAsset(rasterBackgroundAsset),
                    LoadPriority.ContentType.TILE_BACKGROUND,
                    anchorScale, 1.0f, _signalFactory);
        }

        // setup the foreground image view to display the tile's content
        AssetView foregroundView = new AssetView(collectionContext,
                rasterAsset, 
                _rendererFactory.rendererForAsset(rasterAsset),
                LoadPriority.ContentType.TILE_FOREGROUND,
                anchorScale, 1.0f, _signalFactory);

        // Raster tiles get no viewport view, so null is passed in that slot.
        return new CrossfadeView(collectionContext.getActivity(),
                LoadPriority.ContentType.TILE_BACKGROUND,
                backgroundView,
                foregroundView,
                null,
                _signalFactory,
                -1);
    }
    
    private CrossfadeView contentForPdfAsset(final CollectionContext collectionContext,
            final Article article, final Tile tile, final RasterAsset rasterBackgroundAsset, final Rect pdfAssetBounds, final float anchorScale) {
        // The cast relies on the caller having checked that tile.content is a PdfAsset.
        PdfAsset pdfAsset = (PdfAsset) tile.content;
        
        DpsLog.d(DpsLogCategory.ARTICLE_VIEW, "Generating pdf tile view: %s -- %s -- %s", pdfAsset.uri, rasterBackgroundAsset == null ? null : rasterBackgroundAsset.uri, pdfAssetBounds);
        AssetView backgroundView;

        Dimension articleDimensions = article.getDimensions();

        float scalingFactorAdjuster;
        // Computes the ratio of displayed width to the tile's native width using float division.
        // For example, a fit-to-screen tile with bounds 768 wide and native width 1024 gives 0.75;
        // otherwise an article 2048 wide over a native width of 1024 gives 2.0.
        if (article.isFitToScreen()) {
            scalingFactorAdjuster = (float)tile.bounds.width()/tile.dimensions.width;
        } else {
            scalingFactorAdjuster = (float)articleDimensions.width/tile.dimensions.width;
        }
        // A zero ratio, for example from zero-width bounds, falls back to 1.0 and is logged as a
        // warning.
        if (scalingFactorAdjuster == 0.0f) {
            scalingFactorAdjuster = 1.0f;
            DpsLog.w(DpsLogCategory.ARTICLE_VIEW, "Scaling factor adjuster was calculated to be 0 for %s", pdfAsset.uri);
        }

        // The background is chosen in this order: a sub-page region renders that region of the PDF
        // at one eighth of the factor (2.0 becomes 0.25); otherwise the raster thumbnail is used;
        // otherwise there is no background.
        if(pdfAssetBounds != null) {
            backgroundView = new AssetView(collectionContext,
                    pdfAsset,
                    _rendererFactory.rendererForPdfAsset(pdfAsset, false, pdfAssetBounds),
                    LoadPriority.ContentType.TILE_BACKGROUND,
                    anchorScale, scalingFactorAdjuster/8, _signalFactory);
        } else if(rasterBackgroundAsset != null) {
            // setup the background image view to display the background thumbnail
            backgroundView = new AssetView(collectionContext,
                    rasterBackgroundAsset,
                    _rendererFactory.rendererForAsset(rasterBackgroundAsset),
                    LoadPriority.ContentType.TILE_BACKGROUND,
                    anchorScale, scalingFactorAdjuster, _signalFactory);
        } else {
            backgroundView = null;
        }
        // fit to screen uses a plain AssetView in the foreground, otherwise a PdfAssetView
        AssetView foregroundView;
        // The non-fit branch casts the renderer to PdfAssetRenderer, so rendererForPdfAsset must
        // return that type there or a ClassCastException follows.
        if(article.isFitToScreen()){
            foregroundView = new AssetView(collectionContext,
                    pdfAsset,
                    _rendererFactory.rendererForPdfAsset(pdfAsset, false, pdfAssetBounds),
                    LoadPriority.ContentType.TILE_FOREGROUND,
                    anchorScale, scalingFactorAdjuster,  _signalFactory );
        }else{
            foregroundView = new PdfAssetView(collectionContext,
                    pdfAsset,
                    (PdfAssetRenderer)_rendererFactory.rendererForPdfAsset(pdfAsset, false, pdfAssetBounds),
                    LoadPriority.ContentType.TILE_FOREGROUND,
                    anchorScale, scalingFactorAdjuster,  _signalFactory );
        }

        // Every PDF tile gets a viewport view. It is built like the foreground view but asks the
        // renderer factory with the flag set to true.
        AssetView viewportView = new AssetView(collectionContext,
                pdfAsset, 
                _rendererFactory.rendererForPdfAsset(pdfAsset, true, pdfAssetBounds),
                LoadPriority.ContentType.TILE_VIEWPORT,
                anchorScale, scalingFactorAdjuster, _signalFactory );

        return new CrossfadeView(collectionContext.getActivity(),
                LoadPriority.ContentType.TILE_BACKGROUND,
                backgroundView, 
                foregroundView,
                viewportView, 
                _signalFactory,
                -1);
    }

    /**
     * Builds an HTML view for the uri, passing the dynamic content's named anchor obtained through
     * getAndResetNamedAnchor. contentContext is dereferenced here, so it must not be null.
     */
    public HtmlAssetView getContentForHtmlUri(CollectionContext collectionContext, DynamicContentContext contentContext, Uri uri, boolean isMigrated) {
        DpsLog.v(DpsLogCategory.HTML, "getContentForHtmlUri");
        return new HtmlAssetView(collectionContext, contentContext, uri, LoadPriority.ContentType.TILE_FOREGROUND, contentContext.getDynamicContent().getAndResetNamedAnchor(), _signalFactory, isMigrated);
    }
}
