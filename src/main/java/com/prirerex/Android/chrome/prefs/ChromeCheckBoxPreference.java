/*
 * Checkbox preference that styles its row when the row is bound, not when the style is given.
 * setCustomStyle only stores the descriptor and font helper. Each onBindView call then applies
 * color, face and size to the title and summary and tints the checkbox. Because styling happens at
 * bind time, a style given after binding shows only when the row is bound again.
 */
package com.prirerex.Android.chrome.prefs;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.preference.CheckBoxPreference;
import android.support.v7.widget.AppCompatCheckBox;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.prirerex.Android.chrome.ChromeStyleDescriptor;
import com.prirerex.Android.chrome.ChromeView;
import com.prirerex.Android.utils.FontUtils;

public class ChromeCheckBoxPreference extends CheckBoxPreference implements ChromeView {

    private ChromeStyleDescriptor _ccsd;
    private FontUtils _fontUtils;

    public ChromeCheckBoxPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ChromeCheckBoxPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChromeCheckBoxPreference(Context context) {
        super(context);
    }

    @Override
    public void setCustomStyle(ChromeStyleDescriptor ccsd, FontUtils fontUtils) {
        _ccsd = ccsd;
        _fontUtils = fontUtils;
    }

    @Override
    protected void onBindView(View view) {
        // Super binds the text and checked state first, so the styling below overrides the
        // defaults.
        super.onBindView(view);

        if (_ccsd != null) {

            TextView titleView = (TextView) view.findViewById(android.R.id.title);
            TextView summaryView = (TextView) view.findViewById(android.R.id.summary);

            if (_ccsd.fontColor != null) {
                titleView.setTextColor(_ccsd.fontColor);
                summaryView.setTextColor(_ccsd.fontColor);
            }

            if (_ccsd.fontFace != null) {
                titleView.setTypeface(_fontUtils.getFontFace(_ccsd.fontFace));
                summaryView.setTypeface(_fontUtils.getFontFace(_ccsd.fontFace));
            }

            if (_ccsd.fontSize != null){
                titleView.setTextSize(_ccsd.fontSize);
                summaryView.setTextSize(_ccsd.fontSize);
            }

            // The cast requires the bound row's checkbox to be an AppCompatCheckBox.
            AppCompatCheckBox checkboxView = (AppCompatCheckBox) view.findViewById(android.R.id.checkbox);

            if (_ccsd.secondaryColor != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // Both the unchecked and checked states map to secondaryColor, so the tint
                    // stays the same when the box is toggled.
                    ColorStateList csl = new ColorStateList(new int[][]{
                            new int[]{-android.R.attr.state_checked},
                            new int[]{android.R.attr.state_checked}
                    }, new int[]{
                            _ccsd.secondaryColor,
                            _ccsd.secondaryColor
                    });
                    checkboxView.setButtonTintList(csl);

                } else {
                    // Below API 21 there is no tint list here, so the button drawable is replaced
                    // by a solid color drawable.
                    checkboxView.setButtonDrawable(new ColorDrawable(_ccsd.secondaryColor));
                }
            }

            if (_ccsd.secondaryOpacity != null) {
                // secondaryOpacity becomes alpha on the whole checkbox, mark included.
                checkboxView.setAlpha(_ccsd.secondaryOpacity);
            }
        }

    }

}
