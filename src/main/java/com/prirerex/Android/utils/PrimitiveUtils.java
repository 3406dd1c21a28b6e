package com.prirerex.Android.utils;

/**
 * Utilities for dealing with primitives that may be null.
 * 
 */
public class PrimitiveUtils
{

    /**
     * Get the primitive value of a Boolean or return <code>false</code> if NULL.
     * 
     * @param value - value to return
     */
    public static boolean safeAssign(Boolean value)
    {
        // Same as safeAssign(value, false).
        return value != null ? value.booleanValue() : false;
    }

    /**
     * Get the primitive value of a Boolean or return the default value if NULL.
     * 
     * @param value - value to return
     * @param defaultValue - default value to return if provided value is NULL
     */
    public static boolean safeAssign(Boolean value, boolean defaultValue)
    {
        return value != null ? value.booleanValue() : defaultValue;
    }

    /**
     * Get the primitive value of an Integer or return <code>-1</code> if NULL.
     * 
     * @param value - value to return
     */
    public static int safeAssign(Integer value)
    {
        // A real -1 cannot be told apart from null.
        return value != null ? value.intValue() : -1;
    }

    /**
     * Get the primitive value of a Long or return <code>-1</code> if NULL.
     * 
     * @param value - value to return
     */
    public static long safeAssign(Long value)
    {
        return value != null ? value.longValue() : -1;
    }

    /**
     * Get the primitive value of a Float or return <code>-1</code> if NULL.
     * 
     * @param value - value to return
     */
    public static float safeAssign(Float value)
    {
        // A null gives -1; NaN and -1f pass through unchanged.
        return value != null ? value.floatValue() : -1;
    }
}
