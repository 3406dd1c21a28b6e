package com.prirerex.Android.webview;

/**
 * IHtmlContract with viewer navigation always enabled.
 */
public class MigratedHtmlContract implements IHtmlContract
{
    //
    // Public Constructors
    //

    public MigratedHtmlContract(DpsSystemWebView dpsAbstractWebView)
    {
        // The web view is stored but never read, and no JavaScript interface is added, so page
        // script cannot turn viewer navigation off.
        _webView = dpsAbstractWebView;
    }

    //
    // Implement IHtmlContract
    //

    @Override
    public boolean isViewerNavigationEnabled()
    {
        return true;
    }

    //
    // Private Members
    //

    @SuppressWarnings("unused")
    private final DpsSystemWebView _webView;
}
