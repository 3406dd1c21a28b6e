/*
 * Supplies ScrollerFactory to Dagger under its class-name key; get() builds a new factory on each
 * call, with no dependencies to inject.
 */
package com.prirerex.Android.utils.factories;

import dagger.internal.Binding;

import javax.inject.Provider;

/**
 * A binding representing {@link com.prirerex.Android.utils.factories.ScrollerFactory}.
 */
public final class ScrollerFactory$$InjectAdapter extends Binding<ScrollerFactory> implements Provider<ScrollerFactory> {
  public ScrollerFactory$$InjectAdapter() {
    super("com.prirerex.Android.utils.factories.ScrollerFactory", "members/com.prirerex.Android.utils.factories.ScrollerFactory", true, ScrollerFactory.class);
  }

  @Override
  public ScrollerFactory get() {
    ScrollerFactory result = new ScrollerFactory();
    return result;
  }
}
