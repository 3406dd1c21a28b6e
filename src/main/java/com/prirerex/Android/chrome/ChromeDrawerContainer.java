/*
 * Drawer layout that takes its background color and opacity from a chrome style; a null style or
 * null fields leave its look unchanged. The opacity is set as the view's alpha, so it also fades
 * every child.
 */
package com.prirerex.Android.chrome;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.prirerex.Android.utils.FontUtils;

public class ChromeDrawerContainer extends LinearLayout implements ChromeView {
    public ChromeDrawerContainer(Context context) {
        super(context);
    }

    public ChromeDrawerContainer(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    public void setCustomStyle(ChromeStyleDescriptor ccsd, FontUtils fontUtils) {
        if (ccsd == null) {
            return;
        }

        if (ccsd.backgroundColor != null) {
            setBackgroundColor(ccsd.backgroundColor);
        }

        if (ccsd.backgroundOpacity != null) {
            setAlpha(ccsd.backgroundOpacity);
        }
    }
}
