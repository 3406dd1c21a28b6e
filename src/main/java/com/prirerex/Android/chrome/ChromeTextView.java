/*
 * Text view that restyles itself from a style descriptor according to one of three text types.
 * setCustomStyle picks the color and font face pair that matches the current type (highlighted,
 * hyperlink, or regular for anything else) and skips any field left null. It then applies the font
 * size for every type. Every constructor starts the type as regular, and setTextType only stores
 * the type, so it must be called before setCustomStyle for styling to use it.
 */
package com.prirerex.Android.chrome;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.prirerex.Android.utils.FontUtils;

public class ChromeTextView extends TextView implements ChromeView {
    /**
     * Compared by value against _textType; any type other than TYPE_HIGHLIGHT or TYPE_HYPERLINK,
     * such as 1 or 7, is styled as regular.
     */
    public static int TYPE_REGULAR = 1;
    public static int TYPE_HIGHLIGHT = 2;
    public static int TYPE_HYPERLINK = 3;

    private int _textType;

    public ChromeTextView(Context context) {
        super(context);
        this._textType = TYPE_REGULAR;
    }

    public ChromeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this._textType = TYPE_REGULAR;
    }

    public ChromeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this._textType = TYPE_REGULAR;
    }

    @Override
    public void setCustomStyle(ChromeStyleDescriptor ccsd, FontUtils fontUtils) {
        // A null descriptor leaves the view unchanged, and each null field keeps the view's
        // current color, typeface or size.
        if (ccsd != null){
            if (_textType == TYPE_HIGHLIGHT) {
                if (ccsd.fontColorHighlighted != null) {
                    setTextColor(ccsd.fontColorHighlighted);
                }

                if (ccsd.fontFaceHighlighted != null){
                    setTypeface(fontUtils.getFontFace(ccsd.fontFaceHighlighted));
                }
            }
            else if(_textType == TYPE_HYPERLINK){
                if (ccsd.hyperlinkFontColor != null) {
                    setTextColor(ccsd.hyperlinkFontColor);
                }

                if (ccsd.hyperlinkFontFace != null){
                    setTypeface(fontUtils.getFontFace(ccsd.hyperlinkFontFace));
                }
            }
            else {
                if (ccsd.fontColor != null) {
                    setTextColor(ccsd.fontColor);
                }

                if (ccsd.fontFace != null){
                    setTypeface(fontUtils.getFontFace(ccsd.fontFace));
                }
            }
            // Font size is shared by all three types, so there is no separate highlighted or
            // hyperlink size.
            if (ccsd.fontSize != null){
                setTextSize(ccsd.fontSize);
            }
        }
    }

    /**
     * Only records the type; styling already applied is not redone until setCustomStyle runs
     * again.
     */
    public void setTextType(int textType) {
        this._textType = textType;
    }
}
