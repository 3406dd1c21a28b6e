/*
 * Shows a raster or PDF image inside a two-dimensional scroll view that can be panned and zoomed
 * only after a single tap enables it. The constructor injects the renderer and view factories and
 * builds the content view: one AssetView for a raster, or a CrossfadeView over two AssetViews for
 * a PDF. It wraps the content's lifecycle so events reach the content too, and it derives the
 * scrollable area, scale limits, initial scale and initial scroll from the overlay bounds and
 * asset size. setOverlayEnabled shows or hides the content; disabling also resets scale and scroll
 * to the initial position. A double tap or loss of focus disables it again.
 */
package com.prirerex.Android.content.overlays;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.prirerex.Android.MainApplication;
import com.prirerex.Android.articlemodel.ImagePanOverlay;
import com.prirerex.Android.articlemodel.Overlay;
import com.prirerex.Android.articlemodel.PdfAsset;
import com.prirerex.Android.articlemodel.RasterAsset;
import com.prirerex.Android.collectionview.CollectionContext;
import com.prirerex.Android.collectionview.DynamicContentContext;
import com.prirerex.Android.collectionview.controller.WindowLocation;
import com.prirerex.Android.content.AssetView;
import com.prirerex.Android.content.CrossfadeView;
import com.prirerex.Android.content.IContent;
import com.prirerex.Android.content.LoadPriority;
import com.prirerex.Android.content.RendererFactory;
import com.prirerex.Android.content.ScrollView2D;
import com.prirerex.Android.content.delegates.ContentLifecycleDelegate;
import com.prirerex.Android.content.delegates.IContentLifecycle;
import com.prirerex.Android.signal.SignalFactory;
import com.prirerex.Android.utils.factories.ViewFactory;

import javax.inject.Inject;

public class ImagePanOverlayView implements IOverlayView
{

	private final DynamicContentContext _contentContext;
	private final ImagePanOverlay       _overlay;

	private final IContent                 _contentView;
	private final ContentLifecycleDelegate _lifecycleDelegate;
	private final ScrollView2D             _scrollView;
	private final boolean                  _scalingEnabled;
	/**
	 * The scroll position restored each time the overlay is disabled.
	 */
	private final int                      _initialScrollX;
	private final int                      _initialScrollY;

	/**
	 * Both injected fields are filled by the application graph inside the constructor, before the
	 * factories are first used.
	 */
	@Inject
	RendererFactory _rendererFactory;

	@Inject
	ViewFactory _viewFactory;

	public ImagePanOverlayView( CollectionContext             collectionContext,
	                            DynamicContentContext         contentContext,
	                            final ImagePanOverlay         imagePanOverlay,
	                            float                         anchorScale,
	                            SignalFactory                 signalFactory )
	{

		// Validation runs before injection, so bad arguments fail without touching the graph.
		if( collectionContext == null || contentContext == null || imagePanOverlay == null )
		{
			throw new IllegalArgumentException( "context and overlay must not be null" );
		}

		// Inject dependencies
		MainApplication.getApplication().getApplicationGraph().inject(this);

		_contentContext = contentContext;
		_overlay        = imagePanOverlay;

		// Set the image's required information
		Rect initialViewport;
		// Without an initial viewport, the whole asset is treated as the viewport.
		if( _overlay.initialViewport == null )
		{
			initialViewport = new Rect(0, 0, _overlay.asset.size.width, _overlay.asset.size.height);
		}
		else
		{
			initialViewport = _overlay.initialViewport;
		}

		float initialScalingFactor;
		if( _overlay.asset instanceof RasterAsset )
		{
			_contentView = new AssetView( collectionContext, _overlay.asset, _rendererFactory.rendererForAsset(_overlay.asset), LoadPriority.ContentType.OVERLAY, anchorScale,1, signalFactory );
		}
		else if( _overlay.asset instanceof PdfAsset )
		{
			AssetView foreground = new AssetView( collectionContext, _overlay.asset, _rendererFactory.rendererForAsset(_overlay.asset), LoadPriority.ContentType.OVERLAY, anchorScale, 1, signalFactory );
			// For a PDF, a second AssetView uses a renderer from rendererForPdfAsset and the
			// OVERLAY_VIEWPORT content type. Both views are handed to a CrossfadeView.
			AssetView viewPort   = new AssetView( collectionContext, _overlay.asset, _rendererFactory.rendererForPdfAsset( (PdfAsset) _overlay.asset, true, null ), LoadPriority.ContentType.OVERLAY_VIEWPORT, anchorScale, 1, signalFactory );

			_contentView = new CrossfadeView( collectionContext.getActivity(), LoadPriority.ContentType.OVERLAY, null, foreground, viewPort, signalFactory, 200 );
		}
		else
		{
			// Any asset type other than raster or PDF is rejected.
			throw new IllegalArgumentException( "Unhandled asset type " + _overlay.asset );
		}



		// Each visibility event goes to the base delegate and then to the content's delegate.
		// Focus reaches only the base, unfocus also disables the overlay, and the ready state is
		// always FULL.
		_lifecycleDelegate = new OverlayLifecycleDelegate( this, null, signalFactory ) {
			@Override
			public void onInView()                                              { super.onInView();        _contentView.getLifecycleDelegate().onInView();        }
			@Override
			public void onNear( int subPriority, WindowLocation windowLocation ){super.onNear( subPriority, windowLocation );
				_contentView.getLifecycleDelegate().onNear( subPriority, windowLocation );              }
			@Override
			public void onFar( int subPriority, WindowLocation windowLocation ){super.onFar( subPriority, windowLocation );
				_contentView.getLifecycleDelegate().onFar( subPriority, windowLocation );               }
			@Override
			public void onOutside()                                             { super.onOutside();       _contentView.getLifecycleDelegate().onOutside();       }
			@Override
			public void onExitFar()                                             { super.onExitFar();       _contentView.getLifecycleDelegate().onExitFar();       }
			@Override
			public void onFocus()                                               { super.onFocus();                                                                }
			@Override
			public void onUnfocus()                                             { super.onUnfocus();       setOverlayEnabled(false);                              }
			@Override
			public IContentLifecycle.ReadyState getReadyState() { return IContentLifecycle.ReadyState.FULL; } // The overlay ready state doesn't make sense in this context
		};

		// Set the ScrollView2D required information
		_scrollView = _viewFactory.createScrollView(collectionContext.getActivity());
		_scrollView.setContentDescription(_overlay.contentDescriptionForAutomation);
		float boundsWidth = _overlay.bounds.width();
		float boundsHeight = _overlay.bounds.height();
		// The number of bounds-sized chunks across the asset. For example, an asset width of 1200
		// with a bounds width of 400 gives 3.
		final float widthChunks = (float)_overlay.asset.size.width / boundsWidth;
		final float heightChunks = (float)_overlay.asset.size.height / boundsHeight;
		_scrollView.setDimensionsOfScrollableContent( ScrollView2D.SnappingType.NONE,
				_overlay.bounds.width(), widthChunks,
				_overlay.bounds.height(), heightChunks, false);
		final float maximumScale = 1;
		// The larger bounds-to-asset ratio, capped at 1, so the asset still covers the bounds in
		// both directions at minimum scale. For bounds of 400x300 and an asset of 1200x600,
		// max(0.33, 0.5) gives 0.5, which shows the asset at 600x300.
		float minimumScale = Math.min( Math.max(
				boundsWidth / _overlay.asset.size.width, boundsHeight / _overlay.asset.size.height),1);
		// Picks the scale at which the initial viewport covers the bounds, then clamps it to the
		// range from minimumScale to 1. For example, an 800x600 viewport in 400x300 bounds gives
		// 0.5.
		initialScalingFactor = Math.max( boundsWidth / initialViewport.width(), boundsHeight / initialViewport.height() );
		initialScalingFactor = Math.min( Math.max( initialScalingFactor, minimumScale ), maximumScale );

		// Attach view into ScrollView2D
		_scrollView.addView( _contentView.getView(), 0,
				new RelativeLayout.LayoutParams( _overlay.asset.size.width, _overlay.asset.size.height ) );

		// Scaling is off whenever minimumScale reaches 1, which happens when the asset is no
		// larger than the bounds in at least one direction. For example, a 1200x200 asset in
		// 400x300 bounds gives max(0.33, 1.5), capped to 1.
		_scalingEnabled = (minimumScale != maximumScale);
		_scrollView.setScalingEnabled( _scalingEnabled );
		_scrollView.setScalingLimits( minimumScale, maximumScale, initialScalingFactor, true );

		// We must disable the ScrollView2D's double-tap gesture in order to allow the images within the stack
		// to receive double-tap events.
		_scrollView.setDoubletapEnabled( false );

		// The viewport origin shifted by the anchor point times the bounds size times (scale - 1).
		// With left 100, anchor x 0.5, width 400 and scale 0.5, that is 100 - 100 = 0. The int
		// cast truncates.
		_initialScrollX = (int)(initialViewport.left + _overlay.anchorPoint.x * boundsWidth * (initialScalingFactor - 1));
		_initialScrollY = (int)(initialViewport.top  + _overlay.anchorPoint.y * boundsHeight * (initialScalingFactor - 1));

		// Hide the scroll bars
		_scrollView.setVerticalScrollBarEnabled( false );
		_scrollView.setHorizontalScrollBarEnabled( false );

		// We disable the ScrollView2D until a single tap occurs
		_scrollView.setGestureListener( new ScrollView2D.ScrollView2DGestureListener() {
			// Only a hidden overlay is enabled, and the tap counts as handled only when that
			// happened.
			@Override public boolean onSingleTapConfirmed( MotionEvent e )
			{
				final boolean toggledVisibility;
				if( _scrollView.getContentView().getVisibility() == View.INVISIBLE )
				{
					setOverlayEnabled( true );
					toggledVisibility = true;
				}
				else { toggledVisibility = false; }

				return toggledVisibility;
			}

			// Mirrors the single tap: only a visible overlay is disabled, and the return value is
			// true only then.
			@Override public boolean onDoubleTap( MotionEvent e )
			{
				final boolean toggledVisibility;
				if( _scrollView.getContentView().getVisibility() == View.VISIBLE )
				{
					setOverlayEnabled( false );
					toggledVisibility = true;
				}
				else { toggledVisibility = false; }

				return toggledVisibility;
			}
		} );

		// The overlay starts disabled, which also applies the initial scale and scroll position.
		setOverlayEnabled( false );
	}

	/**
	 * Enabling restores _scalingEnabled rather than true, so an overlay whose scale range is empty
	 * stays unscalable. Disabling resets the scale and finishes any animation before scrolling to
	 * the initial position.
	 */
	private void setOverlayEnabled( boolean enable )
	{
		// If enabled
		if( enable )
		{
			// Show the asset view, enable scrolling and restore scaling
			_scrollView.getContentView().setVisibility( View.VISIBLE );
			_scrollView.setScrollingEnabled( true );
			_scrollView.setScalingEnabled( _scalingEnabled );
		}
		else
		{
			// Hide the asset view, disable scrolling, scaling and scroll backto the anchorpoint
			_scrollView.getContentView().setVisibility( View.INVISIBLE );
			_scrollView.setScrollingEnabled( false );
			_scrollView.setScalingEnabled( false );
			_scrollView.setScaleToDefault();
			_scrollView.finishAnimation();
			_scrollView.scrollToScaledPosition( _initialScrollX, _initialScrollY, false, true );
		}
	}

	/**
	 * The host receives the scroll container, not the content view inside it.
	 */
	@Override public View                  getView() { return _scrollView; }

	@Override public IContentLifecycle getLifecycleDelegate() { return _lifecycleDelegate; }

	@Override public boolean setLayerType( int layerType ) { return _contentView.setLayerType( layerType ); }

	@Override public int                   getMemoryEstimate(IContentLifecycle.LifecycleState forState) { return _contentView.getMemoryEstimate(forState); }

	@Override public Overlay               getData () { return _overlay; }
	@Override public DynamicContentContext getContentContext()
        { return _contentContext; }

}
