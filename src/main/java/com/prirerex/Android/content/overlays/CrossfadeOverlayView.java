/*
 * Wraps CrossfadeView so it can act as an overlay view, adding the overlay model and the dynamic
 * content context it belongs to. All crossfading, including the background, foreground and
 * viewport content and the fade duration, is left to the superclass.
 */
package com.prirerex.Android.content.overlays;

import android.app.Activity;

import com.prirerex.Android.articlemodel.Overlay;
import com.prirerex.Android.collectionview.DynamicContentContext;
import com.prirerex.Android.content.CrossfadeView;
import com.prirerex.Android.content.IContent;
import com.prirerex.Android.content.LoadPriority;
import com.prirerex.Android.signal.SignalFactory;

public class CrossfadeOverlayView extends CrossfadeView implements IOverlayView {

	private final Overlay _overlay;
	private final DynamicContentContext _contentContext;

	public CrossfadeOverlayView(Activity activity, LoadPriority.ContentType contentType, IContent backgroundView, IContent foregroundView,
			IContent viewportView, SignalFactory signalFactory, DynamicContentContext contentContext, Overlay overlay, int crossfadeDuration) {
		// The overlay and context are only stored here and returned unchanged by the getters.
		super(activity, contentType, backgroundView, foregroundView, viewportView, signalFactory, crossfadeDuration);
		_contentContext = contentContext;
		_overlay = overlay;
	}

	@Override
	public Overlay getData() {
		return _overlay;
	}

	@Override
	public DynamicContentContext getContentContext() {
		return _contentContext;
	}

}
