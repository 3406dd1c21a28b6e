/*
 * Draws an image overlay in one of two modes. With asset scaling on, sizing and drawing are left
 * entirely to the base AssetView. With it off, the constructor records the overlay's and the
 * asset's sizes and configures the renderer with them, and onSizeChanged keeps the screen
 * rectangle and the renderer's window size matched to the real view. Each onDraw first adopts any
 * bitmap the renderer has posted. It then recomputes the overlay and bitmap rectangles through
 * updateRects and draws the bitmap, a fallback fill or nothing. The rectangles and the Background
 * paint objects are reused from one draw to the next.
 */
package com.prirerex.Android.content.overlays;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Region;

import com.prirerex.Android.articlemodel.Asset;
import com.prirerex.Android.articlemodel.Dimension;
import com.prirerex.Android.articlemodel.ImageOverlay;
import com.prirerex.Android.articlemodel.PdfAsset;
import com.prirerex.Android.articlemodel.RasterAsset;
import com.prirerex.Android.articlemodel.ScalingBehavior;
import com.prirerex.Android.collectionview.CollectionContext;
import com.prirerex.Android.collectionview.DynamicContentContext;
import com.prirerex.Android.content.AbstractRenderer;
import com.prirerex.Android.content.AssetView;
import com.prirerex.Android.content.LoadPriority;
import com.prirerex.Android.debug.log.DpsLog;
import com.prirerex.Android.debug.log.DpsLogCategory;
import com.prirerex.Android.image.RefCountedPdfBitmap;
import com.prirerex.Android.signal.SignalFactory;
import com.prirerex.Android.utils.PdfUtils;

public class ImageOverlayView extends AssetView implements IOverlayView
{
	private final DynamicContentContext _contentContext;
	private final ImageOverlay          _overlay;
	private final Rect _screenRect; // View Area
	private final Rect _cropBox;    // Content Area

	private final Rect       _overlayRect;   // Overlay Area
	private final Dimension  _overlayDimensions;
	private final Dimension  _assetDimensions;

	private final Background _background = new Background();
	/**
	 * When true, every Rect and Dimension field below stays null and each override passes straight
	 * to AssetView, because the other branches dereference those fields.
	 */
	private final boolean _useAssetScaling;

	public ImageOverlayView( CollectionContext             collectionContext,
	                         DynamicContentContext contentContext,
	                         final ImageOverlay            overlay,
	                         Asset                         asset,
	                         AbstractRenderer              renderer,
	                         LoadPriority.ContentType      contentType,
	                         float                         anchorScale,
	                         SignalFactory signalFactory, boolean useAssetScaling)
	{
		super(collectionContext, asset, renderer, contentType,
			anchorScale,
			1f,
			signalFactory);

		if (contentContext == null)
		{
			throw new IllegalArgumentException("Context is null");
		}
		if (overlay == null)
		{
			throw new IllegalArgumentException("Overlay is null");
		}

		_contentContext = contentContext;
		_overlay = overlay;
                _useAssetScaling = useAssetScaling;

                if (_useAssetScaling)
		{
			_screenRect = null;
			_cropBox = null;
			_overlayRect = null;
			_overlayDimensions = null;
			_assetDimensions = null;
		}
		else {
			_screenRect = new Rect();
			_cropBox = new Rect();
			_overlayRect = new Rect();


			_screenRect.set(0, 0, _overlay.bounds.width(), _overlay.bounds.height());
			_overlayDimensions = new Dimension(_overlay.bounds.width(), _overlay.bounds.height());

			if (_asset instanceof RasterAsset)
			{
				// For a raster asset the content size is read from the overlay's own asset record
				// rather than from _asset, and it must be present.
				if (overlay.asset.size == null)
				{
					throw new IllegalArgumentException("pdfAsset size is null");
				}
				_cropBox.set(0, 0, overlay.asset.size.width, overlay.asset.size.height);
				_assetDimensions = new Dimension(overlay.asset.size.width, overlay.asset.size.height);
			}
			else
			{
				_cropBox.set(0, 0, _asset.size.width, _asset.size.height);
				_assetDimensions = new Dimension(_asset.size.width, _asset.size.height);
			}

			// Fits the whole asset inside the overlay bounds. For bounds of 400x300 and an asset
			// of 800x400 the factor is min(0.5, 0.75) = 0.5. With NONE the adjuster is left
			// untouched.
			if (_overlay.scalingBehavior != ScalingBehavior.NONE)
			{
				_scalingFactorAdjuster = Math.min((float) _overlayDimensions.width / (float) _assetDimensions.width, (float) _overlayDimensions.height / (float) _assetDimensions.height);
			}

			// The renderer gets the scaling behavior, declared content size, window size and
			// justifications before any draw happens.
			_renderer.setScalingBehavior(_overlay.scalingBehavior);
			_renderer.setContentDeclaredSize(_assetDimensions);
			_renderer.setWindowSize(_overlayDimensions);
			_renderer.setHorizontalJustification(_overlay.horizontalJustification);
			_renderer.setVerticalJustification(_overlay.verticalJustification);
		}
	}

	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		if (_useAssetScaling) {
			super.onSizeChanged(w, h, oldw, oldh);
		} else {
			// From here on the screen rectangle follows the actual view size instead of the
			// overlay bounds set in the constructor.
			_screenRect.set(0, 0, w, h);
			_renderer.setWindowSize(new Dimension(w, h));

			DpsLog.v(DpsLogCategory.PDF, "ImageOverlayView.onSizeChanged(overlay=%b) _screenRect(%d, %d, %d, %d)", true, _screenRect.left, _screenRect.top, _screenRect.right, _screenRect.bottom);
		}
	}

	@Override
	public void onDraw( Canvas c )
	{
		if (_useAssetScaling) {
			super.onDraw(c);
		} else {
			// Release the old bitmap and take over the posted one
			if( _postedBitmap != null )
			{
				// The previous bitmap is released before it is replaced, and the posted field is
				// cleared so the same bitmap is not adopted twice.
				if( _canvasBitmap != null )
				{
					_canvasBitmap.release();
					_canvasBitmap = null;
				}
				_canvasBitmap = _postedBitmap;
				_postedBitmap = null;
			}
			// For a scalable viewport, draw the bitmap only once it matches the current scaling factor
			if( _renderer.isViewportScalable() )
			{
				// The bitmap is drawn only when it has a non-empty draw rect, the current scale
				// differs from the anchor scale, and the bitmap was rendered at exactly the
				// current scaling factor. This is a float equality test, so any other bitmap
				// leaves the view transparent.
				if( _canvasBitmap != null && _canvasBitmap.getDrawRect() != null && !_canvasBitmap.getDrawRect().isEmpty() &&
						_scalingFactor != _anchorScalingFactor && _canvasBitmap.getScalingFactor() == _scalingFactor )
				{
					updateRects( _canvasBitmap.getDrawRect() );
					try
					{
						// A null source rect stretches the whole bitmap into _canvasBitmapRect.
						// Draw failures are only logged.
						c.drawBitmap( _canvasBitmap.getBitmap(), null, _canvasBitmapRect, null );
					}
					catch( Exception e )
					{
						DpsLog.e( DpsLogCategory.PDF, e );
					}
				}
				else
				{
					// Waiting for the bitmap at the current scaling factor, draw nothing
					c.drawColor( Color.TRANSPARENT );
				}
			}
			else
			{
				// Until a bitmap arrives, the current viewport stands in as the draw rect so the
				// rectangles can still be computed.
				Rect r = _canvasBitmap == null ? _currentViewport : _canvasBitmap.getDrawRect();
				updateRects( r );

				// The area of the canvas outside the overlay rectangle is filled with the
				// overlay's background color before the page is drawn.
				paintBackgroundColor( c, _overlayRect, _overlay.backgroundColor );

				// Draw Page only if the 	bitmap is up-to-date
				if( _canvasBitmap != null && _canvasBitmap.getBitmap() != null )
				{
					c.drawBitmap( _canvasBitmap.getBitmap(), null, _canvasBitmapRect, null );
				}
				// Draw Backgraound color if the currentBitmap is not up-to-date with the current viewport
				else
				{
					// The clip stays on the canvas for the rest of this draw, so drawColor fills
					// only the bitmap rectangle with the PDF background color.
					c.clipRect( _canvasBitmapRect, Region.Op.INTERSECT );
					c.drawColor( _overlay.pdfBackgroundColor );
				}
			}
		}
	}

	/**
	 * Splits the canvas into four bands around overlayRect. The bands above and below span the
	 * full width, while left and right cover only the overlay's height, so no two bands overlap.
	 * Empty bands are skipped; for example, an overlay rect with top 0 gives an empty band above.
	 */
	private void paintBackgroundColor( Canvas c, Rect overlayRect, int backgroundColor )
	{
		_background.above.set( 0, 0, c.getWidth(), overlayRect.top );
		_background.bottom.set( 0, overlayRect.bottom, c.getWidth(), c.getHeight() );
		_background.left.set( 0, overlayRect.top, overlayRect.left, overlayRect.bottom );
		_background.right.set( overlayRect.right, overlayRect.top, c.getWidth(), overlayRect.bottom );

		_background.paint.setColor( backgroundColor );

		if( !_background.above.isEmpty() )
			c.drawRect( _background.above, _background.paint );

		if( !_background.left.isEmpty() )
			c.drawRect( _background.left, _background.paint );

		if( !_background.right.isEmpty() )
			c.drawRect( _background.right, _background.paint );

		if( !_background.bottom.isEmpty() )
			c.drawRect( _background.bottom, _background.paint );
	}

	/**
	 * Holds reusable rectangles and a paint so that painting the background allocates nothing per
	 * frame.
	 */
	private class Background
	{
		public final Rect above  = new Rect();
		public final Rect bottom = new Rect();
		public final Rect left   = new Rect();
		public final Rect right  = new Rect();

		public final Paint paint = new Paint();
	}

	// Update overlay and canvas rects
	private void updateRects( Rect drawRect )
	{
		// A PDF bitmap's crop box replaces _cropBox only when it is present and non-empty.
		// Otherwise the previous crop box, which starts as the asset size, is kept.
		Rect r = null;
		if( _canvasBitmap instanceof RefCountedPdfBitmap && _canvasBitmap.getBitmap() != null )
		{
			r = ((RefCountedPdfBitmap)_canvasBitmap).getCropBox();
		}

		if( r != null && !r.isEmpty() )
		{
			_cropBox.set( r );
		}
		_overlayRect.set(
				PdfUtils.calculateOverlayRect(
						new Dimension( _screenRect.width(), _screenRect.height() ),
						new Dimension( _cropBox.width(), _cropBox.height()  ),
						_overlay.scalingBehavior,
						_scalingFactor,
						_overlay.verticalJustification,
						_overlay.horizontalJustification
				)
		);

		int left = _overlayRect.left;
		int top  = _overlayRect.top;

		// The bitmap's top-left corner is the larger of the overlay origin and the draw rect
		// origin. For example, an overlay left of 10 and a draw rect left of 40 give 40.
		if( drawRect != null && !drawRect.isEmpty() )
		{
			left = Math.max( left, drawRect.left );
			top  = Math.max( top, drawRect.top );
		}

		// A scalable PDF viewport uses the bitmap's own pixel size. Every other case uses the
		// overlay rectangle's size.
		if( _asset instanceof PdfAsset && _renderer.isViewportScalable() &&  _canvasBitmap != null && _canvasBitmap.getBitmap() != null )
		{
			_canvasBitmapRect.set( left, top, left + _canvasBitmap.getBitmap().getWidth(), top + _canvasBitmap.getBitmap().getHeight() );
		}
		else
		{
			_canvasBitmapRect.set( left, top, left + _overlayRect.width(), top + _overlayRect.height() );
		}

		// For isomorphic scaling, when the overlay size equals the asset size and the crop box is
		// within 2 px of it, each bitmap edge within 2 px of the screen edge snaps to that edge.
		// For example, left 1 becomes 0, while left 3 stays 3. The overlay rectangle then takes
		// the snapped rectangle.
		if( _overlay.scalingBehavior == ScalingBehavior.ISOMORPHIC &&
				_overlayDimensions.equals( _assetDimensions ) &&
				Math.abs( _assetDimensions.width - _cropBox.width() ) < 3 &&
				Math.abs( _assetDimensions.height - _cropBox.height() ) < 3  )
		{
			_canvasBitmapRect.left = Math.abs( _canvasBitmapRect.left - _screenRect.left ) < 3 ? _screenRect.left : _canvasBitmapRect.left;
			_canvasBitmapRect.top = Math.abs( _canvasBitmapRect.top - _screenRect.top ) < 3 ? _screenRect.top : _canvasBitmapRect.top;
			_canvasBitmapRect.right = Math.abs( _canvasBitmapRect.right - _screenRect.right ) < 3 ? _screenRect.right : _canvasBitmapRect.right;
			_canvasBitmapRect.bottom = Math.abs( _canvasBitmapRect.bottom - _screenRect.bottom ) < 3 ? _screenRect.bottom : _canvasBitmapRect.bottom;
			_overlayRect.set( _canvasBitmapRect );
		}
	}

	@Override
	public ImageOverlay getData()
	{
		return _overlay;
	}

	@Override
	public DynamicContentContext getContentContext() {
		return _contentContext;
	}

}
