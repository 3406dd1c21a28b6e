package com.prirerex.Android.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.prirerex.Android.MainApplication;
import com.prirerex.Android.articlemodel.Dimension;
import com.prirerex.Android.debug.log.DpsLog;
import com.prirerex.Android.debug.log.DpsLogCategory;
import com.prirerex.Android.utils.BitmapUtils;
import com.prirerex.Android.utils.DeviceUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Pools mutable bitmaps for reuse, keyed by dimension and config. Bitmaps handed out are tracked
 * in a weak set, and every public method synchronizes on the pool.
 */
@Singleton
public class BitmapPool
{
    /**
     * Holds the bitmaps waiting for reuse. A list may stay in the map while empty; the lookups and
     * the trim pick check for that.
     */
    private Map<BitmapPoolKey, BitmapPoolList> _retainedBitmapMap = new HashMap<BitmapPoolKey, BitmapPoolList>();
    /**
     * Bitmaps currently handed out. WeakHashMap backing means entries disappear once a bitmap is
     * collected, so this set never keeps a bitmap alive.
     */
    private final Set<Bitmap> _weakReferencedBitmapSet = Collections.newSetFromMap(new WeakHashMap<Bitmap, Boolean>());
    /**
     * Cap on bytes kept in the pool, set to half of max memory in the constructor.
     */
    private int _maxMemoryUsage = 0;
    /**
     * Running total of pooled bytes. Lowered on reuse, raised on return, recomputed from the lists
     * after a trim, and zeroed by drain.
     */
    private int _curMemoryRetained = 0;
    private final int _maxMemoryBeforeBitmapPoolDrain;

    @Inject DeviceUtils _deviceUtils;
    @Inject BitmapUtils _bitmapUtils;

    @Inject 
    public BitmapPool()
    {
        // Must run before the next lines, which read _deviceUtils; until then the injected fields
        // are null.
        MainApplication.getApplication().getApplicationGraph().inject(this);
        
        // Allocation threshold: 80% of max memory in bytes. For example, 256 gives about 214.7
        // million bytes.
        _maxMemoryBeforeBitmapPoolDrain = (int)(_deviceUtils.getMaxMemory() * 1024 * 1024 * 0.8f);
        // Pool cap: half of max memory in bytes. For example, 256 gives 134,217,728.
        _maxMemoryUsage = _deviceUtils.getMaxMemory() * 1024 * 1024 / 2;
    }

    /***
     * Get a bitmap of the desires dimensions and configuration to use to decode an image into.
     * @param dimension The dimensions for the bitmap.
     * @param bitmapConfig The configuration for the bitmap.
     * @param ensureMaxMemory Whether or not to check the "max memory limit" again after draining the pool before creating the bitmap.
     * @return A reference counted bitmap that can be used to decode an image into.
    ***/
    public synchronized RefCountedBitmap getBitmap(Dimension dimension
                                                  ,Bitmap.Config bitmapConfig
                                                  , boolean ensureMaxMemory)
    {
        // Order: reuse a pooled bitmap, else allocate under the threshold, else drain first.
        // Returns null when ensureMaxMemory is set and the drain did not free enough, or when the
        // dimension is invalid.
        RefCountedBitmap refCountedBitmap = null;
        
        // Check to see if there is a bitmap already allocated for the desired dimension and
        // bitmap configuration that can be reused.
        BitmapPoolKey bitmapPoolKey = new BitmapPoolKey(dimension, bitmapConfig);
        BitmapPoolList bitmapPoolList = _retainedBitmapMap.get(bitmapPoolKey);
        Bitmap bitmapToReuse = null;
        if (bitmapPoolList != null) {
            bitmapToReuse = bitmapPoolList.getBitmap();
        }

        if (bitmapToReuse != null) {
            // The reused bitmap leaves the pool, so its bytes leave the retained total.
            _curMemoryRetained -= bitmapToReuse.getByteCount();
            DpsLog.v(DpsLogCategory.BITMAP_POOLING, "BitmapPool.getBitmap((%d, %d, %b), %s) return existing bitmap", dimension.width, dimension.height, ensureMaxMemory, bitmapConfig);
            // Null options make the wrapper build its own from the bitmap, so release can hand it
            // back to returnBitmap.
            refCountedBitmap = createRefCountedBitmap(bitmapToReuse, null, false);
            
        } else if (canCreateBitmap(dimension, bitmapConfig)) {
            // A new bitmap can be allocated without going over the memory limit.
            DpsLog.v(DpsLogCategory.BITMAP_POOLING, "BitmapPool.getBitmap((%d, %d, %b), %s) return new bitmap", dimension.width, dimension.height, ensureMaxMemory, bitmapConfig);
            refCountedBitmap = createBitmap(dimension, bitmapConfig);
        
        // Otherwise drain the pool to free memory before creating the bitmap.
        } else {
            drain();
            if (ensureMaxMemory) {
                if (canCreateBitmap(dimension, bitmapConfig)) {
                    DpsLog.v(DpsLogCategory.BITMAP_POOLING, "BitmapPool.getBitmap((%d, %d, %b), %s) return new bitmap", dimension.width, dimension.height, ensureMaxMemory, bitmapConfig);
                    refCountedBitmap = createBitmap(dimension, bitmapConfig);
                }
            } else {
                // Without ensureMaxMemory, allocation goes ahead even if the threshold is still
                // exceeded.
                refCountedBitmap = createBitmap(dimension, bitmapConfig);
            }
        }
        
        return refCountedBitmap;
    }
    
    // Determines if a bitmap that matches the desired dimensions and configuration is in the pool.
    public synchronized boolean canGetBitmap(Dimension dimension, Bitmap.Config bitmapConfig)
    {
        BitmapPoolKey bitmapPoolKey = new BitmapPoolKey(dimension, bitmapConfig);
        BitmapPoolList bitmapPoolList = _retainedBitmapMap.get(bitmapPoolKey);
        return (bitmapPoolList != null && bitmapPoolList.isEmpty() == false);
    }

    
    /***
     * Determine if a bitmap requested with the desired dimensions and configuration can be created.
     * @param dimension The target dimensions for the bitmap
     * @param bitmapConfig The bitmap configuration.
     * @return True if the bitmap can be created; otherwise, false.
     */
    public synchronized boolean canCreateBitmap(Dimension dimension, Bitmap.Config bitmapConfig)
    {
        boolean retval = false;
        // This compares against the drain threshold, not the pool cap.
        int curMemUsage = _deviceUtils.getCurrentMemoryUsage();

        if ((curMemUsage + _bitmapUtils.getEstimatedBitmapSizeInBytes(dimension.width, dimension.height, bitmapConfig)) <= _maxMemoryBeforeBitmapPoolDrain)
        {
            retval = true;
        }

        // Logging sums every handed-out and pooled bitmap, so each check walks both collections.
        DpsLog.v(DpsLogCategory.BITMAP_POOLING, "BitmapPool.canCreateBitmap returns %b %d/%d/%d/%d", retval, curMemUsage,_maxMemoryBeforeBitmapPoolDrain,getInUseBitmapByteCount(),getRetainedBitmapByteCount());

        return retval;
    }
    
    /***
     * Determine if a bitmap requested with the desired dimensions and configuration can be created.
     * @param width The target dimensions for the bitmap
     * @param height The target dimensions for the bitmap
     * @param bitmapConfig The bitmap configuration.
     * @return True if the bitmap can be created; otherwise, false.
     */
    public synchronized boolean canCreateBitmap(int width, int height, Bitmap.Config bitmapConfig)
    {
        return canCreateBitmap(new Dimension(width, height), bitmapConfig);
    }
    
    /***
     * Gets a reference counted bitmap for a bitmap that needs to be tracked by BitmapPool so that BitmapPool knows
     * that the image has been allocated to an image object and doesn't exceed the max memory "just in case".
     * @param bitmap The bitmap to wrap.
     * @param bitmapFactoryOptions The bitmap factory options used to decode the image.
     * @return A refcounted bitmap for the specified bitmap.
     */
    public synchronized RefCountedBitmap refCountBitmap(Bitmap bitmap, BitmapFactory.Options bitmapFactoryOptions)
    {
        // Only downsampled bitmaps are wrapped. A full-resolution bitmap gets null here and goes
        // through refCountPdfBitmap instead. Options must be non-null whenever bitmap is.
        RefCountedBitmap refCountedBitmap = null;
      
        // Only wrap the bitmap if it has not be decoded at full resolution.
        if (bitmap != null && bitmapFactoryOptions.inSampleSize != 1)
        {
            refCountedBitmap = createRefCountedBitmap(bitmap, bitmapFactoryOptions, false);
        }
        
        return refCountedBitmap;
    }
    
    /***
     * Gets a reference counted PDF bitmap for a bitmap that needs to be tracked by BitmapPool so that BitmapPool knows
     * that the image has been allocated to an image object and doesn't exceed the max memory "just in case".
     * @param bitmap The bitmap to wrap.
     * @param bitmapFactoryOptions The bitmap factory options used to decode the image.
     * @return A refcounted PDF bitmap for the specified bitmap.
     */
    public synchronized RefCountedPdfBitmap refCountPdfBitmap(Bitmap bitmap, BitmapFactory.Options bitmapFactoryOptions)
    {
        RefCountedPdfBitmap refCountedPdfBitmap = null;
      
        // The opposite of refCountBitmap: only full-resolution bitmaps are wrapped, and those are
        // the ones returnBitmap will pool.
        if (bitmap != null && bitmapFactoryOptions.inSampleSize == 1)
        {
            // The cast holds because passing true always builds a RefCountedPdfBitmap.
            refCountedPdfBitmap = (RefCountedPdfBitmap)createRefCountedBitmap(bitmap, bitmapFactoryOptions, true);
        }
        
        return refCountedPdfBitmap;
    }
        
    /***
     * Return a bitmap to the pool that was created using the options passed into this method.
     * @param bitmap The bitmap to return.
     * @param bitmapFactoryOptions The bitmap factory options the bitmap was decoded with.
     * @return True if the bitmap was returned to the pool for reuse, false if it was just recycled.
     * @throws IllegalArgumentException if the bitmap passed in is null or not mutable
     */
    public synchronized boolean returnBitmap(Bitmap bitmap, BitmapFactory.Options bitmapFactoryOptions)
    {
        boolean returned = false;
        if (bitmap != null && bitmap.isMutable())
        {
            // Verify that the bitmap to return is weak referenced by this pool.
            Dimension bitmapDimension = new Dimension(bitmap.getWidth(), bitmap.getHeight());
            // A bitmap not found in the weak set is only logged; it is still pooled or recycled
            // below.
            if (removeWeakReferencedBitmap(bitmap) == false)
            {
                DpsLog.w(DpsLogCategory.BITMAP_POOLING, "BitmapPool.returnBitmap((%d, %d), %s) bitmap is NOT weak referenced by BitmapPool", bitmapDimension.width, bitmapDimension.height, bitmap.getConfig());
            }
            
            // Pooling depends only on inSampleSize being 1. Null options always lead to recycling.
            if ((bitmapFactoryOptions != null) && bitmapFactoryOptions.inSampleSize == 1)
            {
                // Get the pool that the bitmap is going into.
                BitmapPoolKey bitmapPoolKey = new BitmapPoolKey(bitmapDimension, bitmap.getConfig());
                BitmapPoolList bitmapPoolList = _retainedBitmapMap.get(bitmapPoolKey);
                // The list is created before the size check, so an oversized bitmap can leave an
                // empty list behind.
                if (bitmapPoolList == null)
                {
                    bitmapPoolList = new BitmapPoolList();
                    _retainedBitmapMap.put(bitmapPoolKey, bitmapPoolList);
                }
                
                // If the size of the bitmap is larger than the _maxMemoryUsage, discard the bitmap
                // so that it does not end up in the pool
                int bitmapByteCount = bitmap.getByteCount();
                // With a cap of 134,217,728 bytes, a 4096x4096 ARGB_8888 bitmap (67,108,864 bytes)
                // is pooled, while one over the cap is recycled.
                if (bitmapByteCount > _maxMemoryUsage)
                {
                    DpsLog.d(DpsLogCategory.BITMAP_POOLING, "Discarding bitmap that is larger than the maximum pool size.");
                    bitmap.recycle();
                }
                else
                {
                    // Return the bitmap.
                    bitmapPoolList.returnBitmap(bitmap);
                    // The total is raised before trim so the new bitmap counts. The result stays
                    // true even if trim then recycles this bitmap, because its list trims from the
                    // front where it was just added.
                    _curMemoryRetained += bitmapByteCount;
                    
                    // Trim when the bitmap pool is full
                    trim();
                    
                    DpsLog.v(DpsLogCategory.BITMAP_POOLING, "BitmapPool.returnBitmap((%d, %d), %s)", bitmapDimension.width, bitmapDimension.height, bitmap.getConfig());
                    returned = true;
                }
            }
            else
            {
                // Bitmap wasn't loaded at full resolution or options were null
                // so just recycle it.
                bitmap.recycle();
            }
        }
        else
        {
            throw new IllegalArgumentException("BitmapPool.returnBitmap bitmap is null or is not mutable!");
        }
        
        return returned;
    }
    
    /***
     * Drain the BitmapPool so that all the bitmaps that are available get recycled.
     * @return Returns the number of bytes drained from the pool
     */
    public synchronized int drain()
    {
        int byteDrained = 0;
       
        // Lists recycle their bitmaps during the loop. The map is cleared only afterwards, so
        // iteration never meets a structural change.
        for (Map.Entry<BitmapPoolKey, BitmapPoolList> entry : _retainedBitmapMap.entrySet())
        {
            BitmapPoolKey curKey = entry.getKey();
            BitmapPoolList curBitmapPoolList = entry.getValue();
            
            DpsLog.v(DpsLogCategory.BITMAP_POOLING, "BitmapPool.drain((%d, %d), %s)", curKey.getDimension().width, curKey.getDimension().height, curKey.getConfig());
            byteDrained += curBitmapPoolList.drain();
        }
        
        // If byteDrained bytes > 0, manually trigger garbage collection.
        if (byteDrained > 0)
        {
            // GC is requested only when something was actually recycled.
            System.gc();
        }
        
        _retainedBitmapMap.clear();
        // Reset to match the now-empty map.
        _curMemoryRetained = 0;
        DpsLog.v(DpsLogCategory.BITMAP_POOLING, "BitmapPool.drain byteDrained=%d", byteDrained);
        
        return byteDrained;
    }
    
    /***
     * Gets the count of bytes in the bitmap pool that are retained for use.
     * @return The count of bytes in the bitmap pool that are retained for use.
     */
    public synchronized int getRetainedBitmapByteCount()
    {
        int retainedBitmapByteCount = 0;
        
        for (BitmapPoolList curBitmapPoolList : _retainedBitmapMap.values())
        {
            retainedBitmapByteCount += curBitmapPoolList.getByteCount();
        }
        
        return retainedBitmapByteCount;
    }
    
    /**
     * Always requests one GC: drain does so when it freed bytes, this method does so otherwise.
     * The weak-set sum only feeds the log; those bitmaps stay with their holders.
     */
    public synchronized void releaseResources()
    {
        int curDrainedByteCount = drain();
        
        if (curDrainedByteCount == 0)
        {
            System.gc();
        }
        
        int weakReferencedByteCount = 0;
        for (Bitmap curWeakRefBitmap : _weakReferencedBitmapSet)
        {
            weakReferencedByteCount += curWeakRefBitmap.getByteCount();
        }
      
        DpsLog.v(DpsLogCategory.BITMAP_POOLING, "BitmapPool.ReleaseResource drained=%d, weakReferencedBytes=%d", curDrainedByteCount, weakReferencedByteCount);      
    }
    
    /**
     * Null options are replaced by ones built from the bitmap, so every wrapper carries options
     * for returnBitmap to check. Every wrapped bitmap enters the weak set.
     */
    private synchronized RefCountedBitmap createRefCountedBitmap(Bitmap bitmap, BitmapFactory.Options bitmapFactoryOptions, boolean pdf)
    {
        RefCountedBitmap refCountedBitmap = null;

        if (pdf) {
            // Wrapper for bitmap
            refCountedBitmap = new RefCountedPdfBitmap(bitmap
                                                      ,(bitmapFactoryOptions == null) ? _bitmapUtils.createOptionsToRecycle(bitmap, 1) : bitmapFactoryOptions
                                                      ,this);
        } else {
            // Wrapper for bitmap
            refCountedBitmap = new RefCountedBitmap(bitmap
                                                   ,(bitmapFactoryOptions == null) ? _bitmapUtils.createOptionsToRecycle(bitmap, 1) : bitmapFactoryOptions
                                                   ,this);
        }
        
        _weakReferencedBitmapSet.add(bitmap);
        
        return refCountedBitmap;
    }
    
    private synchronized boolean removeWeakReferencedBitmap(Bitmap bitmap)
    {
        return _weakReferencedBitmapSet.remove(bitmap);
    }
    
    private synchronized RefCountedBitmap createBitmap(Dimension dimension, Bitmap.Config bitmapConfig)
    {
        RefCountedBitmap refCountedBitmap = null;
        // An invalid dimension returns null without allocating.
        if (dimension.isValid() == false)
        {
            DpsLog.w(DpsLogCategory.BITMAP_POOLING, "BitmapPool.createBitmap((%d, %d), %s) return null", dimension.width, dimension.height, bitmapConfig);
        }
        else
        {
            // Create a new bitmap.
            Bitmap bitmap = Bitmap.createBitmap(dimension.width, dimension.height, bitmapConfig);
            if (bitmap != null)
            {
                DpsLog.v(DpsLogCategory.BITMAP_POOLING, "BitmapPool.createBitmap((%d, %d), %s) return bitmap", dimension.width, dimension.height, bitmapConfig);
                refCountedBitmap = createRefCountedBitmap(bitmap, null, false);
            }
            else
            {
                // This should never happen!
                DpsLog.e(DpsLogCategory.BITMAP_POOLING, "BitmapPool.createBitmap((%d, %d), %s) return null", dimension.width, dimension.height, bitmapConfig);
            }
        }
        
        return refCountedBitmap;
    }

    /***
     * This method is responsible for trimming any bitmap list.
     */
    private synchronized void trim()
    {
        // Runs at or above the cap. At exactly the cap, the loop still runs once with 0 bytes to
        // trim, and that pass recycles one bitmap.
        if (_curMemoryRetained >= _maxMemoryUsage)
        {
            DpsLog.v(DpsLogCategory.BITMAP_POOLING, "BitmapPool.trim _curMemoryRetained=%d _maxMemoryUsage=%d)", _curMemoryRetained, _maxMemoryUsage);
            
            // Each pass trims the least recently used non-empty list by the current excess. For
            // example, a cap of 100 MB and 110 MB retained trims at least 10 MB. The loop stops
            // once under the cap or when no non-empty list is left.
            do
            {
                // Find the list with the oldest last access time.
                BitmapPoolList oldestList = getBitmapListToBeTrimmed();
                if (oldestList == null)
                {
                    break;
                }
    
                // Trim the lists.
                int bytesToBeTrimmed = _curMemoryRetained - _maxMemoryUsage;
                int byteCountTrimmed = oldestList.trim(bytesToBeTrimmed);
                _curMemoryRetained -= byteCountTrimmed;
            } while (_curMemoryRetained > _maxMemoryUsage);

            // Adjust the retained bitmap byte counts being tracked.
            _curMemoryRetained = getRetainedBitmapByteCount();
        }
    }
    
    /***
     * Determines the bitmap pool list that is ready to be trimmed.
     * @return The non-empty list with the oldest last access time, or null if all lists are empty.
     */
    private synchronized BitmapPoolList getBitmapListToBeTrimmed()
    {
        BitmapPoolList oldestList = null;
        for (BitmapPoolList curList : _retainedBitmapMap.values())
        {
            // Empty lists are never chosen. On equal times the first one met in map iteration
            // order wins, because before() is strict.
            if (oldestList == null && !curList.isEmpty())
            {
                oldestList = curList;
            }
            else if (!curList.isEmpty() && curList.getLastAccessTime().before(oldestList.getLastAccessTime()))
            {
                oldestList = curList;
            }
        }
        
        return oldestList;
    }
    
    /**
     * Counts only handed-out bitmaps that are neither collected nor returned.
     */
    private synchronized int getInUseBitmapByteCount()
    {
        int inUseByteCount = 0;
        for (Bitmap curWeakRefBitmap : _weakReferencedBitmapSet)
        {
            inUseByteCount += curWeakRefBitmap.getByteCount();
        }
        return inUseByteCount;
    }
}
