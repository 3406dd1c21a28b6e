/*
 * Mutable holder for one theme style as parsed from JSON, where each null field means unset and
 * may be filled from a parent style.
 */
package com.prirerex.Android.chrome;

public class ChromeStyleDescriptor {
    public Integer backgroundColor;

    public Integer primaryColor;
    public Integer secondaryColor;

    public String fontFace;
    public Integer fontColor;
    public Float fontOpacity;
    public Integer fontSize;

    public Integer fontColorHighlighted;
    public String fontFaceHighlighted;
    public Float fontOpacityHighlighted;

    public String hyperlinkFontFace;
    public Integer hyperlinkFontColor;
    public Float hyperlinkFontOpacity;

    public Integer selectionColor;
    public Float selectionOpacity;

    public Float backgroundOpacity;
    public Float primaryOpacity;
    public Float secondaryOpacity;
    public Integer barStyle;

    /**
     * Set by ChromeCustomization once parent values are copied in, so inheritance runs only once
     * per object.
     */
    public boolean isResolved = false;
}
