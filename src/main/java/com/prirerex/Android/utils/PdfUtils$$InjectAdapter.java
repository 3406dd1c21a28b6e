/*
 * Supplies PdfUtils instances to the Dagger graph by calling the no-argument constructor; with no
 * dependencies, it overrides neither attach nor getDependencies.
 */
package com.prirerex.Android.utils;

import dagger.internal.Binding;

import javax.inject.Provider;

/**
 * A {@code javax.inject.Provider}-based implementation of {@code com.prirerex.Android.utils.PdfUtils}.
 */
public final class PdfUtils$$InjectAdapter extends Binding<PdfUtils>
    implements Provider<PdfUtils> {

  public PdfUtils$$InjectAdapter() {
    // The false argument leaves the binding unscoped, so each get builds a new PdfUtils.
    super("com.prirerex.Android.utils.PdfUtils", "members/com.prirerex.Android.utils.PdfUtils", false, PdfUtils.class);
  }



  @Override public PdfUtils get() {
    PdfUtils result = new PdfUtils();
    return result;
  }

}
