/*
 * Link overlay: target URI with description, up and down state asset sources and URIs, and flags
 * for confirmation and in-app opening, both off by default.
 */
package com.prirerex.Android.articlemodel;

import android.net.Uri;

public class HyperlinkOverlay extends Overlay {
	public Uri uri;
	public String uriDescription;
	
	public String upStateAssetSource;
	public String downStateAssetSource;

	public Uri upStateAssetUri;
	public Uri downStateAssetUri;

	public boolean requestNavigationConfirmation = false;
	public boolean openInApplication = false;

	public HyperlinkOverlay(String id) {
		super(id);
	}
}
