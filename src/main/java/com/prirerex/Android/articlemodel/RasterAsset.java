/*
 * Asset variant for raster images, adding nothing to the base fields.
 */
package com.prirerex.Android.articlemodel;

import android.net.Uri;

public class RasterAsset extends Asset {

	public RasterAsset(Uri uri, String source, Dimension size) {
		super(uri, source, size);
	}
}
