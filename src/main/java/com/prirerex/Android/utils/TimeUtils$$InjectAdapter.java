/*
 * Dagger binding for TimeUtils; get makes a new instance on each call, and the true passed to the
 * superclass marks the binding singleton-scoped.
 */
package com.prirerex.Android.utils;

import dagger.internal.Binding;

import javax.inject.Provider;

/**
 * A {@code Binder} of with no-arg constructor.
 */
public final class TimeUtils$$InjectAdapter extends Binding<TimeUtils> implements Provider<TimeUtils> {
  
  public TimeUtils$$InjectAdapter() {
    super("com.prirerex.Android.utils.TimeUtils", "members/com.prirerex.Android.utils.TimeUtils", true, TimeUtils.class);
  }
  
  @Override public TimeUtils get() {
    TimeUtils result = new TimeUtils();
    return result;
  }

}
