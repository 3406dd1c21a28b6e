/*
 * List preference whose row title and summary take the stored descriptor's color, font face and
 * size when the row is bound. setCustomStyle only stores the descriptor and font helper, so the
 * style shows on the next onBindView, and a null descriptor leaves the platform styling in place.
 */
package com.prirerex.Android.chrome.prefs;

import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.prirerex.Android.chrome.ChromeStyleDescriptor;
import com.prirerex.Android.chrome.ChromeView;
import com.prirerex.Android.utils.FontUtils;

public class ChromeListPreference extends ListPreference implements ChromeView {

    private ChromeStyleDescriptor _ccsd;
    private FontUtils _fontUtils;

    public ChromeListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChromeListPreference(Context context) {
        super(context);
    }

    @Override
    public void setCustomStyle(ChromeStyleDescriptor ccsd, FontUtils fontUtils) {
        _ccsd = ccsd;
        _fontUtils = fontUtils;
    }

    @Override
    protected void onBindView(View view) {
        // Calling super first lets the default binding fill both views before they are restyled.
        super.onBindView(view);

        if (_ccsd != null) {

            // Both views are found by the platform's standard title and summary ids in the bound
            // row.
            TextView titleView = (TextView) view.findViewById(android.R.id.title);
            TextView summaryView = (TextView) view.findViewById(android.R.id.summary);

            if (_ccsd.fontColor != null) {
                titleView.setTextColor(_ccsd.fontColor);
                summaryView.setTextColor(_ccsd.fontColor);
            }

            // The font helper is asked for the face once per view.
            if (_ccsd.fontFace != null) {
                titleView.setTypeface(_fontUtils.getFontFace(_ccsd.fontFace));
                summaryView.setTypeface(_fontUtils.getFontFace(_ccsd.fontFace));
            }

            if (_ccsd.fontSize != null){
                titleView.setTextSize(_ccsd.fontSize);
                summaryView.setTextSize(_ccsd.fontSize);
            }
        }

    }
}
