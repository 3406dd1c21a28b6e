package com.prirerex.Android.signal.collection;

import com.prirerex.Android.signal.SignalFactory;

import dagger.internal.Binding;
import dagger.internal.Linker;
import dagger.internal.StaticInjection;

/**
 * A {@code StaticInjection} implementation which satisfies
 * Dagger's infrastructure requirements including:
 * <ul>
 * <li>Static (parameterless) injection of the SignalingHashMap
 * </ul>
 */
public final class SignalingHashMap$$StaticInjection extends StaticInjection {

  private Binding<SignalFactory> _signalFactory;

  @Override
  public void attach(Linker linker) {
    // Requests the SignalFactory binding by class name, on behalf of SignalingHashMap.
    _signalFactory = (Binding<SignalFactory>) linker.requestBinding("com.prirerex.Android.signal.SignalFactory", com.prirerex.Android.signal.collection.SignalingHashMap.class, getClass().getClassLoader());
  }

  @Override
  public void inject() {
    // Fills the static field every constructor reads, so this must run before any map is created.
    com.prirerex.Android.signal.collection.SignalingHashMap._signalFactory = _signalFactory.get();
  }
}
