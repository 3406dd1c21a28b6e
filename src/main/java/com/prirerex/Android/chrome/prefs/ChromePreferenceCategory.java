/*
 * Preference category header that styles only its title when bound. It uses the highlighted color
 * and face, as opposed to the normal ones used by the other preference rows, together with the
 * normal font size. setCustomStyle just stores the descriptor and font helper for the next bind.
 */
package com.prirerex.Android.chrome.prefs;

import android.content.Context;
import android.preference.PreferenceCategory;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.prirerex.Android.chrome.ChromeStyleDescriptor;
import com.prirerex.Android.chrome.ChromeView;
import com.prirerex.Android.utils.FontUtils;

public class ChromePreferenceCategory extends PreferenceCategory implements ChromeView {

    private ChromeStyleDescriptor _ccsd;
    private FontUtils _fontUtils;

    public ChromePreferenceCategory(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ChromePreferenceCategory(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChromePreferenceCategory(Context context) {
        super(context);
    }

    @Override
    public void setCustomStyle(ChromeStyleDescriptor ccsd, FontUtils fontUtils) {
        _ccsd = ccsd;
        _fontUtils = fontUtils;
    }

    @Override
    protected void onBindView(View view) {
        // Super binds the title text before it is restyled below.
        super.onBindView(view);

        if (_ccsd != null) {
            // Only the title is looked up and styled; no summary view is touched here.
            TextView titleView = (TextView) view.findViewById(android.R.id.title);

            // Category titles use the highlighted color and font face
            if (_ccsd.fontColorHighlighted != null) {
                titleView.setTextColor(_ccsd.fontColorHighlighted);
            }

            if (_ccsd.fontFaceHighlighted != null) {
                titleView.setTypeface(_fontUtils.getFontFace(_ccsd.fontFaceHighlighted));
            }

            // Size comes from the normal fontSize field, since the descriptor has no highlighted
            // size.
            if (_ccsd.fontSize != null){
                titleView.setTextSize(_ccsd.fontSize);
            }
        }

    }

}
