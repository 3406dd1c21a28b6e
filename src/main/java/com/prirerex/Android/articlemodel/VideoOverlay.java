/*
 * Video overlay with URI and source, plus playback flags: in-context play, controls, autostart
 * with delay, hide when finished and pause allowed.
 */
package com.prirerex.Android.articlemodel;

import android.net.Uri;

public class VideoOverlay extends Overlay {
	public Uri uri;
	public String source;
	
	public boolean playInContext = true;
	public boolean showControlsByDefault = false;

	public boolean autoStart = false;
	public int autoStartDelay = 0;

	public boolean hideWhenFinishedPlaying = true;
	
	public boolean allowPause = true;

	public VideoOverlay(String id) {
		super(id);
	}
}
