package com.prirerex.Android.signal.collection;

import com.prirerex.Android.signal.SignalFactory;

import dagger.internal.Binding;
import dagger.internal.Linker;
import dagger.internal.StaticInjection;

/**
 * A {@code StaticInjection} implementation which satisfies
 * Dagger's infrastructure requirements including:
 * <ul>
 * <li>Static (parameterless) injection of the SignalingArrayList
 * </ul>
 */
public final class SignalingArrayList$$StaticInjection extends StaticInjection {

  private Binding<SignalFactory> _signalFactory;

  @Override
  public void attach(Linker linker) {
    // Requests the SignalFactory binding by class name, on behalf of SignalingArrayList.
    _signalFactory = (Binding<SignalFactory>) linker.requestBinding("com.prirerex.Android.signal.SignalFactory", com.prirerex.Android.signal.collection.SignalingArrayList.class, getClass().getClassLoader());
  }

  @Override
  public void inject() {
    // Fills the static field every constructor reads, so this must run before any list is created.
    com.prirerex.Android.signal.collection.SignalingArrayList._signalFactory = _signalFactory.get();
  }
}
