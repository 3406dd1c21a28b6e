/*
 * Action carrying a link URI plus flags for asking confirmation and opening inside the app.
 */
package com.prirerex.Android.articlemodel;

import android.net.Uri;

public final class OpenLinkAction extends OverlayAction {
	public Uri uri = null;;
	public boolean requestConfirmation = false;
	public boolean openInApp = false;
	
	public OpenLinkAction(Uri uri, boolean requestConfirmation, boolean openInApp) {
		this.uri = uri;
		this.requestConfirmation = requestConfirmation;
		this.openInApp = openInApp;
	}
}
