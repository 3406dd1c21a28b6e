/*
 * Dagger static injection that sets Layout's static PersistenceManager. inject must run after
 * attach and before Layout.getDao first runs, because getDao builds its DAO from that field.
 */
package com.prirerex.Android.model;

import com.prirerex.Android.persistence.PersistenceManager;

import dagger.internal.Binding;
import dagger.internal.Linker;
import dagger.internal.StaticInjection;

/**
 * A binding for {@code com.prirerex.Android.model.Layout-static_injections}.
 */
public final class Layout$$StaticInjection extends StaticInjection {
  private Binding<PersistenceManager> _persistenceManager;

  @Override
  public void attach(Linker linker) {
    _persistenceManager = (Binding<PersistenceManager>) linker.requestBinding("com.prirerex.Android.persistence.PersistenceManager", Layout.class, getClass().getClassLoader());
  }

  @Override
  public void inject() {
    Layout._persistenceManager = _persistenceManager.get();
  }

}
