/*
 * Fills the static PdfUtils._preferencesService field from the Dagger graph. attach must run first
 * to look up the PreferencesService binding, and inject then stores the value that binding
 * provides.
 */
package com.prirerex.Android.utils;

import dagger.internal.Binding;
import dagger.internal.Linker;
import dagger.internal.StaticInjection;

/**
 * A {@code dagger.internal.StaticInjection}-based implementation of {@code com.prirerex.Android.utils.PdfUtils}.
 */
public final class PdfUtils$$StaticInjection extends StaticInjection {
  private Binding<PreferencesService> _preferencesService;

  @Override
  public void attach(Linker linker) {
    _preferencesService = (Binding<PreferencesService>) linker.requestBinding("com.prirerex.Android.utils.PreferencesService", PdfUtils.class, getClass().getClassLoader());
  }

  @Override
  public void inject() {
    // Throws NullPointerException if attach has not run, since the binding field is still null.
    PdfUtils._preferencesService = _preferencesService.get();
  }
}
