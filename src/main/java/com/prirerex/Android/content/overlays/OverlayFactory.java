/*
 * Turns article overlay models into view objects. contentForOverlay picks a view class by the
 * overlay's runtime type. Image overlays may be wrapped in a crossfade view that stacks thumbnail,
 * full and expanded layers. A hyperlink overlay is rebuilt as a ButtonOverlay with a click binding
 * and then rendered as a button. MultiStateOverlayView and StateView receive this factory itself,
 * and the class also supplies the remote view and the notification builder for audio
 * notifications. As a singleton, the one instance and its injected helpers are shared by every
 * view it creates.
 */
package com.prirerex.Android.content.overlays;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.prirerex.Android.MainApplication;
import com.prirerex.Android.R;
import com.prirerex.Android.articlemodel.Asset;
import com.prirerex.Android.articlemodel.AudioOverlay;
import com.prirerex.Android.articlemodel.ButtonOverlay;
import com.prirerex.Android.articlemodel.Dimension;
import com.prirerex.Android.articlemodel.HyperlinkOverlay;
import com.prirerex.Android.articlemodel.ImageOverlay;
import com.prirerex.Android.articlemodel.ImagePanOverlay;
import com.prirerex.Android.articlemodel.ImageSequenceOverlay;
import com.prirerex.Android.articlemodel.MultiStateOverlay;
import com.prirerex.Android.articlemodel.OnEventOverlayBinding;
import com.prirerex.Android.articlemodel.OpenLinkAction;
import com.prirerex.Android.articlemodel.Overlay;
import com.prirerex.Android.articlemodel.PdfAsset;
import com.prirerex.Android.articlemodel.RasterAsset;
import com.prirerex.Android.articlemodel.ScrollableFrameOverlay;
import com.prirerex.Android.articlemodel.VideoOverlay;
import com.prirerex.Android.articlemodel.WebviewOverlay;
import com.prirerex.Android.collectionview.CollectionContext;
import com.prirerex.Android.collectionview.DynamicContentContext;
import com.prirerex.Android.collectionview.controller.ArticleViewUtils;
import com.prirerex.Android.collectionview.model.VideoOverlayViewModel;
import com.prirerex.Android.content.LoadPriority;
import com.prirerex.Android.content.MediaPlaybackManager;
import com.prirerex.Android.content.RendererFactory;
import com.prirerex.Android.content.overlays.web.WebOverlayView;
import com.prirerex.Android.debug.log.DpsLog;
import com.prirerex.Android.debug.log.DpsLogCategory;
import com.prirerex.Android.image.BitmapFactory;
import com.prirerex.Android.signal.SignalFactory;
import com.prirerex.Android.utils.BitmapUtils;
import com.prirerex.Android.utils.MediaUtils;
import com.prirerex.Android.utils.concurrent.BackgroundExecutor;
import com.prirerex.Android.utils.concurrent.ThreadUtils;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * One instance per object graph, so every overlay view built here gets the same injected helper
 * objects.
 */
@Singleton
public class OverlayFactory
{
	@Inject RendererFactory _rendererFactory;
	@Inject ArticleViewUtils _articleViewUtils;
	@Inject BitmapFactory _bitmapFactory;
	@Inject ThreadUtils _threadUtils;
	@Inject SignalFactory _signalFactory;
	@Inject BitmapUtils _bitmapUtils;
	@Inject BackgroundExecutor _executor;
	@Inject MediaPlaybackManager _mediaManager;
	@Inject MediaUtils _mediaUtils;

	/**
	 * The same channel id is used both to create the channel and to build notifications, so the
	 * two always match.
	 */
	private static final String AUDIO_NOTIFICATION_CHANNEL = "background_audio";
	
	/**
	 * Returns null for any overlay type not listed below, and also when the image or hyperlink
	 * helpers return null. Only the image, scrollable-frame and image-pan views receive
	 * scaleForAnchor, and only the hyperlink, multi-state and button views receive the data store.
	 */
	public IOverlayView contentForOverlay(CollectionContext context, DynamicContentContext contentContext, Overlay ann, float scaleForAnchor, IOverlayDataStore store)
	{
		IOverlayView content = null;
		if (ann instanceof ImageOverlay)
			content = contentForImageOverlay(context, contentContext, (ImageOverlay)ann, scaleForAnchor);
		else if (ann instanceof HyperlinkOverlay)
			content = contentForHyperlinkOverlay(context, contentContext, (HyperlinkOverlay)ann, store);
		else if (ann instanceof MultiStateOverlay)
			content = new MultiStateOverlayView(context, contentContext, (MultiStateOverlay)ann, store, this, new MultiStateOverlayView.PlaySlideshowTaskFactory(), _signalFactory, _threadUtils);
		else if (ann instanceof ButtonOverlay)
			content = contentForButtonOverlay(context, contentContext, (ButtonOverlay)ann, store);
		else if (ann instanceof WebviewOverlay)
			content = new WebOverlayView(context, contentContext, (WebviewOverlay)ann, _signalFactory, _threadUtils);
		else if (ann instanceof VideoOverlay)
			content = new VideoOverlayView(context, contentContext, (VideoOverlayViewModel)context.getOverlay(context, contentContext, ann), _signalFactory);
		else if (ann instanceof ScrollableFrameOverlay)
			content = new ScrollableFrameOverlayView(context, contentContext, (ScrollableFrameOverlay)ann, scaleForAnchor, _signalFactory);
		else if (ann instanceof ImageSequenceOverlay)
			content = new ImageSequenceOverlayView(context, contentContext, (ImageSequenceOverlay)ann, _bitmapUtils);
		else if (ann instanceof ImagePanOverlay)
			content = new ImagePanOverlayView(context, contentContext, (ImagePanOverlay)ann, scaleForAnchor, _signalFactory);
		else if (ann instanceof AudioOverlay)
			content = new AudioOverlayView(context, contentContext, (AudioOverlay)ann, _executor, _threadUtils, _mediaUtils, _mediaManager, _bitmapFactory, _bitmapUtils, _signalFactory);
		return content;
	}

	/**
	 * Builds up to three layers for one image: an optional thumbnail, the full asset, and, for
	 * PDFs only, an expanded rendering. When only the full layer exists, it is returned without a
	 * wrapper.
	 */
	private IOverlayView contentForImageOverlay(CollectionContext context, DynamicContentContext contentContext, ImageOverlay ann, float scaleForAnchor)
	{
		IOverlayView content;
		// With no asset there is nothing to render, so a warning is logged and null is returned.
		if (ann.asset == null)
		{
			DpsLog.w(DpsLogCategory.OVERLAYS, "OverlayFactory.contentForImageOverlay asset is NULL for %s", ann.id);
			content = null;
		}
		else
		{
			// PDF assets use the PDF renderer, and every layer of a PDF gets false as the final
			// constructor flag, while raster images get true.
			boolean isPdf = ann.asset instanceof PdfAsset;
			ImageOverlayView thumbContent = null;
			// The thumbnail loads at OVERLAY_BACKGROUND priority, so the full layer at OVERLAY
			// priority is ranked separately.
			if (ann.thumbnail != null)
				thumbContent = new ImageOverlayView(context, contentContext, ann, ann.thumbnail, _rendererFactory.rendererForAsset(ann.thumbnail), LoadPriority.ContentType.OVERLAY_BACKGROUND, scaleForAnchor, _signalFactory, !isPdf);

			// For a PDF, the full layer uses rendererForPdfAsset with false, while the expanded
			// layer below uses true and loads at OVERLAY_VIEWPORT priority.
			ImageOverlayView fullContent = new ImageOverlayView(context, contentContext, ann, ann.asset, isPdf ? _rendererFactory.rendererForPdfAsset((PdfAsset)ann.asset, false, null) : _rendererFactory.rendererForAsset(ann.asset), LoadPriority.ContentType.OVERLAY, scaleForAnchor, _signalFactory, !isPdf);
			ImageOverlayView expandedContent = null;
			if (isPdf)
				expandedContent = new ImageOverlayView(context, contentContext, ann, ann.asset, _rendererFactory.rendererForPdfAsset((PdfAsset)ann.asset, true, null), LoadPriority.ContentType.OVERLAY_VIEWPORT, scaleForAnchor, _signalFactory, !isPdf);
			content = fullContent;
			// A crossfade wrapper is made only when there is a second layer. For example, a raster
			// image without a thumbnail returns fullContent directly, while a PDF without a
			// thumbnail is wrapped with a null thumbnail layer.
			if (expandedContent != null || thumbContent != null)
				content = new CrossfadeOverlayView(context.getActivity(), LoadPriority.ContentType.OVERLAY, thumbContent, fullContent, expandedContent, _signalFactory, contentContext, ann, -1);
			
			// The automation description goes on whichever view is returned, which is the
			// crossfade wrapper when one was made.
			if (ann.contentDescriptionForAutomation != null)
				content.getView().setContentDescription(ann.contentDescriptionForAutomation);
		}
		return content;
	}

	/**
	 * Reuses the button path by building a ButtonOverlay with the hyperlink's id, bounds, click
	 * action and optional up and down images.
	 */
	private ButtonOverlayView contentForHyperlinkOverlay(CollectionContext context, DynamicContentContext contentContext, HyperlinkOverlay ann, IOverlayDataStore store)
	{
		ButtonOverlayView button;
		// Bounds are required, because they set both the button area and the size of the state
		// images; without them null is returned.
		if (ann.bounds == null)
			button = null;
		else
		{
			ButtonOverlay action = new ButtonOverlay(ann.id);
			action.bounds = ann.bounds;
			// The URI string stands in as the automation description only when none was given. If
			// both the URI and the description are null, the description stays null.
			if (ann.uri != null && ann.contentDescriptionForAutomation == null)
				action.contentDescriptionForAutomation = ann.uri.toString();
			else
				action.contentDescriptionForAutomation = ann.contentDescriptionForAutomation;

			// A single CLICK binding opens ann.uri, passing on the hyperlink's
			// navigation-confirmation and open-in-application flags.
			OnEventOverlayBinding b = new OnEventOverlayBinding(OnEventOverlayBinding.Type.CLICK);
			OpenLinkAction eventAction = new OpenLinkAction(ann.uri, ann.requestNavigationConfirmation, ann.openInApplication);
			b.action = eventAction;
			action.bindings.add(b);

			if (ann.upStateAssetUri != null)
			{
				// The state image is sized to the bounds. For example, bounds 200 wide and 50 high
				// give Dimension(200, 50).
				Asset asset = new RasterAsset(ann.upStateAssetUri, ann.upStateAssetSource, new Dimension(ann.bounds.width(), ann.bounds.height()));
				action.normalAsset = asset;
			}

			if (ann.downStateAssetUri != null)
			{
				Asset asset = new RasterAsset(ann.downStateAssetUri, ann.downStateAssetSource, new Dimension(ann.bounds.width(), ann.bounds.height()));
				action.downAsset = asset;
			}
			button = contentForButtonOverlay(context, contentContext, action, store);
		}
		return button;
	}

	/**
	 * Shared by plain button overlays and by the buttons built from hyperlinks.
	 */
	private ButtonOverlayView contentForButtonOverlay(CollectionContext context, DynamicContentContext contentContext, ButtonOverlay ann, IOverlayDataStore store)
	{
		ButtonOverlayView buttonOverlayView = new ButtonOverlayView(context, contentContext, ann, store, _rendererFactory, _signalFactory, _threadUtils, _bitmapUtils);
		return buttonOverlayView;
	}

	/**
	 * Each StateView receives this factory together with the article view utilities, thread
	 * utilities and signal factory.
	 */
	StateView createStateView(CollectionContext context, DynamicContentContext contentContext, MultiStateOverlay.State state, float scaleForAnchor, IOverlayDataStore store) 
	{
		StateView sv = new StateView(context, contentContext, state, scaleForAnchor, store, this, _articleViewUtils, _threadUtils, _signalFactory);
		return sv;
	}
	
	/**
	 * Uses the application context's package name rather than a caller's context, and returns a
	 * new RemoteViews for the audio notification layout on each call.
	 */
	RemoteViews getViewForAudioNotification() 
	{
		RemoteViews notificationView = new RemoteViews(MainApplication.getAppContext().getPackageName(), R.layout.view_audio_notification);
		return notificationView;
	}

	NotificationCompat.Builder getBuilderForAudioNotification(Context context) 
	{
		// Only the context and channel are set here; callers fill in the notification content.
		// From Android 8 a notification shows only in a channel, made here on first use.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			// Creating a channel whose id already exists does not make a duplicate, so doing this
			// on every call is allowed. Low importance posts the notification without sound.
			NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			manager.createNotificationChannel(new NotificationChannel(AUDIO_NOTIFICATION_CHANNEL, context.getString(R.string.audio_notification_channel),
					NotificationManager.IMPORTANCE_LOW));
		}
		// Before Android 8 the builder ignores the channel id.
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context, AUDIO_NOTIFICATION_CHANNEL);
		return builder;
	}
}
