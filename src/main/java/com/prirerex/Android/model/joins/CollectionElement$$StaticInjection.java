/*
 * Fills CollectionElement's static PersistenceManager, which CollectionElement.getDao() uses to
 * create its DAO on the first call. attach() must run before inject(), and inject() before any
 * getDao() call, or getDao() dereferences null.
 */
package com.prirerex.Android.model.joins;

import com.prirerex.Android.persistence.PersistenceManager;

import dagger.internal.Binding;
import dagger.internal.Linker;
import dagger.internal.StaticInjection;

public final class CollectionElement$$StaticInjection extends StaticInjection {
  private Binding<PersistenceManager> _persistenceManager;

  public CollectionElement$$StaticInjection() {
  }

  @Override
  public void attach(Linker linker) {
    _persistenceManager = (Binding<PersistenceManager>) linker.requestBinding("com.prirerex.Android.persistence.PersistenceManager", CollectionElement.class, getClass().getClassLoader());
  }

  @Override
  public void inject() {
    CollectionElement._persistenceManager = _persistenceManager.get();
  }
}
