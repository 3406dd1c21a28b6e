/*
 * Supplies ThreadUtils instances to Dagger; get() calls the empty constructor, since ThreadUtils
 * keeps its handler and runnable map in static fields shared by all instances.
 */
package com.prirerex.Android.utils.concurrent;

import dagger.internal.Binding;

import javax.inject.Provider;

/**
 * A binding representing {@link com.prirerex.Android.utils.concurrent.ThreadUtils}.
 */
public final class ThreadUtils$$InjectAdapter extends Binding<ThreadUtils> implements Provider<ThreadUtils> {
  public ThreadUtils$$InjectAdapter() {
    super("com.prirerex.Android.utils.concurrent.ThreadUtils", "members/com.prirerex.Android.utils.concurrent.ThreadUtils", true, ThreadUtils.class);
  }

  @Override
  public ThreadUtils get() {
    ThreadUtils result = new ThreadUtils();
    return result;
  }
}
