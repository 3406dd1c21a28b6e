/*
 * Holds the spare bitmaps of one size and configuration as a stack. returnBitmap pushes a cleared
 * bitmap at the front and getBitmap pops from the front, so the most recently returned bitmap is
 * reused first. Each push and each successful pop stamps the last access time, which BitmapPool
 * compares to pick the list to trim. drain and trim recycle bitmaps and report the bytes freed, so
 * the pool can lower its retained-memory total.
 */
package com.prirerex.Android.image;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.format.Time;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class BitmapPoolList
{
    /**
     * Stamped at construction, so a list that has never been used still has a time to compare
     * against.
     */
    private Time _lastAccessTime = new Time();
    private List<Bitmap> _bitmaps = new ArrayList<Bitmap>();
    
    public BitmapPoolList()
    {
        _lastAccessTime.setToNow();
    }
    
    /***
     * Gets a bitmap.
     * @return The most recently returned bitmap, or null if the list is empty.
     */
    public synchronized Bitmap getBitmap()
    {
        Bitmap bitmap = null;
        
        if (_bitmaps.size() > 0)
        {
            bitmap = _bitmaps.remove(0);
        }
        // Only a successful pop refreshes the access time. Polling an empty list leaves its time
        // unchanged.
        if (bitmap != null)
        {
            _lastAccessTime.setToNow();
        }
        
        return bitmap;
    }

    /***
     * Returns the bitmap to the pool
     * @param bitmap The bitmap to return.
     * @return True if the bitmap was returned to the pool; otherwise, false.
     */
    public synchronized boolean returnBitmap(Bitmap bitmap)
    {
        boolean returned = false;
        if (bitmap != null)
        {
            if (bitmap.isMutable())
            {
                // Clears the previous pixels to transparent, so the next caller starts from a
                // blank bitmap rather than the last image's content.
                bitmap.eraseColor(Color.TRANSPARENT);                
                _bitmaps.add(0, bitmap);
                _lastAccessTime.setToNow();
                returned = true;
            }
            else
            {
                // Immutable bitmaps cannot be erased, so they are rejected rather than pooled.
                throw new IllegalArgumentException("Bitmap must be mutable!");
            }
            
        }
        
        return returned;
    }
    
    public Time getLastAccessTime()
    {
        // Returns the live Time object, not a copy, so later pushes and pops change what a caller
        // already holds.
        return _lastAccessTime;
    }
    
    public synchronized int drain()
    {
        int byteDrained = 0;
        Iterator<Bitmap> iter = _bitmaps.iterator();
        while (iter.hasNext())
        {
            Bitmap curBitmap = iter.next();
            byteDrained += curBitmap.getByteCount();
            curBitmap.recycle();
            iter.remove();
        }
        _bitmaps.clear();
        
        return byteDrained;
    }
    
    public synchronized int trim(int bytesToBeTrimmed)
    {
        int byteCount = 0;
        // Walks from the front, so the most recently returned bitmaps are recycled first.
        Iterator<Bitmap> bitmapIterator = _bitmaps.iterator();
        while (bitmapIterator.hasNext())
        {
            Bitmap curBitmap = bitmapIterator.next();
            byteCount += curBitmap.getByteCount();
            curBitmap.recycle();
            bitmapIterator.remove();
            
            // The check comes after removal, so at least one bitmap is recycled even when
            // bytesToBeTrimmed is zero or negative. The total can also overshoot the target: with
            // three 4 MB bitmaps and a 5 MB target, two are recycled and 8 MB is returned.
            if (byteCount >= bytesToBeTrimmed)
            {
                break;
            }
        }
        
        return byteCount;
    }
    
    public synchronized int getByteCount()
    {
        int byteCount = 0;
        for (Bitmap curBitmap : _bitmaps)
        {
            byteCount += curBitmap.getByteCount();
        }
        
        return byteCount;
    }
    
    public synchronized boolean isEmpty()
    {
        return _bitmaps.isEmpty();
    }
}
