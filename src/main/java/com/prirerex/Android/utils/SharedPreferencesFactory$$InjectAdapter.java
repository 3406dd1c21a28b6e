/*
 * Supplies SharedPreferencesFactory to the Dagger graph by calling its no-argument constructor; it
 * has no dependencies to attach.
 */
package com.prirerex.Android.utils;

import dagger.internal.Binding;

import javax.inject.Provider;

/**
 * A {@code javax.inject.Provider}-based implementation of {@code com.prirerex.Android.utils.SharedPreferencesFactory}.
 */
public final class SharedPreferencesFactory$$InjectAdapter extends Binding<SharedPreferencesFactory>
    implements Provider<SharedPreferencesFactory> {

  public SharedPreferencesFactory$$InjectAdapter() {
    // The true argument makes the binding singleton-scoped, so one factory is shared by everything
    // injected with it.
    super("com.prirerex.Android.utils.SharedPreferencesFactory", "members/com.prirerex.Android.utils.SharedPreferencesFactory", true, SharedPreferencesFactory.class);
  }



  @Override
  public SharedPreferencesFactory get() {
    SharedPreferencesFactory result = new SharedPreferencesFactory();
    return result;
  }

}
