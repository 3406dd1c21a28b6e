/*
 * Hosts a web browser fragment inside this activity's container and tints the window from injected
 * style settings. The constructor pulls _chromeCustomization and the superclass's members from the
 * application's object graph, so MainApplication must already have built that graph. onCreate
 * first sets the layout, then either adds a new fragment or gets back the one saved under
 * "browser_fragment", and finally applies the styles. onSaveInstanceState stores the fragment
 * under the same key, which is what lets a recreated activity find it again.
 */
package com.prirerex.Android;

import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Window;
import android.view.WindowManager;

import com.prirerex.Android.chrome.ChromeCustomization;
import com.prirerex.Android.chrome.ChromeStyleDescriptor;
import com.prirerex.Android.chrome.ChromeViewType;
import com.prirerex.Android.utils.DpsActivity;
import com.prirerex.Android.webview.InAppBrowserFragment;

import javax.inject.Inject;

/**
 * Activity that displays a web site - in-app, via a WebView.
 */
public class InAppBrowserActivity extends DpsActivity {
    @Inject
    ChromeCustomization _chromeCustomization;

    public InAppBrowserActivity() {
        // Injection happens here rather than in onCreate, so _chromeCustomization is already set
        // when customizeChrome runs.
        MainApplication.getApplication().getApplicationGraph().inject(this);
    }

    private Fragment _fragment = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Must come before addFragment, because the fragment is added to in_app_webview_container,
        // which this layout supplies.
        setContentView(R.layout.activity_in_app_browser);

        // A null bundle means a fresh start. On recreation, the fragment saved by
        // onSaveInstanceState is looked up by key. If nothing was saved because _fragment was
        // null, a new fragment is added instead.
        if (savedInstanceState == null) {
            addFragment();
        } else {
            _fragment =
                getSupportFragmentManager().getFragment(savedInstanceState, "browser_fragment");
            if (_fragment == null) {
                addFragment();
            }
        }

        customizeChrome();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void addFragment() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        _fragment = new InAppBrowserFragment();
        // A retained fragment keeps its instance through configuration changes, so the page's
        // state survives a rotation.
        _fragment.setRetainInstance(true);
        ft.add(R.id.in_app_webview_container, _fragment, "browser_fragment");
        ft.commit();
    }

    @SuppressWarnings("deprecation")
    private void customizeChrome() {
        // LOADING_STYLE's color becomes the window background. A null descriptor or null color
        // skips this step and leaves the theme's background in place.
        ChromeStyleDescriptor styleDescriptor =
            _chromeCustomization.getStyleDescriptorFor(ChromeViewType.LOADING_STYLE);
        if (styleDescriptor != null && styleDescriptor.backgroundColor != null) {
            ColorDrawable cd = new ColorDrawable(styleDescriptor.backgroundColor);
            getWindow().setBackgroundDrawable(cd);
        }

        // STATUS_BAR_STYLE's color is applied to the status bar only on API 21 or later. On older
        // devices only the window flag is added.
        styleDescriptor =
            _chromeCustomization.getStyleDescriptorFor(ChromeViewType.STATUS_BAR_STYLE);
        if (styleDescriptor != null && styleDescriptor.backgroundColor != null) {
            Window window = getWindow();
            // let the window draw the system bar backgrounds so the status bar color applies
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.setStatusBarColor(styleDescriptor.backgroundColor);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // putFragment is called only with a non-null fragment, so a bundle may lack the key, and
        // onCreate handles that case.
        if (_fragment != null) {
            getSupportFragmentManager().putFragment(outState, "browser_fragment", _fragment);
        }
    }
}
