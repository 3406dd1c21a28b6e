/*
 * Dagger binding for ViewUtils that constructs it with the no-argument constructor; the true flag
 * marks it singleton, matching the @Singleton annotation on the class.
 */
package com.prirerex.Android.utils;

import dagger.internal.Binding;

import javax.inject.Provider;

public final class ViewUtils$$InjectAdapter extends Binding<ViewUtils> implements Provider<ViewUtils> {
  public ViewUtils$$InjectAdapter() {
    super("com.prirerex.Android.utils.ViewUtils", "members/com.prirerex.Android.utils.ViewUtils", true, ViewUtils.class);
  }

  @Override
  public ViewUtils get() {
    ViewUtils result = new ViewUtils();
    return result;
  }
}
