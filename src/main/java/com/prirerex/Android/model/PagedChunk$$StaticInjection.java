/*
 * Fills PagedChunk's two static fields from the object graph: attach looks up the bindings and
 * inject assigns them. inject must run before any PagedChunk is constructed, because building a
 * chunk reads the static SignalFactory to create its elements-added signal.
 */
package com.prirerex.Android.model;

import com.prirerex.Android.persistence.PersistenceManager;
import com.prirerex.Android.signal.SignalFactory;

import dagger.internal.Binding;
import dagger.internal.Linker;
import dagger.internal.StaticInjection;

public final class PagedChunk$$StaticInjection extends StaticInjection {
  private Binding<SignalFactory> _signalFactory;
  private Binding<PersistenceManager> _persistenceManager;

  @Override public void attach(Linker linker) {
    _signalFactory = (Binding<SignalFactory>) linker.requestBinding("com.prirerex.Android.signal.SignalFactory", PagedChunk.class, getClass().getClassLoader());
    _persistenceManager = (Binding<PersistenceManager>) linker.requestBinding("com.prirerex.Android.persistence.PersistenceManager", PagedChunk.class, getClass().getClassLoader());
  }

  @Override public void inject() {
    PagedChunk._signalFactory = _signalFactory.get();
    PagedChunk._persistenceManager = _persistenceManager.get();
  }
}
