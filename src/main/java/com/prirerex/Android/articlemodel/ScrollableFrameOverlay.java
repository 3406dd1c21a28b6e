package com.prirerex.Android.articlemodel;

import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;

public class ScrollableFrameOverlay extends BindableOverlay {
	public boolean showScrollIndicators = true;

	public boolean allowVerticalScroll = false;
	public boolean allowHorizontalScroll = false;

	/**
	 * Starts null, and both scroll directions start disabled.
	 */
	public Rect scrollableBounds = null;

	// A frame overlay may be configured to serve as primary host
	// for internal content. In fact, frame overlays may be nested.
	public final List<Overlay> children = new ArrayList<Overlay>();
	
	/**
	 * A three-level array that stays null until assigned.
	 */
	public Overlay[][][] overlayChunkGrid;

	public ScrollableFrameOverlay(String id) {
		super(id);
	}
}
