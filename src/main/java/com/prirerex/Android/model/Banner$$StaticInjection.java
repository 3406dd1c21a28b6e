/*
 * Fills Banner's static PersistenceManager field: the linker resolves the binding in attach, and
 * inject then writes the instance it yields.
 */
package com.prirerex.Android.model;

import com.prirerex.Android.persistence.PersistenceManager;

import dagger.internal.Binding;
import dagger.internal.Linker;
import dagger.internal.StaticInjection;

/**
 * A {@code StaticInjection} of the {@link com.prirerex.Android.model.Banner} class.
 */
public final class Banner$$StaticInjection extends StaticInjection {
  private Binding<PersistenceManager> _persistenceManager;

  @Override
  public void attach(Linker linker) {
    _persistenceManager = (Binding<PersistenceManager>) linker.requestBinding("com.prirerex.Android.persistence.PersistenceManager", Banner.class, getClass().getClassLoader());
  }

  @Override
  public void inject() {
      // Depends on attach having set the binding; being static, the assigned field serves every
      // Banner instance.
      Banner._persistenceManager = _persistenceManager.get();
  }

}
