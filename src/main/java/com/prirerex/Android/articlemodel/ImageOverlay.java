package com.prirerex.Android.articlemodel;

import android.graphics.Color;

public class ImageOverlay extends Overlay {
	public Asset asset;
	public Asset thumbnail;
	
	public int backgroundColor = Color.TRANSPARENT;
	/**
	 * With the default NONE the bitmap is mapped 1:1. When it is larger than the frame, the
	 * justification fields below choose which part stays visible.
	 */
	public ScalingBehavior scalingBehavior = ScalingBehavior.NONE;
	
	// If scalingBehavior is NONE a direct 1:1 bitmap mapping is applied. However, if
	// cropped, the frame will play the role of a viewport over the center of the image.
	public VerticalJustification verticalJustification = VerticalJustification.CENTER;

	// If scalingBehavior is NONE a direct 1:1 bitmap mapping is applied. However, if
	// cropped, the frame will play the role of a viewport over the center of the image.
	public HorizontalJustification horizontalJustification = HorizontalJustification.CENTER;

	// Only relevant is in fact the asset is PDF. White by default. Transparent when %0 Alpha.
	public int pdfBackgroundColor = Color.WHITE;

	public ImageOverlay(String id) {
		super(id);
	}
}
