/*
 * Base for asset kinds, holding a URI, source string and pixel size; the non-null URI check runs
 * only when assertions are enabled.
 */
package com.prirerex.Android.articlemodel;

import android.net.Uri;

public abstract class Asset {
	public Uri uri;
	public String source;
	public Dimension size;
	
	public Asset(Uri uri, String source, Dimension size) {
		assert(uri != null);
		
		this.uri = uri;
		
		this.source = source;
		this.size = size;
	}
}
