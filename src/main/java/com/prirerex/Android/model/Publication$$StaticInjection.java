/*
 * Fills Publication's static PersistenceManager from the object graph: attach looks up the binding
 * while the graph is linked, and inject later reads that binding and stores its value. attach must
 * run first, since inject uses the field attach sets.
 */
package com.prirerex.Android.model;

import com.prirerex.Android.persistence.PersistenceManager;

import dagger.internal.Binding;
import dagger.internal.Linker;
import dagger.internal.StaticInjection;

/**
 * Installs the static injections of {@code com.prirerex.Android.model.Publication}.
 */
public final class Publication$$StaticInjection extends StaticInjection {
  private Binding<PersistenceManager> _persistenceManager;

  @Override public void attach(Linker linker) {
    _persistenceManager = (Binding<PersistenceManager>) linker.requestBinding("com.prirerex.Android.persistence.PersistenceManager", Publication.class, getClass().getClassLoader());
  }

  @Override public void inject() {
    Publication._persistenceManager = _persistenceManager.get();
  }
}
