/*
 * Fills the static injected fields of UriUtils: attach() asks the Linker for the
 * ExternalIntentHandler and SharedResourceUtils bindings, then inject() copies their values into
 * the static fields.
 */
package com.prirerex.Android.utils;

import dagger.internal.Binding;
import dagger.internal.Linker;
import dagger.internal.StaticInjection;

public final class UriUtils$$StaticInjection extends StaticInjection {
  private Binding<ExternalIntentHandler> _externalIntentHandler;
  private Binding<SharedResourceUtils> _sharedResourceUtils;

  @Override
  public void attach(Linker linker) {
    _externalIntentHandler = (Binding<ExternalIntentHandler>) linker.requestBinding("com.prirerex.Android.utils.ExternalIntentHandler", UriUtils.class, getClass().getClassLoader());
    _sharedResourceUtils = (Binding<SharedResourceUtils>) linker.requestBinding("com.prirerex.Android.utils.SharedResourceUtils", UriUtils.class, getClass().getClassLoader());
  }

  @Override
  public void inject() {
    // attach() must have run first; otherwise these binding fields are still null and this throws
    // NullPointerException.
    UriUtils._externalIntentHandler = _externalIntentHandler.get();
    UriUtils._sharedResourceUtils = _sharedResourceUtils.get();
  }
}
