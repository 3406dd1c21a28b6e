/*
 * Shows the acknowledgements screen: it styles the action bar, status bar and window background
 * from the injected chrome customization, then loads an HTML raw resource into a scrolling text
 * view. The constructor fills the three injected fields through the application graph before
 * onCreate reads them. onCreate needs the content view set before it looks up the text view, and
 * any failure while reading or rendering the text is logged instead of thrown.
 */
package com.prirerex.Android.library.settings;

import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.Html;
import android.text.Spanned;
import android.text.method.ScrollingMovementMethod;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;

import com.prirerex.Android.MainApplication;
import com.prirerex.Android.R;
import com.prirerex.Android.chrome.ChromeCustomization;
import com.prirerex.Android.chrome.ChromeStyleDescriptor;
import com.prirerex.Android.chrome.ChromeTextView;
import com.prirerex.Android.chrome.ChromeViewType;
import com.prirerex.Android.debug.log.DpsLog;
import com.prirerex.Android.debug.log.DpsLogCategory;
import com.prirerex.Android.utils.DeviceUtils;
import com.prirerex.Android.utils.DpsActivity;
import com.prirerex.Android.utils.FontUtils;

import java.io.InputStream;

import javax.inject.Inject;

/**
 * Activity displays acknowledgements to users.
 *
 */
public class AcknowledgementActivity extends DpsActivity {

    @Inject ChromeCustomization _chromeCustomization;
    @Inject FontUtils           _fontUtils;
    @Inject DeviceUtils         _deviceUtils;

    /**
     * Constructor
     */
    public AcknowledgementActivity() {
        // Injection runs during construction, so the three fields below are already set when
        // onCreate uses them; the graph's adapter also injects the DpsActivity members.
        MainApplication.getApplication().getApplicationGraph().inject(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before findViewById further down, which expects the text view from this
        // layout.
        setContentView(R.layout.activity_acknowledgement);

        // Set custom action bar
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        final ChromeStyleDescriptor csd = _chromeCustomization
                .getStyleDescriptorFor(ChromeViewType.NAVIGATION_BAR_STYLE);

        // With a navigation bar style the title is a styled custom view and the built-in title is
        // hidden so that it does not appear twice; without one only the plain title is set.
        if (csd != null) {
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            // Each colour in a descriptor is optional and is applied only when present, so the
            // theme's default background stays otherwise.
            if (csd.backgroundColor != null) {
                actionBar.setBackgroundDrawable(new ColorDrawable(csd.backgroundColor));
            }
            ChromeTextView titleView = new ChromeTextView(getBaseContext());
            titleView.setText(R.string.acknowledgements);
            titleView.setCustomStyle(csd, _fontUtils);
            actionBar.setCustomView(titleView);
            Drawable backArrow = _chromeCustomization
                    .getCustomDrawable(ChromeViewType.NAVIGATION_BAR_STYLE, R.drawable.ic_action_back_white, false);
            // When no custom drawable comes back, the default up indicator stays.
            if (backArrow != null) {
                actionBar.setHomeAsUpIndicator(backArrow);
            }

            // Set status bar background
            final ChromeStyleDescriptor statusBarStyleDescriptor = _chromeCustomization
                    .getStyleDescriptorFor(ChromeViewType.STATUS_BAR_STYLE);
            // The status bar is coloured only inside the navigation-style branch and only when its
            // own descriptor has a colour; the system-bar flag is set first, and setStatusBarColor
            // needs API 21.
            if (statusBarStyleDescriptor != null && statusBarStyleDescriptor.backgroundColor != null) {
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                    window.setStatusBarColor(statusBarStyleDescriptor.backgroundColor);
                }
            }
        }
        else {
            actionBar.setTitle(R.string.acknowledgements);
        }

        // Set auto rotate orientation through the settings
        _deviceUtils.setOrientation(this);

        // Maybe there is custom background
        final ChromeStyleDescriptor settingsStyleDescriptor = _chromeCustomization
                .getStyleDescriptorFor(ChromeViewType.SETTINGS);
        if (settingsStyleDescriptor != null && settingsStyleDescriptor.backgroundColor != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(settingsStyleDescriptor.backgroundColor));
        }

        // Display text content
        try {
            final ChromeTextView textView = (ChromeTextView)findViewById(R.id.text_view);
            textView.setMovementMethod(new ScrollingMovementMethod());
            // Hands the text view to the customization under the SETTINGS view type, matching the
            // window background set above.
            _chromeCustomization.registerViews(ChromeViewType.SETTINGS, textView);

            final Resources res = getResources();
            final InputStream inputStream = res.openRawResource(R.raw.acknowledgement);
            final byte[] b;
            try {
                // The buffer is sized from available() and filled by a single read call.
                b = new byte[inputStream.available()];
                inputStream.read(b);
            }
            finally {
                // The stream is closed even when sizing or reading throws.
                inputStream.close();
            }
            // Decodes the bytes with the platform's default charset.
            final String content = new String(b);
            final Spanned result;
            // From API 24 the mode-taking overload is used; older releases only offer the
            // single-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                result = Html.fromHtml(content, Html.FROM_HTML_MODE_LEGACY);
            }
            else {
                result = Html.fromHtml(content);
            }
            textView.setText(result);
        }
        catch (Exception e) {
            // Any exception in this block is only logged, so the screen still opens, just without
            // the text.
            DpsLog.e(DpsLogCategory.ACTIVITY, "Failed to display acknowledgement.");
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
            // The toolbar up arrow behaves like the back key; every item, home included, still
            // reaches the superclass, whose result is returned.
            onBackPressed();
            break;
        default:
            break;
        }

        return super.onOptionsItemSelected(item);
    }

}
