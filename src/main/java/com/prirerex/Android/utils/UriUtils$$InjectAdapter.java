/*
 * Dagger binding that supplies UriUtils: get() calls the no-argument constructor, and the false
 * flag leaves it unscoped, so each request yields a new instance.
 */
package com.prirerex.Android.utils;

import dagger.internal.Binding;

import javax.inject.Provider;

public final class UriUtils$$InjectAdapter extends Binding<UriUtils> implements Provider<UriUtils> {
  public UriUtils$$InjectAdapter() {
    super("com.prirerex.Android.utils.UriUtils", "members/com.prirerex.Android.utils.UriUtils", false, UriUtils.class);
  }

  @Override
  public UriUtils get() {
    UriUtils result = new UriUtils();
    return result;
  }
}
