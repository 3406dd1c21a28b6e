/*
 * Fills PreflightPublication's static _signalFactory field. attach links the SignalFactory binding
 * and inject stores its instance, which each publication's init then uses to create its logo
 * signal.
 */
package com.prirerex.Android.model.preflight;

import com.prirerex.Android.signal.SignalFactory;

import dagger.internal.Binding;
import dagger.internal.Linker;
import dagger.internal.StaticInjection;

public final class PreflightPublication$$StaticInjection extends StaticInjection {
  private Binding<SignalFactory> _signalFactory;

  @Override
  public void attach(Linker linker) {
    _signalFactory = (Binding<SignalFactory>) linker.requestBinding("com.prirerex.Android.signal.SignalFactory", com.prirerex.Android.model.preflight.PreflightPublication.class, getClass().getClassLoader());
  }

  @Override
  public void inject() {
    com.prirerex.Android.model.preflight.PreflightPublication._signalFactory = _signalFactory.get();
  }
}
