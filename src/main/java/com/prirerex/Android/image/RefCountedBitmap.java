/*
 * Wraps a bitmap with a reference count that starts at one, plus the viewport, draw rect and scale
 * that callers attach to it. When release drops the count to zero, the bitmap goes back to its
 * BitmapPool together with its decode options, or it is recycled directly when there is no pool.
 * After that, getBitmap returns null. toPdf instead hands the bitmap to a new PDF wrapper.
 */
package com.prirerex.Android.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;

/**
 * A wrapper class for bitmap objects that can be reused by the BitmapPool. This class
 * also holds the viewport, draw rect and scaling factor, so that calling code can read
 * or set these values on the object taken from the pool.
 */
public class RefCountedBitmap
{
    private Bitmap _bitmap = null;
    private BitmapFactory.Options _options = null;
    private final BitmapPool _pool;
    /**
     * The single reference belongs to the creator, so one release call frees the bitmap.
     */
    private int _referenceCount = 1;
    private Rect _viewport = null;
    private Rect _drawRect = null;
    private float _scalingFactor = 1;
    
    public RefCountedBitmap(Bitmap bitmap, BitmapFactory.Options options, BitmapPool pool) 
    {
        if (bitmap == null)
        {
            throw new NullPointerException("Must pass in a non-null bitmap!");
        }
        _bitmap = bitmap;
        _options = options;
        _pool = pool;
    }
    
    public synchronized Bitmap getBitmap()
    {
        return _bitmap;
    }
    
    public synchronized void release()
    {
        // A further release after the count reaches zero throws, instead of handing the same
        // bitmap to the pool twice.
        if (_referenceCount == 0)
        {
            throw new IllegalStateException("Cannot release a bitmap that has already reached a reference count of 0!");
        }
        
        _referenceCount--;
        if (_referenceCount == 0)
        {
            if (_bitmap != null)
            {
                if (_pool != null)
                {
                    // The options travel with the bitmap because BitmapPool keeps only bitmaps
                    // whose options have inSampleSize 1. It recycles the rest, including any whose
                    // options are null.
                    _pool.returnBitmap(_bitmap, _options);
                }
                else
                {
                    _bitmap.recycle();
                }
            }
            
            _bitmap = null;
        }
    }
    
    public void setOptions(BitmapFactory.Options options) 
    {
        _options = options;
    }

    public void setViewport(Rect viewport)
    {
        _viewport = viewport;
    }
    
    public Rect getViewport()
    {
        return _viewport;
    }

    public void setDrawRect(Rect drawRect)
    {
        _drawRect = drawRect;
    }
    
    public Rect getDrawRect()
    {
        return _drawRect;
    }
    
    public void setScalingFactor(float scalingFactor)
    {
        _scalingFactor = scalingFactor;
    }
    
    public float getScalingFactor()
    {
        return _scalingFactor;
    }
    
    public RefCountedPdfBitmap toPdf() {
        // Rebuild our reference as a PDF reference
        RefCountedPdfBitmap refPdfBitmap = new RefCountedPdfBitmap(_bitmap, _options, _pool);
        refPdfBitmap.setScalingFactor(_scalingFactor);
        refPdfBitmap.setViewport(_viewport);
        refPdfBitmap.setDrawRect(_drawRect);

        // Clearing the field transfers ownership to the returned wrapper. Releasing this wrapper
        // afterwards no longer returns or recycles the bitmap, and this wrapper's own count is
        // left unchanged.
        _bitmap = null;

        return refPdfBitmap;
    }
}
