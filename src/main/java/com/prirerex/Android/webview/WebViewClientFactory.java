/*
 * Singleton factory, built by the injection graph through its no-argument constructor, that
 * creates an InAppBrowserClient for given dynamic content and shared resources keyed by name.
 */
package com.prirerex.Android.webview;

import com.prirerex.Android.model.DynamicContent;
import com.prirerex.Android.model.SharedResource;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Creator of WebViewClients.
 */
@Singleton
public class WebViewClientFactory
{
    //
    // Public Constructors
    //

    @Inject
    public WebViewClientFactory()
    {
    }

    //
    // Public Methods
    //

    public InAppBrowserClient createInAppBrowserClient(DynamicContent dynamicContent,
                                                       Map<String, SharedResource> sharedResourceNameMap)
    {
        // Each call returns a new client, so callers never share a client even though they share
        // the factory.
        return new InAppBrowserClient(dynamicContent, sharedResourceNameMap);
    }
}
