/*
 * Basic preference row styled at bind time: setCustomStyle only stores the descriptor and font
 * helper, and each onBindView applies the descriptor's color, face and size to both the title and
 * the summary. Setting a new style has no visible effect until the row is bound again, and a null
 * descriptor keeps the platform look.
 */
package com.prirerex.Android.chrome.prefs;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.prirerex.Android.chrome.ChromeStyleDescriptor;
import com.prirerex.Android.chrome.ChromeView;
import com.prirerex.Android.utils.FontUtils;

public class ChromePreference extends Preference implements ChromeView {

    private ChromeStyleDescriptor _ccsd;
    private FontUtils _fontUtils;

    public ChromePreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ChromePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChromePreference(Context context) {
        super(context);
    }

    @Override
    public void setCustomStyle(ChromeStyleDescriptor ccsd, FontUtils fontUtils) {
        _ccsd = ccsd;
        _fontUtils = fontUtils;
    }

    @Override
    protected void onBindView(View view) {
        // Super runs first so the default binding fills the text before it is restyled.
        super.onBindView(view);

        if (_ccsd != null) {

            // The row layout must contain views with the platform title and summary ids.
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

            // Title and summary get the same size; there is no separate summary size.
            if (_ccsd.fontSize != null){
                titleView.setTextSize(_ccsd.fontSize);
                summaryView.setTextSize(_ccsd.fontSize);
            }
        }

    }
}
