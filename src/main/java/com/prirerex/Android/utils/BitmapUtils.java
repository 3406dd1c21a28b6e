/*
 * Builds decode options that reuse an existing bitmap's memory, and estimates bitmap sizes in
 * bytes from width, height and pixel format.
 */
package com.prirerex.Android.utils;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Since bitmap allocation differ on different OS versions, let's have a utils
 * which aggregate all of these methods.
 */
@Singleton
public class BitmapUtils {

    @Inject
    public BitmapUtils() {
    }

    @SuppressLint("NewApi")
    public BitmapFactory.Options createOptionsToRecycle(final Bitmap bitmapToRecycle, final int inSampleSize) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inBitmap = bitmapToRecycle;
        options.inSampleSize = inSampleSize;
        // Reuse through inBitmap needs a mutable target, so both are set together.
        options.inMutable = true;
        return options;
    }

    public int getEstimatedBitmapSizeInBytes(int width, int height) {
        // Defaults to 4 bytes per pixel, so 100 by 50 gives 20000.
        return getEstimatedBitmapSizeInBytes(width, height, Bitmap.Config.ARGB_8888);
    }

    public int getEstimatedBitmapSizeInBytes(int width, final int height, final Bitmap.Config config) {
        width *= height;
        width *= getBytesPerPixel(config);
        return width;
    }

    public int getBytesPerPixel(final Bitmap.Config config) {
        switch (config) {
            case ALPHA_8:
                return 1;
            case RGB_565:
                return 2;
            case ARGB_4444:
                // ARGB_4444 counts 4 bytes from KitKat on and 2 before.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    return 4;
                }
                return 2;
            case ARGB_8888:
                return 4;
            default:
                // Any other config, such as one added by a newer platform, is rejected.
                throw new IllegalArgumentException("Unsupported config: " + config);
        }
    }
}
