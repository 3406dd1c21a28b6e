/*
 * Dagger static-injection helper for DpsActivity. attach resolves the SignalFactory binding
 * through the linker, and inject then writes an instance into the class's static field, so inject
 * must follow attach.
 */
package com.prirerex.Android.utils;

import com.prirerex.Android.signal.SignalFactory;

import dagger.internal.Binding;
import dagger.internal.Linker;
import dagger.internal.StaticInjection;

/**
 * Binding for static injections.
 */
public final class DpsActivity$$StaticInjection extends StaticInjection {
  private Binding<SignalFactory> _signalFactory;

  public DpsActivity$$StaticInjection() {
  }

  @Override
  public void attach(Linker linker) {
    _signalFactory = (Binding<SignalFactory>)linker.requestBinding("com.prirerex.Android.signal.SignalFactory", com.prirerex.Android.utils.DpsActivity.class, getClass().getClassLoader());
  }

  @Override
  public void inject() {
    // This must run before any DpsActivity is constructed, because an instance field initialiser
    // reads this static field.
    com.prirerex.Android.utils.DpsActivity._signalFactory = _signalFactory.get();
  }
}
