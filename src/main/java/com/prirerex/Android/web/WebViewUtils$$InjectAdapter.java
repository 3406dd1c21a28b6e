/*
 * Dagger binding that supplies WebViewUtils as a singleton through its no-argument constructor; it
 * requests no dependencies and injects no members.
 */
package com.prirerex.Android.web;

import dagger.internal.Binding;

import javax.inject.Provider;

public final class WebViewUtils$$InjectAdapter extends Binding<WebViewUtils> implements Provider<WebViewUtils> {
  public WebViewUtils$$InjectAdapter() {
    super("com.prirerex.Android.web.WebViewUtils", "members/com.prirerex.Android.web.WebViewUtils", true, WebViewUtils.class);
  }

  @Override
  public WebViewUtils get() {
    WebViewUtils result = new WebViewUtils();
    return result;
  }
}
