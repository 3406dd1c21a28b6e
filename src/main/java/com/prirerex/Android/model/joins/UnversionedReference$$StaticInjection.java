package com.prirerex.Android.model.joins;

import com.prirerex.Android.persistence.PersistenceManager;

import dagger.internal.Binding;
import dagger.internal.Linker;
import dagger.internal.StaticInjection;

/**
 * A binding for {@code class com.prirerex.Android.model.joins.UnversionedReference}
 */
public final class UnversionedReference$$StaticInjection extends StaticInjection {
  private Binding<PersistenceManager> _persistenceManager;

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  public void attach(Linker linker) {
    _persistenceManager = (Binding<PersistenceManager>)linker.requestBinding(
        "com.prirerex.Android.persistence.PersistenceManager", UnversionedReference.class,
        getClass().getClassLoader());
  }

  /**
   * Injects the static fields of UnversionedReference.
   */
  @Override
  public void inject() {
    // This must run before UnversionedReference.getDao is first called. Until then the static
    // field is null.
    UnversionedReference._persistenceManager = _persistenceManager.get();
  }
}
