package com.prirerex.Android.webview;

import dagger.internal.Binding;

import javax.inject.Provider;

/**
 * A graph adapter for {@link WebViewClientFactory}.
 */
public final class WebViewClientFactory$$InjectAdapter extends Binding<WebViewClientFactory> implements Provider<WebViewClientFactory> {
  public WebViewClientFactory$$InjectAdapter() {
    // Both keys are given and the true flag makes the graph hold one instance, to match
    // @Singleton.
    super("com.prirerex.Android.webview.WebViewClientFactory", "members/com.prirerex.Android.webview.WebViewClientFactory", true, WebViewClientFactory.class);
  }

  /**
   * {@inheritDoc}
   *
   * <p>This method constructs an instance of {@link WebViewClientFactory} for the graph.
   */
  @Override
  public WebViewClientFactory get() {
    // The constructor takes no arguments and there are no injected fields, so no bindings are
    // linked.
    WebViewClientFactory result = new WebViewClientFactory();
    return result;
  }
}
