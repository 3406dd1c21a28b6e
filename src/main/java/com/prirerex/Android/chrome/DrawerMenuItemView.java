/*
 * Drawer menu entry text view that remembers the last style descriptor and font helper so it can
 * switch between selected and deselected looks. setCustomStyle stores both and applies the normal
 * color, face, opacity and size. The selection methods reuse the stored descriptor and fall back
 * to a caller-supplied background color when there is no descriptor or no matching color field.
 */
package com.prirerex.Android.chrome;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;

import com.prirerex.Android.R;
import com.prirerex.Android.utils.FontUtils;

public class DrawerMenuItemView extends TextView implements ChromeView{
	private ChromeStyleDescriptor _ccsd;
	private FontUtils _fontUtils;

	public DrawerMenuItemView(Context context) {
		super(context);
		init(context, null);
	}
    public DrawerMenuItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
		init(context, attrs);
    }
    public DrawerMenuItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }
    private void init(Context context, AttributeSet attrs){
    	// Returns early when created in code without XML attributes, since there is nothing to
    	// obtain.
    	if ( attrs == null ){
    		return;
    	}
    	TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.DrawerMenuItemView);
        array.recycle();
    }

	@Override
	public void setCustomStyle(ChromeStyleDescriptor ccsd, FontUtils fontUtils) {
		// Stored before the null check, so passing null clears any earlier descriptor and later
		// selection calls only set the default background.
		_ccsd = ccsd;
		_fontUtils = fontUtils;
		if ( ccsd == null ){
			return;
		}
		if ( ccsd.fontColor != null ){
			setTextColor(ccsd.fontColor);
		}
		if (ccsd.fontFace != null) {
			setTypeface(_fontUtils.getFontFace(ccsd.fontFace));
		}

		if ( ccsd.backgroundOpacity != null ){
			setAlpha(ccsd.backgroundOpacity);
		}
        if (_ccsd.fontSize != null){
            setTextSize(_ccsd.fontSize);
        }
	}
	/**
	 * Selected look: the background comes from primaryColor, or else the default, and the
	 * highlighted color, opacity and face override the normal ones when set. Null highlighted
	 * fields keep what was applied last; for example, a view given fontColor keeps that color when
	 * it is selected without fontColorHighlighted.
	 */
	public void setSelectedWithDefault(int defaultBackgroundColor){
		if ( _ccsd != null ){
			if ( _ccsd.primaryColor != null ){
				setBackgroundColor(_ccsd.primaryColor);
			}
			else {
				setBackgroundColor(defaultBackgroundColor);
			}
			if ( _ccsd.fontColorHighlighted != null ){
				setTextColor(_ccsd.fontColorHighlighted);
			}
			if ( _ccsd.fontOpacityHighlighted != null ){
				// Highlighted opacity is applied as alpha to the whole view, background included.
				setAlpha(_ccsd.fontOpacityHighlighted);
			}
			if (_ccsd.fontFaceHighlighted != null) {
				setTypeface(_fontUtils.getFontFace(_ccsd.fontFaceHighlighted));
			}
		}
		else {
			setBackgroundColor(defaultBackgroundColor);
		}
	}
	/**
	 * Restores the normal fields from setCustomStyle plus backgroundColor, reversing what
	 * setSelectedWithDefault changed wherever the matching fields are set.
	 */
	public void setDeselectedWithDefault(int defaultBackgroundColor){
		if ( _ccsd != null ){

			if ( _ccsd.backgroundColor != null ){
				setBackgroundColor(_ccsd.backgroundColor);
			}
			else {
				setBackgroundColor(defaultBackgroundColor);
			}
			if ( _ccsd.fontColor != null ){
				setTextColor(_ccsd.fontColor);
			}
			if ( _ccsd.backgroundOpacity != null ){
				setAlpha(_ccsd.backgroundOpacity);
			}
			if (_ccsd.fontFace != null) {
				setTypeface(_fontUtils.getFontFace(_ccsd.fontFace));
			}
		}
		else {
			setBackgroundColor(defaultBackgroundColor);
		}
	}
}
