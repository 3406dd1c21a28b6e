package com.prirerex.Android.image;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.DisplayMetrics;

import com.prirerex.Android.articlemodel.Asset;
import com.prirerex.Android.articlemodel.Dimension;
import com.prirerex.Android.articlemodel.Overlay;
import com.prirerex.Android.content.MemoryManager;
import com.prirerex.Android.content.delegates.IContentLifecycle;
import com.prirerex.Android.debug.log.DpsLog;
import com.prirerex.Android.debug.log.DpsLogCategory;
import com.prirerex.Android.utils.BitmapUtils;
import com.prirerex.Android.utils.FileUtils;
import com.newrelic.agent.android.instrumentation.BitmapFactoryInstrumentation;

import java.io.File;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Creates and loads ref-counted bitmaps on request. It uses the {@link BitmapPool} internally
 * if possible, and falls back to using traditional methods when not possible.
 */
@Singleton
public class BitmapFactory {

    private final FileUtils _fileUtils;
    /**
     * Read once, when the class is initialised, so it follows the display size at that moment:
     * 2048 or 4096.
     */
    private final BitmapUtils _bitmapUtils;
    private final BitmapPool _bitmapPool;
    private final MemoryManager _memoryManager;

    /**
     * Indicates the maximum size of a bitmap that can be decoded.
     */
    public static final int MAX_BITMAP_SIZE = getMaxBitmapSize();

    @SuppressWarnings("deprecation")
	@Inject
    public BitmapFactory(
    		final FileUtils fileUtils,
			BitmapUtils bitmapUtils,
			final BitmapPool bitmapPool,
			final MemoryManager memoryManager) {
    	_fileUtils = fileUtils;
    	_bitmapUtils = bitmapUtils;
    	_bitmapPool = bitmapPool;
    	_memoryManager = memoryManager;
    }

    /**
     * Used to decode asset paths.
     * Creates new options when none are given, or drops the bitmap held by the given options
     * if it is unsuitable for recycling.
     * @param overlay The overlay for which the asset is being decoded.
     * @param overlayLifecycleState The current lifecycle state of the overlay.
     * @param asset The asset being decoded.
     * @param deprecatedOptionsToReuse The options to reuse when the options are compatible.
     *                                 The held bitmap must have the asset's size and a sample size of 1.
     * @return The options object that was created or provided, holding the decoded bitmap
     *      in inBitmap, or null there if memory was not available.
     */
    public android.graphics.BitmapFactory.Options decodeAssetWithoutBitmapPool(Overlay overlay,
                                           IContentLifecycle.LifecycleState overlayLifecycleState,
                                           Asset asset,
                                           @Deprecated android.graphics.BitmapFactory.Options deprecatedOptionsToReuse) {
    	// A reused options object keeps its inSampleSize and any inBitmap left by the previous
    	// call, so the two must be checked together.
    	android.graphics.BitmapFactory.Options options = deprecatedOptionsToReuse;
        Bitmap decodedBitmap = null;
        if (options == null)
        {
            options = new android.graphics.BitmapFactory.Options();
            options.inMutable = true;
            options.inSampleSize = getMinimumInSampleSize(asset.size);
        }
        
        // if the options object has been used previously, check for suitability
        else if (options.inBitmap != null) 
        {
            // The held bitmap can be reused only when it has the asset's exact pixel size and no
            // subsampling. Otherwise it is recycled here, since this call owns it and nothing else
            // will free it.
            if(options.inSampleSize != 1 || asset.size.width != options.inBitmap.getWidth() || asset.size.height != options.inBitmap.getHeight()) {
                options.inBitmap.recycle();
        		options.inBitmap = null;
        		options.inSampleSize = getMinimumInSampleSize(asset.size);
            }
        }
        
        String path = asset.uri.getPath();   
        try {
            // With inBitmap set, the decoder writes into that bitmap rather than allocating a new
            // one.
            decodedBitmap = BitmapFactoryInstrumentation.decodeFile(path, options);
        }
        catch(OutOfMemoryError ex) {
        	// Running out of memory is reported rather than thrown. The options then come back
        	// with a null inBitmap.
        	_memoryManager.onOutOfMemory(overlay, overlayLifecycleState);
        }
        
        // The result is stored in inBitmap so the next call with these options can decode into it.
        options.inBitmap = decodedBitmap;
        return options;
    }

    /**
     * Loads a bitmap given a file and scales it to fit within the requested bounds, keeping
     * its aspect ratio. Returns null if memory runs out while decoding.
     * @param inputFile The file from which to decode the bitmap.
     * @param requestedWidth The maximum pixel width of the result.
     * @param requestedHeight The maximum pixel height of the result.
     * @return A bitmap decoded from the file, or null if the decoding failed or ran out of memory.
     */
    public Bitmap decodeFileWithoutBitmapPool(File inputFile, int requestedWidth, int requestedHeight) {
        String path = inputFile.getAbsolutePath();
        Dimension bufferSize = getDimensions(path);

        int bitmapWidth = bufferSize.width;
        int bitmapHeight = bufferSize.height;
        // Integer division truncates: 2500 / 1000 gives 2. A requested width or height of zero
        // throws ArithmeticException.
        int percentWidth = bitmapWidth / requestedWidth;
        int percentHeight = bitmapHeight / requestedHeight;
        int minimumInSample = getMinimumInSampleSize(bufferSize);

        // raise the sample size to at least the minimum sample size
        int sampleSize = Math.max(percentWidth, percentHeight);
        sampleSize = Math.max(minimumInSample, sampleSize);

        android.graphics.BitmapFactory.Options options = new android.graphics.BitmapFactory.Options();
        options.inMutable = true;
        options.inSampleSize = sampleSize;

        Bitmap decodedBitmap = null;
        Bitmap scaledBitmap = null;
        try {
            decodedBitmap = BitmapFactoryInstrumentation.decodeFile(path, options);
            if (decodedBitmap == null) {
                return null;
            }
            int decodedWidth = decodedBitmap.getWidth();
            int decodedHeight = decodedBitmap.getHeight();
            // Example: decoded 2000x1000 into 500x500 gives factors 0.25 and 0.5. The else branch
            // then yields 500x250, keeping the 2:1 ratio.
            float verticalFactor = (float) requestedWidth / decodedWidth;
            float horizontalFactor = (float) requestedHeight / decodedHeight;

            int scaledWidth;
            int scaledHeight;

            // The smaller factor limits the result. The other side is scaled by it so the bitmap
            // fits inside both bounds.
            if (verticalFactor > horizontalFactor) {
                scaledWidth = (int) (decodedWidth * horizontalFactor);
                scaledHeight = requestedHeight;
                scaledBitmap = createScaledBitmap(decodedBitmap, scaledWidth, scaledHeight);
            } else {
                scaledWidth = requestedWidth;
                scaledHeight = (int) (decodedHeight * verticalFactor);
                scaledBitmap = createScaledBitmap(decodedBitmap, scaledWidth, scaledHeight);
            }
            // the decoded bitmap is returned as is when no scaling was needed
            if (scaledBitmap != decodedBitmap) {
                decodedBitmap.recycle();
            }
        }
        catch (OutOfMemoryError ex) {
            _memoryManager.onOutOfMemory(path, null);
            scaledBitmap = null;
        }

        return scaledBitmap;
    }

    /**
     * Scale and smooth the bitmap and output the created bitmap.
     * @param sourceBitmap The source bitmap to be scaled.
     * @param requestedWidth The requested pixel width to scale to.
     * @param requestedHeight The requested pixel height to scale to.
     * @return A bitmap after scaling the source bitmap, or the source bitmap if it already has the requested size.
     */
    public Bitmap createScaledBitmap(Bitmap sourceBitmap, int requestedWidth, int requestedHeight) {

        Bitmap destinationBitmap = sourceBitmap;
        int srcWidth = sourceBitmap.getWidth();
        int srcHeight = sourceBitmap.getHeight();

        DpsLog.d(DpsLogCategory.PINNING,
                "createScaledBitmap requestedWidth=%d, requestedHeight=%d, srcWidth=%d, srcHeight=%d",
                requestedWidth, requestedHeight, srcWidth, srcHeight);

        if (requestedWidth != srcWidth || requestedHeight != srcHeight) {

            // scale the bitmap
            destinationBitmap = Bitmap.createBitmap(requestedWidth, requestedHeight,
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas();
            Paint paint = new Paint();
            // Filtering smooths the image while resizing. Without it, downscaling drops pixels.
            paint.setFilterBitmap(true);
            canvas.setBitmap(destinationBitmap);
            Rect destRect = new Rect(0, 0, requestedWidth, requestedHeight);
            // A null source rect draws the whole source, stretched to fill destRect.
            canvas.drawBitmap(sourceBitmap, null, destRect, paint);
        }

        return destinationBitmap;
    }

    /**
     * Loads a bitmap given a file path. If it cannot be loaded, this
     * method returns null.
     * @param path The path to a file from which to decode the bitmap.
     * @return A ref-counted bitmap decoded from the file, or null if the decoding failed.
     */
    public RefCountedBitmap decodeFile(String path) {
        // Normalised first so the bounds read and the full decode open the same file.
        path = _fileUtils.normalizeUnicodeInFilePath(path);
        
        RefCountedBitmap refBitmap = null;

        Bitmap decodedBitmap = null;
        Dimension bufferSize = getDimensions(path);
        Dimension scaledSize = null;

        int minimumInSampleSize = getMinimumInSampleSize(bufferSize);
        scaledSize = getScaledDimensions(bufferSize, minimumInSampleSize);

        android.graphics.BitmapFactory.Options options = null;

        // A pooled bitmap can only be decoded into at its exact full size, so the pool is used
        // only without subsampling. If the pool has nothing, no decode is attempted and null is
        // returned.
        if (minimumInSampleSize == 1) {
            // it doesn't need to be scaled, try to recycle a bitmap from the pool
            refBitmap = _bitmapPool.getBitmap(scaledSize, Bitmap.Config.ARGB_8888, false);
            if(refBitmap != null) {
                options = _bitmapUtils.createOptionsToRecycle(refBitmap.getBitmap(), minimumInSampleSize);
                decodedBitmap = BitmapFactoryInstrumentation.decodeFile(path, options);
                // The decoder may return a new bitmap instead of filling the pooled one. The
                // pooled reference is then released rather than handed out.
                if(decodedBitmap == null || decodedBitmap != refBitmap.getBitmap()) {
                    refBitmap.release();
                    refBitmap = null;
                }
                else
                    refBitmap.setOptions(options);
            }
        }
        else { // has to be scaled, decode
            // No bitmap to reuse here: the subsampled size seldom matches anything pooled.
            options = _bitmapUtils.createOptionsToRecycle(null, minimumInSampleSize);
            decodedBitmap = BitmapFactoryInstrumentation.decodeFile(path, options);
            refBitmap = _bitmapPool.refCountBitmap(decodedBitmap, options);
        }

        if (refBitmap == null) {
            DpsLog.e(DpsLogCategory.BITMAP_POOLING, "BitmapFactory.decodeFile failed.");
        }

        return refBitmap;
    }

    /**
     * Returns the in-sample size the bitmap decoder will use to decode the dimensions provided.
     * This checks to ensure the result will fit within MAX_BITMAP_SIZE.
     * @param size The size of the bitmap to check.
     * @return The sample size to use when decoding the bitmap.
     */
    public int getMinimumInSampleSize(Dimension size) {
        // Only the larger side is checked, and the ratio is rounded up to a power of two. Example:
        // 5000 wide with a 2048 limit gives ceil(5000/2048) = 3, then 2^ceil(log2 3) = 4, so 1250
        // wide. A power of two is used because the decoder rounds other values down, which could
        // leave the result above the limit.
        int inSampleSize = 1;
        if (size.width > MAX_BITMAP_SIZE || size.height > MAX_BITMAP_SIZE) {
            int widthHeightRatio = (int) (size.width > size.height ? Math.ceil(size.width / (double)MAX_BITMAP_SIZE) : Math.ceil(size.height / (double)MAX_BITMAP_SIZE));

            int power = (int) (Math.ceil(Math.log(widthHeightRatio)/Math.log(2)));
            inSampleSize = (int) Math.pow(2, power);
        }
        return inSampleSize;
    }

    /**
     * Gets the scaled dimensions of a bitmap described by the size provided.
     * @param size The size of the bitmap to calculate dimensions for.
     * @param inSampleSize The in-sample size of the bitmap.
     * @return The dimensions of the scaled bitmap.
     */
    public Dimension getScaledDimensions(Dimension size, int inSampleSize) {
        Dimension scaled;

        if(inSampleSize < 1)
            throw new IllegalArgumentException("inSample size must be greater than 0");

        // Integer division truncates: 5000x3001 at 4 gives 1250x750. At 1 the same Dimension
        // instance is returned, not a copy.
        if(inSampleSize != 1) 
        
            scaled = new Dimension(size.width/inSampleSize, size.height/inSampleSize);
        else
            scaled = size;

        return scaled;
    }
    
    /**
     * Copy the bitmap and return a ref counted copy.
     * @param bitmap The bitmap to copy.
     * @return The ref counted copy of the input bitmap, or null if the input is null.
     */
    public RefCountedPdfBitmap copyAndCreateRefCountedPdfBitmap(Bitmap bitmap) {

        RefCountedPdfBitmap bitmapCopy = null;

        if(bitmap != null) {

            // if the pool has no room for the copy, drain it to make space
            if(!_bitmapPool.canCreateBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig())) {
                _bitmapPool.drain();
            }

            Bitmap bmpCopy = bitmap.copy(bitmap.getConfig(), bitmap.isMutable());
            // Sample size 1 because the copy is full size, so the copy itself can later be reused
            // for decoding.
            android.graphics.BitmapFactory.Options options = _bitmapUtils.createOptionsToRecycle(bmpCopy, 1);
            bitmapCopy = _bitmapPool.refCountPdfBitmap(bmpCopy, options);
        }

        return bitmapCopy;
    }
    
    /**
     * Releases any resources that the pool may be holding on to.
     */
    public void releaseResources() {
    	_bitmapPool.releaseResources();
    }

    /**
     * Gets the dimensions of a bitmap without incurring the cost of decoding the entire bitmap.
     * @param path The path to the bitmap.
     * @return The bitmap dimensions.
     */
    private Dimension getDimensions(String path) {
        android.graphics.BitmapFactory.Options options = new android.graphics.BitmapFactory.Options();
        // Only width and height are read; no pixels are allocated. If the file cannot be decoded,
        // the sizes come back as -1, which getMinimumInSampleSize treats as needing no
        // subsampling.
        options.inJustDecodeBounds = true;
        BitmapFactoryInstrumentation.decodeFile(path, options);  
        return new Dimension(options.outWidth, options.outHeight);
    }

    /**
     * Gets the maximum bitmap size in pixels based on the resolution of the current device.
     * @return The maximum bitmap size.
     */
    private static int getMaxBitmapSize() {

        int size;
        DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
        // The larger side is used so the limit does not depend on orientation.
        int largestDimension = Math.max(displayMetrics.widthPixels, displayMetrics.heightPixels);

        if (largestDimension <= 2048)
            size = 2048;
        else if (largestDimension > 2048 && largestDimension <= 4096)
            size = 4096;
        else
        {
            // Screens larger than 4096 are logged as unsupported but still get 4096.
            DpsLog.e(DpsLogCategory.BITMAP_POOLING, "BitmapFactory.getMaxBitmapSize NOT SUPPORTED(%d)", largestDimension);
            
            // Fall back to 4096.
            size = 4096;
        }

        DpsLog.v(DpsLogCategory.BITMAP_POOLING, "BitmapFactory.getMaxBitmapSize = %d", size);

        return size;
    }
}
