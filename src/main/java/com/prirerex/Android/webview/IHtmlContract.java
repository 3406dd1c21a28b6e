package com.prirerex.Android.webview;

public interface IHtmlContract {
    /*
     * This is a contract between JavaScript and our native wrappers.
     * Javascript needs to provide if it has anything that can scroll or
     * have a viewer things to show as viewer navigation.
     *
     * window->isViewerNavigationEnabled()
     */

    public boolean isViewerNavigationEnabled();
}
