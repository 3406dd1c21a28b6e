package com.prirerex.Android.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;

/**
 * A simple container for the bitmap used for PDF rendering. It extends the RefCountedBitmap
 * class and also adds the fields common to that class as well as needed for viewing the PDF.
 *
 */
public class RefCountedPdfBitmap extends RefCountedBitmap {
    /**
     * Adds PDF view fields; release and pooling behave as in the parent.
     */
    private Rect _cropBox = null;
    private Rect _sourceRect = null;
    private long _renderedDur = 0;
    
    public RefCountedPdfBitmap(Bitmap bitmap
                              ,BitmapFactory.Options options
                              ,BitmapPool pool)
    {
      // A null bitmap throws NullPointerException in the parent constructor.
      super(bitmap
           ,options
           ,pool);
    }

    /**
     * Synchronized on the same monitor as the parent's getBitmap and release.
     */
    public synchronized void setCropBox(Rect cropbox) {
        this._cropBox = cropbox;
    }

    public synchronized Rect getCropBox() {
      return _cropBox;
    }

    public synchronized void setSourceRect(Rect rect) {
        _sourceRect = rect;
    }
}
