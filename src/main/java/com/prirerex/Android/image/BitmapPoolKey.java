/*
 * Identifies a pool bucket by bitmap dimension and pixel configuration, so BitmapPool's map groups
 * interchangeable bitmaps under one key. Both fields are final and are set only in the
 * constructor.
 */
package com.prirerex.Android.image;

import android.graphics.Bitmap;

import com.prirerex.Android.articlemodel.Dimension;

public class BitmapPoolKey
{
    private final Dimension _dimension;
    private final Bitmap.Config _config;
    
    public BitmapPoolKey(Dimension dimension, Bitmap.Config config)
    {
        _dimension = dimension;
        _config = config;
    }
    
    public Dimension getDimension()
    {
        return _dimension;
    }
    
    public Bitmap.Config getConfig()
    {
        return _config;
    }
    
    @Override
    public boolean equals(Object rhs)
    {
        boolean equal = true;
        if (rhs instanceof BitmapPoolKey)
        {
            BitmapPoolKey rhsBitmapPoolKey = (BitmapPoolKey)rhs;
            // Two keys are equal when they are the same object, or when their configs match by
            // identity and their dimensions match by equals. Any argument that is not a key, null
            // included, is unequal.
            if (rhsBitmapPoolKey != this && (_config != rhsBitmapPoolKey._config  || (_dimension.equals(rhsBitmapPoolKey._dimension) == false)))
            {
                equal = false;
            }
        }
        else
        {
            equal = false;
        }
        
        return equal;
    }
    
    @Override
    public int hashCode()
    {
        // For ARGB_8888 keys the hash is the constant 5476 alone. Other configs add the
        // dimension's hash to 2738, so keys with equal configs always take the same branch.
        return (_config == Bitmap.Config.ARGB_8888) ? 5476 : 2738 + _dimension.hashCode();
    }
}
