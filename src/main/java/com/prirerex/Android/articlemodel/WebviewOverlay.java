/*
 * Web view overlay for a URI, with autostart delay and flags for soft bottom, transparency,
 * interaction, fit-to-size and trusted content; only interaction is on by default.
 */
package com.prirerex.Android.articlemodel;

import android.net.Uri;

public class WebviewOverlay extends Overlay {
	public Uri uri;
	
	public boolean hasSoftBottom = false;

	public boolean autoStart = false;
	public int autoStartDelay = 0;
	
	public boolean useTransparentBackground = false;
	public boolean userInteractionEnabled = true;
	public boolean scaleContentToFit = false;
	public boolean isTrustedContent = false;
	
	public WebviewOverlay(String id) {
		super(id);
	}
}
