/*
 * Provides FontUtils to a Dagger 1 object graph as a singleton, built with the no-argument
 * constructor and with no dependencies to inject.
 */
package com.prirerex.Android.utils;

import dagger.internal.Binding;

import javax.inject.Provider;

public final class FontUtils$$InjectAdapter extends Binding<FontUtils> implements Provider<FontUtils> {

  public FontUtils$$InjectAdapter() {
    super("com.prirerex.Android.utils.FontUtils", "members/com.prirerex.Android.utils.FontUtils", true, FontUtils.class);
  }

  @Override
  public FontUtils get() {
    FontUtils result = new FontUtils();
    return result;
  }

}
