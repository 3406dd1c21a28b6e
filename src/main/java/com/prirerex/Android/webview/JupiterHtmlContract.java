/*
 * Connects a DpsSystemWebView to a NavigationHandler so the page's JavaScript can drive native
 * navigation. The constructor injects a ThreadUtils, exposes the handler to the page under the
 * name adobeDPSHTMLNative, and installs a listener that turns each JavaScript call into native
 * work: cancelling the current gesture, toggling the collection HUD, or echoing a navigation
 * change back into the page. The viewer-navigation flag lives in the handler, and
 * isViewerNavigationEnabled reads it from there.
 */
package com.prirerex.Android.webview;

import android.app.Activity;

import com.prirerex.Android.MainApplication;
import com.prirerex.Android.collectionview.CollectionActivity;
import com.prirerex.Android.collectionview.CollectionContext;
import com.prirerex.Android.utils.concurrent.ThreadUtils;

import javax.inject.Inject;

/**
 * Jupiter version of IHtmlContract.
 */
public class JupiterHtmlContract implements IHtmlContract
{
    //
    // Public Constructors
    //

    public JupiterHtmlContract(DpsSystemWebView dpsAbstractWebView, CollectionContext context)
    {
        _webView = dpsAbstractWebView;
        _context = context;

        // Injection must happen before the listener is installed, because two listener callbacks
        // dereference _threadUtils; the graph fills that field here.
        MainApplication.getApplication().getApplicationGraph().inject(this);

        // Expose handler for JavascriptInterface calls.
        _webView.addJavascriptInterface(_navigationHandler, "adobeDPSHTMLNative");

        // Attach notification listeners.
        _navigationHandler.setOnNavigationListener(new NavigationHandler.OnNavigationListener()
        {
            @Override
            public void onRelinquishCurrentGesture()
            {
                _webView.cancelCurrentGestureForWebView();
            }

            @Override
            public void onToggleNavigationUI()
            {
                // JavascriptInterface methods run on a WebView background thread, so the HUD
                // toggle is posted to the UI thread.
                _threadUtils.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        Activity activity = _context.getActivity();

                        // A null activity or one that is not a CollectionActivity fails
                        // instanceof, and the request is dropped.
                        if (activity instanceof CollectionActivity)
                        {
                            ((CollectionActivity)activity).toggleHud();
                        }
                    }
                });
            }

            @Override
            public void onViewerNavigationChange(final boolean navigationChanged)
            {
                // evaluateJavascript is posted to the UI thread because this callback runs on the
                // bridge thread; the null callback discards the script's result.
                _threadUtils.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        _webView.evaluateJavascript(
                                NavigationHandler.createNavigationChangedJavaScript(navigationChanged),
                                null
                            );
                    }
                });
            }
        });
    }

    //
    // Implement IHtmlContract
    //

    @Override
    public boolean isViewerNavigationEnabled()
    {
        return _navigationHandler.isViewerNavigationEnabled();
    }

    //
    // Protected Members
    //

    protected final CollectionContext _context;
    /**
     * The handler is created at field initialisation, before the constructor body runs, so it
     * exists when it is exposed to JavaScript and given its listener.
     */
    protected final NavigationHandler _navigationHandler = new NavigationHandler();
    @Inject protected ThreadUtils _threadUtils;

    //
    // Private Members
    //

    private final DpsSystemWebView _webView;
}
