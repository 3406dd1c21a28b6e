package com.prirerex.Android.articlemodel;

import java.util.List;

public class ImageSequenceOverlay extends Overlay {
	public List<Asset> assets;

	public boolean circularViewEnabled = true;
	
	public boolean swipeEnabled = true;
	public boolean tapEnabled = true;

	/**
	 * At the default 16 fps each frame lasts 1/16 s, which is 62.5 ms.
	 */
	public float framesPerSecond = 16.0f;
	
	public boolean autoStart = false;
	public int autoStartDelay = 0;
	
	// 0 - Infinite looping
	public int loopCount = 0;
	
	// If autoplay is enabled, stop when at the end of sequence (without looping).
	public boolean autoPlayStopAtLast = false;

	// Reverse the order of images in the list
	public boolean reverseImageOrder = false;

	public ImageSequenceOverlay(String id) {
		super(id);
	}
}
