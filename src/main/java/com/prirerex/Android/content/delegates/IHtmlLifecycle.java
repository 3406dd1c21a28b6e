/*
 * Callback for when the web content's page has finished loading.
 */
package com.prirerex.Android.content.delegates;

public interface IHtmlLifecycle {
    public void onPageFinished();
}
