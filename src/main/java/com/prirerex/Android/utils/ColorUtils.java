package com.prirerex.Android.utils;

import android.graphics.Color;

/**
 * A placeholder for utility methods related to colors.
 */
public class ColorUtils {

    /**
     * Parses the color string, and returns the corresponding color-int.
     * @param alpha  0.0 (transparent) to 1.0 (opaque)
     */
    public static int parseColor(String color, double alpha) {
        // Alpha is clamped to 0..1, then truncated, so 0.5 gives 127, not 128.
        int a = (int)(255 * Math.max(Math.min(alpha, 1), 0));
        return parseColor(color, a);
    }

    /**
     * Parses the color string, and returns the corresponding color-int.
     * @param alpha  0 (transparent) to 255 (opaque)
     */
    public static int parseColor(String color, int alpha) {
        // Unknown color strings throw IllegalArgumentException. Any alpha in the string is
        // replaced.
        int opaque = Color.parseColor(color);
        // The int alpha is not clamped, so keep it within 0 to 255.
        return Color.argb(alpha, Color.red(opaque), Color.green(opaque), Color.blue(opaque));
    }

    /**
     * Changes the color while keeping the same alpha channel.
     */
    public static int setColor(int existingColor, String color) {
        int a = Color.alpha(existingColor);
        return parseColor(color, a);
    }

    /**
     * Changes the alpha while keeping the same color.
     * @param alpha  0.0 (transparent) to 1.0 (opaque)
     */
    public static int setAlpha(int existingColor, double alpha) {
        int a = (int)(255 * Math.max(Math.min(alpha, 1), 0));
        return Color.argb(a, Color.red(existingColor), Color.green(existingColor), Color.blue(existingColor));
    }
}
