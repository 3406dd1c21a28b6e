/*
 * Drawer divider styled from a chrome style. A barStyle of 0 makes it invisible while keeping its
 * layout space and applies nothing else; otherwise secondaryColor paints it, with secondaryOpacity
 * used as alpha only when a color is present.
 */
package com.prirerex.Android.chrome;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.prirerex.Android.utils.FontUtils;

public class ChromeDrawerDivider extends View implements ChromeView {
    public ChromeDrawerDivider(Context context) {
        super(context);
    }

    public ChromeDrawerDivider(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    public void setCustomStyle(ChromeStyleDescriptor ccsd, FontUtils fontUtils) {
        if (ccsd == null) {
            return;
        }

        if (ccsd.barStyle != null && ccsd.barStyle == 0) { //Without selection bar
            setVisibility(INVISIBLE);
            return;
        }

        if (ccsd.secondaryColor != null) {
            setBackgroundColor(ccsd.secondaryColor);

            if (ccsd.secondaryOpacity != null) {
                setAlpha(ccsd.secondaryOpacity);
            }
        }
    }
}
