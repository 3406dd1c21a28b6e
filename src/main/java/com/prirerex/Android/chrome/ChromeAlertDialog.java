/*
 * AlertDialog builder that, when given a ChromeStyleDescriptor, swaps the platform dialog body for
 * the chrome_alert_dialog layout and styles it. The constructor stores the descriptor and the font
 * helper, and init inflates the layout and caches its child views. The title, message, custom
 * title and view setters then write into those cached views. They fall back to the platform
 * builder whenever the descriptor or the views they need are missing. Buttons exist only after the
 * dialog is shown, so show styles them at that point.
 */
package com.prirerex.Android.chrome;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.prirerex.Android.R;
import com.prirerex.Android.utils.FontUtils;

/**
 * A view wrapping an AlertDialog to allow for customization of the dialog and all of its contents
 */
public class ChromeAlertDialog extends AlertDialog.Builder implements ChromeView {

    public ChromeAlertDialog(Context context, ChromeStyleDescriptor ccsd, FontUtils fontUtils) {
        super(context);
        _styleDescriptor = ccsd;
        _fontUtils = fontUtils;
        // init runs after both fields are stored because it reads _styleDescriptor.
        init(context);
    }

    private void init(Context context) {
        // With no descriptor nothing is inflated and every cached view stays null, so all setters
        // take the platform path.
        if (_styleDescriptor == null) return;

        _dialogView = View.inflate(context, R.layout.chrome_alert_dialog, null);
        // Calls the platform setView directly, bypassing the override below, so the whole layout
        // becomes the dialog's view.
        super.setView(_dialogView);
        if (_styleDescriptor.backgroundColor != null) _dialogView.setBackgroundColor(_styleDescriptor.backgroundColor);
        // setAlpha fades the entire dialog view, children included, not only its background.
        if (_styleDescriptor.backgroundOpacity != null) _dialogView.setAlpha(_styleDescriptor.backgroundOpacity);

        _title = (TextView)_dialogView.findViewById(R.id.alertTitle);
        _message = (TextView)_dialogView.findViewById(R.id.message);
        _divider = _dialogView.findViewById(R.id.titleDivider);
        _dialogView.bringToFront();
        _dialogView.setVisibility(View.VISIBLE);

        // The secondary colour and opacity go to the divider under the title.
        if (_styleDescriptor.secondaryColor != null) _divider.setBackgroundColor(_styleDescriptor.secondaryColor);
        if (_styleDescriptor.secondaryOpacity != null) _divider.setAlpha(_styleDescriptor.secondaryOpacity);

        _topPanel = (LinearLayout)_dialogView.findViewById(R.id.topPanel);
        _contentPanel = (LinearLayout)_dialogView.findViewById(R.id.contentPanel);
    }

    @Override
    public ChromeAlertDialog setTitle(CharSequence title) {
        // Both checks are needed: setCustomStyle can supply a descriptor later, while _title stays
        // null if init returned early.
        if (_styleDescriptor != null && _title != null) {
            _title.setText(title);
            if (_styleDescriptor.fontColor != null) _title.setTextColor(_styleDescriptor.fontColor);
            if (_styleDescriptor.backgroundColor != null) _title.setBackgroundColor(_styleDescriptor.backgroundColor);
            // Background opacity is applied through setAlpha, which fades the title text as well
            // as its background.
            if (_styleDescriptor.backgroundOpacity != null) _title.setAlpha(_styleDescriptor.backgroundOpacity);
            if (_styleDescriptor.fontFace != null) _title.setTypeface(_fontUtils.getFontFace(_styleDescriptor.fontFace));
            if (_styleDescriptor.fontSize != null) _title.setTextSize(_styleDescriptor.fontSize);
        }
        else {
            super.setTitle(title);
        }
        return this;
    }

    @Override
    public ChromeAlertDialog setTitle(int resId) {
        // Same styling as setTitle(CharSequence), except that backgroundOpacity is not applied
        // here.
        if (_styleDescriptor != null && _title != null) {
            // TextView.setText(int) resolves the string resource.
            _title.setText(resId);
            if (_styleDescriptor.fontColor != null) _title.setTextColor(_styleDescriptor.fontColor);
            if (_styleDescriptor.backgroundColor != null) _title.setBackgroundColor(_styleDescriptor.backgroundColor);
            if (_styleDescriptor.fontFace != null) _title.setTypeface(_fontUtils.getFontFace(_styleDescriptor.fontFace));
            if (_styleDescriptor.fontSize != null) _title.setTextSize(_styleDescriptor.fontSize);
        }
        else {
            super.setTitle(resId);
        }
        return this;
    }

    @Override
    public ChromeAlertDialog setCustomTitle(View customTitleView) {
        if (_styleDescriptor != null && _topPanel != null) {
            // Appends to topPanel beside the existing title views; each call adds one more view.
            _topPanel.addView(customTitleView);
        }
        else {
            super.setCustomTitle(customTitleView);
        }
        return this;
    }

    @Override
    public ChromeAlertDialog setMessage(int resId) {
        // Mirrors setMessage(CharSequence), but resolves a string resource.
        if (_styleDescriptor != null && _message != null) {
            _message.setText(resId);
            if (_styleDescriptor.fontColor != null) _message.setTextColor(_styleDescriptor.fontColor);
            if (_styleDescriptor.backgroundColor != null) _message.setBackgroundColor(_styleDescriptor.backgroundColor);
            if (_styleDescriptor.backgroundOpacity != null) _message.setAlpha(_styleDescriptor.backgroundOpacity);
            if (_styleDescriptor.fontFace != null) _message.setTypeface(_fontUtils.getFontFace(_styleDescriptor.fontFace));
            if (_styleDescriptor.fontSize != null) _message.setTextSize(_styleDescriptor.fontSize);
        }
        else {
            super.setMessage(resId);
        }
        return this;
    }

    @Override
    public ChromeAlertDialog setMessage(CharSequence message) {
        if (_styleDescriptor != null && _message != null) {
            _message.setText(message);
            if (_styleDescriptor.fontColor != null) _message.setTextColor(_styleDescriptor.fontColor);
            if (_styleDescriptor.backgroundColor != null) _message.setBackgroundColor(_styleDescriptor.backgroundColor);
            if (_styleDescriptor.backgroundOpacity != null) _message.setAlpha(_styleDescriptor.backgroundOpacity);
            if (_styleDescriptor.fontFace != null) _message.setTypeface(_fontUtils.getFontFace(_styleDescriptor.fontFace));
            if (_styleDescriptor.fontSize != null) _message.setTextSize(_styleDescriptor.fontSize);
        }
        else {
            super.setMessage(message);
        }
        return this;
    }

    @Override
    public ChromeAlertDialog setView(View view) {
        if (_styleDescriptor != null && _contentPanel != null && _dialogView != null) {
            // Each call appends one more view to contentPanel.
            _contentPanel.addView(view);

            // Hide the message area so the custom view in contentPanel is shown
            ((ScrollView)_dialogView.findViewById(R.id.scrollView)).setVisibility(View.GONE);
        }
        else {
            super.setView(view);
        }
        return this;
    }

    @Override
    public AlertDialog show() {
        // create() builds the dialog from the builder's state; buttons are only laid out once the
        // dialog is shown, so styling waits until after show().
        AlertDialog dlg = create();
        dlg.show();

        if (_styleDescriptor != null) {
            final Button negBtn = dlg.getButton(DialogInterface.BUTTON_NEGATIVE);
            final Button posBtn = dlg.getButton(DialogInterface.BUTTON_POSITIVE);
            final Button neutBtn = dlg.getButton(DialogInterface.BUTTON_NEUTRAL);
            // customizeButton ignores null buttons, so missing buttons are skipped.
            customizeButton(negBtn);
            customizeButton(posBtn);
            customizeButton(neutBtn);
        }
        return dlg;
    }

    private void customizeButton(Button btn) {
        if (btn != null && _styleDescriptor != null) {
            if (_styleDescriptor.primaryColor != null) btn.setBackgroundColor(_styleDescriptor.primaryColor);
            if (_styleDescriptor.fontColorHighlighted != null) btn.setTextColor(_styleDescriptor.fontColorHighlighted);

            // The default background of the buttons comes from the root view of the parent layout,
            // so the background color is set there
            if (_styleDescriptor.backgroundColor != null) btn.getRootView().setBackgroundColor(_styleDescriptor.backgroundColor);
            // primaryOpacity fades the whole button, text included.
            if (_styleDescriptor.primaryOpacity != null) btn.setAlpha(_styleDescriptor.primaryOpacity);
            if (_styleDescriptor.fontFace != null) btn.setTypeface(_fontUtils.getFontFace(_styleDescriptor.fontFace));
            if (_styleDescriptor.fontSize != null) btn.setTextSize(_styleDescriptor.fontSize);
        }
    }

    /**
     * Styles the chrome view using the provided style descriptor
     * @param ccsd The ChromeStyleDescriptor containing the custom style values
     * @param fontUtils The FontUtils instance to look for custom fonts
     */
    @Override
    public void setCustomStyle(ChromeStyleDescriptor ccsd, FontUtils fontUtils) {
        // Replaces only the descriptor and the font helper. No layout is inflated here, so after
        // constructing with a null descriptor the setters still fall back, while show() does style
        // the buttons.
        _styleDescriptor = ccsd;
        _fontUtils = fontUtils;
    }

    /**
     * Root of the inflated custom layout; null when the dialog was built without a descriptor.
     */
    private View _dialogView;
    private TextView _title;
    private TextView _message;
    private View _divider;
    /**
     * When null, the dialog uses the platform path for text and views, and button styling is
     * skipped.
     */
    private ChromeStyleDescriptor _styleDescriptor;
    private FontUtils _fontUtils;
    private LinearLayout _topPanel;
    private LinearLayout _contentPanel;
}
