/*
 * Sets the static SignalFactory of CollectionChunks from Dagger: attach resolves the binding and
 * inject assigns it. inject must run before any CollectionChunks is constructed, because that
 * class's field initializers call the factory.
 */
package com.prirerex.Android.model;

import com.prirerex.Android.signal.SignalFactory;

import dagger.internal.Binding;
import dagger.internal.Linker;
import dagger.internal.StaticInjection;

/**
 * Injects static fields marked with @Inject.
 */
public final class CollectionChunks$$StaticInjection extends StaticInjection {
  private Binding<SignalFactory> _signalFactory;

  @Override public void attach(Linker linker) {
    _signalFactory = (Binding<SignalFactory>) linker.requestBinding("com.prirerex.Android.signal.SignalFactory", CollectionChunks.class, getClass().getClassLoader());
  }

  @Override public void inject() {
    CollectionChunks._signalFactory = _signalFactory.get();
  }
}
