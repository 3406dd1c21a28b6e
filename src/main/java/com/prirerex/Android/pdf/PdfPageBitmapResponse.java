/*
 * Mutable result record pairing a status and page number with a pooled bitmap and crop box.
 */
package com.prirerex.Android.pdf;

import android.graphics.Rect;

import com.prirerex.Android.image.RefCountedPdfBitmap;

public class PdfPageBitmapResponse {
    public int status = -1;
    public int pageNum = -1;
    public RefCountedPdfBitmap refPdfBitmap = null;
    public Rect cropBox = null;
}
