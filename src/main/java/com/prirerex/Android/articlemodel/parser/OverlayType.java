/*
 * Maps each overlay type to a fixed lower-case string. toString returns that string rather than
 * the constant name, and fromString does the reverse lookup.
 */
package com.prirerex.Android.articlemodel.parser;

/**
 * An enumeration of the supported overlay types.
 */
public enum OverlayType {
    AD ("ad"),
    APPLICATION ("application"),
    AUDIO ("audio"),
    BUTTON ("button"),
    CONTAINER ("container"),
    HYPERLINK ("hyperlink"),
    IMAGE ("image"),
    IMAGE_PAN ("imagepan"),
    IMAGE_SEQUENCE ("360"),
    PANORAMA ("panorama"),
    SCROLLABLE_FRAME ("scrollable frame"),
    SLIDESHOW ("slideshow"),
    VIDEO("video"),
    WEBVIEW ("webview");
    
    private String _name;
    
    private OverlayType(String name) {
        _name = name;
    }
    
    public String toString() {
        return _name;
    }
    
    /**
     * Does a linear, case-sensitive match against each constant's string. For example, "360" gives
     * IMAGE_SEQUENCE, while "Image", an unknown value or null throws IllegalArgumentException.
     */
    public static OverlayType fromString(String value) {
        if (value != null) {
            for (OverlayType type : OverlayType.values()) {
                if (value.equals(type.toString()))
                    return type;
            }
        }
        throw new IllegalArgumentException("Unknown overlay type");
    }        
}
