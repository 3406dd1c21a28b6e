/*
 * Shows an article's web overlay in a web view and keeps the view's on-screen box at its original
 * size while the parent zooms. The constructor passes the overlay's URI and display flags to the
 * web-view superclass. It also builds an OverlayTracker and a lifecycle delegate, and then runs
 * postConstructInitialize. After that, setScalingFactor scales the inner view relative to an
 * anchor factor and enlarges its layout size by the inverse.
 */
package com.prirerex.Android.content.overlays.web;

import android.annotation.SuppressLint;
import android.graphics.Rect;
import android.view.View;

import com.prirerex.Android.analytics.OverlayTracker;
import com.prirerex.Android.articlemodel.Overlay;
import com.prirerex.Android.articlemodel.WebviewOverlay;
import com.prirerex.Android.collectionview.CollectionContext;
import com.prirerex.Android.collectionview.DynamicContentContext;
import com.prirerex.Android.content.IScalableContent;
import com.prirerex.Android.content.delegates.ContentLifecycleDelegateFactory;
import com.prirerex.Android.content.overlays.IOverlayView;
import com.prirerex.Android.model.Article;
import com.prirerex.Android.signal.SignalFactory;
import com.prirerex.Android.utils.concurrent.ThreadUtils;
import com.prirerex.Android.webview.DpsAbstractWebView;
import com.prirerex.Android.webview.IDpsWebViewSetting;

import javax.inject.Inject;

@SuppressLint("SetJavaScriptEnabled")
public class WebOverlayView extends DpsAbstractWebView implements IScalableContent, IOverlayView
{
	@Inject
	ContentLifecycleDelegateFactory _contentLifecycleDelegateFactory;

	private final WebviewOverlay _overlay;
	private float _localScalingFactor;
	private int _origHeight;
	private int _origWidth;
	private final OverlayTracker _tracker;

	public WebOverlayView( final CollectionContext collectionContext, final DynamicContentContext contentContext, final WebviewOverlay overlay,
						   final SignalFactory signalFactory, final ThreadUtils threadUtils )
	{
		// The content context's dynamic content is cast to Article here and again for the tracker,
		// so it must be an Article. Its migrated flag and the overlay id go to the superclass.
		super( IDpsWebViewSetting.WebViewType.OVERLAY, collectionContext, contentContext, overlay.id, ((Article) contentContext.getDynamicContent()).isMigrated() );
		_overlay = overlay;
		_tracker = new OverlayTracker( overlay, (Article) contentContext.getDynamicContent(), collectionContext.getCollectionElement() );
		_uri = _overlay.uri;
		_scaleContentToFit = _overlay.scaleContentToFit;
		_useTransparentBackground = _overlay.useTransparentBackground;
		_userInteractionEnabled = _overlay.userInteractionEnabled;
		// This reads the injected factory field, so the field must already be non-null when the
		// constructor gets here. The overlay's autoStart flag and delay decide how the delegate
		// starts the content.
		_lifecycleDelegate = _contentLifecycleDelegateFactory.createWebOverlayLifecycleDelegate( this, overlay.autoStart, overlay.autoStartDelay, _collectionContext,
																								 _backgroundExecutor, signalFactory, threadUtils );
		// This runs after the inherited fields above are set, so anything it reads from them sees
		// the overlay's values.
		postConstructInitialize();

		if( _overlay.contentDescriptionForAutomation != null )
		{
			_dpsCordovaWebView.getView().setContentDescription( _overlay.contentDescriptionForAutomation );
		}

		// Set the pivot point to be the upper lefthand corner of the View
		_dpsCordovaWebView.getView().setPivotX( 0 );
		_dpsCordovaWebView.getView().setPivotY( 0 );
	}

	public WebviewOverlay getArticleOverlay()
	{
		return _overlay;
	}

	@Override
	public void unloadContent()
	{
		super.unloadContent();
	}

	@Override
	public Overlay getData()
	{
		// This returns the same object as getArticleOverlay, typed as the base Overlay that
		// IOverlayView requires.
		return _overlay;
	}

	@Override
	public DynamicContentContext getContentContext()
	{
		return _contentContext;
	}

	@Override
	public void setViewportWhenScaled( final Rect parentViewport, final boolean viewInMotion )
	{
		// This view doesn't change anything based upon the parent view's viewport
	}

	@Override
	public void setScalingFactor( final float anchorScalingFactor, final float currentScalingFactor, final Rect parentViewport, final boolean onScaleEnd )
	{
		final float prevScaleFactor = _localScalingFactor;
		// The scale is measured against the anchor: an anchor of 2.0 and a current factor of 1.0
		// give 0.5. The field starts at 0, so the first nonzero factor always counts as a change.
		_localScalingFactor = currentScalingFactor / anchorScalingFactor;

		if( Float.compare( _localScalingFactor, prevScaleFactor ) != 0 )
		{
			final View webView = _dpsCordovaWebView.getView();
			webView.setScaleX( _localScalingFactor );
			webView.setScaleY( _localScalingFactor );

			// Inverse scale the actual height/width of the View to account for the scaling factor
			if( webView.getLayoutParams() != null )
			{
				// Make sure to capture the original height and width (one time only)
				if( _origHeight < 1 ) _origHeight = webView.getLayoutParams().height;
				// A value below 1 means the size has not been captured yet. Once captured, every
				// later call divides this first size rather than a size that was already adjusted.
				if( _origWidth < 1 ) _origWidth = webView.getLayoutParams().width;

				// Layout size is divided by the scale so that size times scale stays at the
				// original. For example, a height of 400 at a factor of 0.5 becomes 800 and is
				// drawn at 400. The top-left pivot set in the constructor keeps that box anchored
				// in place.
				webView.getLayoutParams().height = Math.round( _origHeight / _localScalingFactor );
				webView.getLayoutParams().width = Math.round( _origWidth / _localScalingFactor );
			}
		}
	}

	public OverlayTracker getTracker()
	{
		return _tracker;
	}
}
