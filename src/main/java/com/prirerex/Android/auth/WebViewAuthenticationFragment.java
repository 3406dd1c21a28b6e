package com.prirerex.Android.auth;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.prirerex.Android.MainApplication;
import com.prirerex.Android.R;
import com.prirerex.Android.analytics.AnalyticsTracker;
import com.prirerex.Android.chrome.ChromeAlertDialog;
import com.prirerex.Android.chrome.ChromeCustomization;
import com.prirerex.Android.chrome.ChromeStyleDescriptor;
import com.prirerex.Android.chrome.ChromeTextView;
import com.prirerex.Android.chrome.ChromeViewType;
import com.prirerex.Android.collectionview.CollectionActivity;
import com.prirerex.Android.debug.log.DpsLog;
import com.prirerex.Android.debug.log.DpsLogCategory;
import com.prirerex.Android.entitlement.EntitlementService;
import com.prirerex.Android.utils.DeviceUtils;
import com.prirerex.Android.utils.FontUtils;
import com.prirerex.Android.utils.HttpUtils;
import com.prirerex.Android.utils.concurrent.BackgroundExecutor;
import com.prirerex.Android.web.WebViewUtils;
import com.google.common.base.Strings;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

/**
 * This class displays a DialogFragment which contains the web authentication flow for the app.
 */
public class WebViewAuthenticationFragment extends DialogFragment {

    //region Fields

    @Inject EntitlementService _entitlementService;
    @Inject DeviceUtils _deviceUtils;
    @Inject AnalyticsTracker _analyticsTracker;
    @Inject WebViewUtils _webViewUtils;
    @Inject BackgroundExecutor _executor;
    @Inject HttpUtils _httpUtils;
    @Inject ChromeCustomization _chromeCustomization;
    @Inject FontUtils _fontUtils;

    protected WebView _webViewAuth = null;
    private ChromeTextView _closeButton = null;
    private LinearLayout _view = null;
    private ChromeStyleDescriptor _ccsd = null;

    //endregion

    public WebViewAuthenticationFragment() {
        // Injection has to run before the style lookup below, which reads _chromeCustomization. It
        // runs in the no-argument constructor, which Android also calls when it recreates the
        // fragment.
        MainApplication.getApplication().getApplicationGraph().inject(this);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.WebAuthenticationDialog);
        // The navigation bar style is captured once, at construction. onCreateView uses it for the
        // root view and the error alert, but fetches it again for the close button.
        _ccsd = _chromeCustomization.getStyleDescriptorFor(ChromeViewType.NAVIGATION_BAR_STYLE);
    }

    /**
     * Create the root view for the authentication dialog
     * @param inflater LayoutInflater for retrieving the view.
     * @param container View container
     * @param savedInstanceState Current saved instance state.
     * @return The created view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // get the root view
        _view = (LinearLayout) inflater.inflate(R.layout.view_authentication_web_view, container);

        // apply styles
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.WebAuthenticationDialog);
        // The descriptor and each of its values may be null. Only the values that are present
        // override the layout's defaults.
        if (_ccsd != null) {
            if (_ccsd.backgroundColor != null) {
                _view.setBackgroundColor(_ccsd.backgroundColor);
            }

            if (_ccsd.backgroundOpacity != null) {
                _view.setAlpha(_ccsd.backgroundOpacity);
            }
        }

        // Get the web view
        _webViewAuth = (WebView)_view.findViewById(R.id.authentication_view);
        // The viewer config is applied before the client is set and the first URL is loaded, so it
        // covers the whole flow.
        _webViewUtils.applyViewerConfig(_webViewAuth);

        // add a web view client that intercepts the auth server's redirect
        _webViewAuth.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // This matches the redirect declared in buildAuthenticationUrl. It is a substring
                // test, so the scheme anywhere in a URL triggers completion.
                if (url.contains("aemm://auth")) { // this line intercepts the url at the auth server's redirect
                    finishAuthentication(url);
                    return false;
                } else { // do the standard behavior so we can navigate anywhere in the web flow
                    // Any other URL is loaded into this same view, and true tells WebView this
                    // call handled it.
                    view.loadUrl(url);
                    return true;
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
            }
        });

        // get the authentication view loaded with the url
        _webViewAuth.loadUrl(buildAuthenticationUrl());

        // get the close button
        _closeButton = (ChromeTextView) _view.findViewById(R.id.auth_close);
        _closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismissAllowingStateLoss does not throw if the host's state has already been
                // saved.
                dismissAllowingStateLoss();
            }
        });

        // style and apply the navigation bar style to the close button
        _chromeCustomization.registerViews(ChromeViewType.NAVIGATION_BAR_STYLE, _closeButton);
        ChromeStyleDescriptor nav_ccsd = _chromeCustomization.getStyleDescriptorFor(ChromeViewType.NAVIGATION_BAR_STYLE);
        if (nav_ccsd != null && nav_ccsd.backgroundColor != null) {
            _closeButton.setBackgroundColor(nav_ccsd.backgroundColor);
        }

        // apply status bar styles if v21 or greater
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            ChromeStyleDescriptor status_ccsd = _chromeCustomization.getStyleDescriptorFor(ChromeViewType.STATUS_BAR_STYLE);
            if (status_ccsd != null && status_ccsd.backgroundColor != null) {
                // getDialog() is non-null here only because the fragment is shown as a dialog
                // through showAuthenticationDialog.
                getDialog().getWindow().setStatusBarColor(status_ccsd.backgroundColor);
            }

        }

        return _view;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // The HUD state is reset only when the host is a CollectionActivity. Other hosts get
        // nothing.
        Activity activity = getActivity();
        if (activity instanceof CollectionActivity) {
            ((CollectionActivity) activity).getHudViewController().resetState();
        }
    }

    /**
     * Parses the result of the authentication web flow, dismisses the dialog and refreshes the
     * entitlement data in the background.
     * @param callbackUrl The redirection url from the web authentication flow.
     */
    private void finishAuthentication(String callbackUrl) {
        // The web view is hidden at once so the redirect page is not shown while the dialog
        // closes.
        _webViewAuth.setVisibility(View.INVISIBLE);

        Uri finalUri = Uri.parse(callbackUrl);
        // Missing query parameters come back as null and are logged as such. A missing or empty
        // errorCode counts as success.
        String errorCode = finalUri.getQueryParameter("errorCode");
        String requestId = finalUri.getQueryParameter("requestId");

        if (!Strings.isNullOrEmpty(errorCode)) { // There was an error
            String errorMessage = finalUri.getQueryParameter("errorMessage");
            // A user cancel is only logged, with no alert. Every other non-empty code shows the
            // same alert; "error" and unknown codes differ only in log text.
            if ("user_cancelled".equals(errorCode)) {
                DpsLog.i(DpsLogCategory.AUTHENTICATION, "Web auth cancelled by user. %s: %s. RequestId: %s)", errorCode, errorMessage, requestId);
            } else {
                // The alert is shown on the application's current activity, not this fragment's,
                // because the fragment is dismissed right after.
                new ChromeAlertDialog(MainApplication.getCurrentActivity(), _ccsd, _fontUtils)
                        .setMessage(R.string.authenticationWebError)
                        .setPositiveButton(R.string.alert_ok, null)
                        .show();
                if ("error".equals(errorCode)) {
                    DpsLog.e(DpsLogCategory.AUTHENTICATION, "Web auth error. %s: %s. RequestId: %s)", errorCode, errorMessage, requestId);
                } else {
                    DpsLog.e(DpsLogCategory.AUTHENTICATION, "Unknown web auth error. %s: %s. RequestId: %s)", errorCode, errorMessage, requestId);
                }
            }
        } else { // no error
            DpsLog.i(DpsLogCategory.AUTHENTICATION, "Web auth success. RequestId: %s)", requestId);
        }

        // The dialog is dismissed and entitlements are refreshed on every path: success, cancel
        // and error alike.
        dismissAllowingStateLoss();
        _executor.execute(new Runnable() {
            @Override
            public void run() {
                // Non-entitlements are cleared before the project refresh so the refresh starts
                // from cleared state.
                _entitlementService.clearNonEntitlements();
                try {
                    _entitlementService.refreshProjectInfo();
                } catch (IOException e) {
                    // A failed refresh is only logged. There is no retry and the user is not told.
                    DpsLog.e(DpsLogCategory.ENTITLEMENT, e, "Integrators refresh failed");
                }
            }
        });
    }

    /**
     * Builds an authentication url for a WebView to load.
     * @return A url that can be loaded by a WebView object.
     */
    protected String buildAuthenticationUrl() {
        Map<String, String> vars = new HashMap<>();

        vars.put("uuid", _analyticsTracker.getDeviceId());
        vars.put("bundleVersion", _deviceUtils.getMarketingVersion());
        vars.put("bundleId", _entitlementService.getBundleId());
        // This redirect is a URI template for the three query parameters read in
        // finishAuthentication. Its names must match those getQueryParameter calls, and its scheme
        // must match the check in shouldOverrideUrlLoading.
        vars.put("redirectUrl", "aemm://auth{?errorCode,errorMessage,requestId}");

        // The base URL supplied by the entitlement service is itself a template, and the values
        // above fill its variables by name.
        return _httpUtils.expandTemplates(_entitlementService.getWebAuthenticationBaseURL(), vars);
    }

    /**
     * Shows a {@link android.app.DialogFragment} which contains the authentication webview so that
     * the user can log in.
     */
    public static void showAuthenticationDialog(Activity activity) {

        // With a null activity nothing is shown.
        FragmentManager fm = activity == null ? null : activity.getFragmentManager();

        // if we have a fragment manager and the auth dialog fragment is not already showing, show it
        if (fm != null && fm.findFragmentByTag("WebViewAuthenticationFragment") == null) {
            WebViewAuthenticationFragment auth = new WebViewAuthenticationFragment();
            // The same tag is used for the lookup above, which keeps at most one auth dialog
            // attached.
            auth.show(fm, "WebViewAuthenticationFragment"); // show the auth pop over
            // show() only enqueues the transaction. Running it now makes the fragment findable by
            // tag at once, so an immediate second call does not add a duplicate.
            fm.executePendingTransactions(); // execute the transaction we just enqueued
        }
    }
}
