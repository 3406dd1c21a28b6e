/*
 * Supplies BackgroundExecutor instances to Dagger: the constructor registers the binding keys, and
 * get() builds an executor with the no-argument constructor.
 */
package com.prirerex.Android.utils.concurrent;

import dagger.internal.Binding;

import javax.inject.Provider;

/**
 * A binding representing {@link com.prirerex.Android.utils.concurrent.BackgroundExecutor}.
 */
public final class BackgroundExecutor$$InjectAdapter extends Binding<BackgroundExecutor> implements Provider<BackgroundExecutor> {
  public BackgroundExecutor$$InjectAdapter() {
    super("com.prirerex.Android.utils.concurrent.BackgroundExecutor", "members/com.prirerex.Android.utils.concurrent.BackgroundExecutor", true, BackgroundExecutor.class);
  }

  @Override
  public BackgroundExecutor get() {
    // Each call to get() builds a new instance, since the class needs no dependencies.
    BackgroundExecutor result = new BackgroundExecutor();
    return result;
  }
}
