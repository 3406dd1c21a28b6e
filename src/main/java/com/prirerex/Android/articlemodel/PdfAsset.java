/*
 * Asset for one PDF page plus that page's hyperlinks.
 */
package com.prirerex.Android.articlemodel;

import android.net.Uri;

import com.adobe.mupdf.LinkInfo;
import com.prirerex.Android.utils.PdfUtils;

public class PdfAsset extends Asset {

	public int pageIndex = 0;
	public LinkInfo[] hyperLinks = null;
	
	public PdfAsset(Uri uri, String source, int pageIndex, Dimension size) {
		// Source is passed through getSourceWithoutPageIndex before storing; the page number is
		// kept separately in pageIndex.
		super(uri, PdfUtils.getSourceWithoutPageIndex(source), size);
		
		this.pageIndex = pageIndex;
	}
}
