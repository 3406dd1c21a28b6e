/*
 * Hosts the settings screen: it styles the action bar and status bar from the injected chrome
 * customization, then shows a SettingsFragment as the whole content. There is no layout of its
 * own; the fragment fills android.R.id.content. The constructor injects the fields, and onCreate
 * injects the fragment before committing it so that its dependencies are ready before it is shown.
 */
package com.prirerex.Android.library.settings;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;

import com.prirerex.Android.MainApplication;
import com.prirerex.Android.R;
import com.prirerex.Android.chrome.ChromeCustomization;
import com.prirerex.Android.chrome.ChromeStyleDescriptor;
import com.prirerex.Android.chrome.ChromeTextView;
import com.prirerex.Android.chrome.ChromeViewType;
import com.prirerex.Android.utils.DeviceUtils;
import com.prirerex.Android.utils.DpsActivity;
import com.prirerex.Android.utils.FontUtils;

import javax.inject.Inject;

/**
 * Settings activity.
 *
 */
public class SettingsActivity extends DpsActivity {

    @Inject ChromeCustomization _chromeCustomization;
    @Inject FontUtils           _fontUtils;
    @Inject DeviceUtils         _deviceUtils;

    /**
     * Constructor
     */
    public SettingsActivity() {
        // Fills the three injected fields before onCreate reads them, through the adapter that
        // also injects the DpsActivity members.
        MainApplication.getApplication().getApplicationGraph().inject(this);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set action bar
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        final ChromeStyleDescriptor csd = _chromeCustomization
                .getStyleDescriptorFor(ChromeViewType.NAVIGATION_BAR_STYLE);

        // Unlike the acknowledgements screen, the background colour is applied on its own, and the
        // custom title view is used only when primaryColor is set.
        if (csd != null) {
            if (csd.backgroundColor != null) {
                actionBar.setBackgroundDrawable(new ColorDrawable(csd.backgroundColor));
            }
            if (csd.primaryColor != null) {
                actionBar.setDisplayShowCustomEnabled(true);
                actionBar.setDisplayShowTitleEnabled(false);
                ChromeTextView titleView = new ChromeTextView(getBaseContext());
                titleView.setText(R.string.menu_settings);
                titleView.setCustomStyle(csd, _fontUtils);
                actionBar.setCustomView(titleView);
                Drawable backArrow = _chromeCustomization
                        .getCustomDrawable(ChromeViewType.NAVIGATION_BAR_STYLE, R.drawable.ic_action_back_white, false);
                if (backArrow != null) {
                    actionBar.setHomeAsUpIndicator(backArrow);
                }
            }
            else {
                // A style without primaryColor keeps the plain title, though any background colour
                // above still applies.
                actionBar.setTitle(R.string.menu_settings);
            }

            // Set status bar background
            final ChromeStyleDescriptor statusBarStyleDescriptor = _chromeCustomization
                    .getStyleDescriptorFor(ChromeViewType.STATUS_BAR_STYLE);
            // Only reached when a navigation bar style exists; the flag is set before the colour,
            // and setStatusBarColor is limited to API 21 and up.
            if (statusBarStyleDescriptor != null && statusBarStyleDescriptor.backgroundColor != null) {
                Window window = this.getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                    window.setStatusBarColor(statusBarStyleDescriptor.backgroundColor);
                }
            }
        }
        else {
            actionBar.setTitle(R.string.menu_settings);
        }

        // Set auto rotate orientation through the settings
        _deviceUtils.setOrientation(this);

        // Create the fragment here so that it can be injected before being displayed
        final SettingsFragment fragment = new SettingsFragment();

        // Inject fragment
        MainApplication.getApplication().getApplicationGraph().inject(fragment);
        // replace swaps out any fragment already in the content container, for example one left
        // after the activity is recreated, so only one instance is shown.
        getFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
            // Up navigation acts like back; the superclass still gets every item and its result is
            // returned.
            onBackPressed();
            break;
        default:
            break;
        }

        return super.onOptionsItemSelected(item);
    }
}
