package com.prirerex.Android.articlemodel;

import android.net.Uri;

import java.util.List;

public class AudioOverlay extends Overlay {
	public Uri uri;
	
	public String source;
	
	public boolean autoStart = false;
	public int autoStartDelay = 0;
	// If true, audio keeps playing after user swiped to another page
	public boolean continuePlayingInBackground = false;
	
	/**
	 * Both asset lists start null; the constructor does not create them.
	 */
	public List<Asset> playAssets;
	public List<Asset> pauseAssets;
	
	public AudioOverlay(String id) {
		super(id);
	}
}
