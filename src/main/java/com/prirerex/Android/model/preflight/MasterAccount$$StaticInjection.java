/*
 * Fills MasterAccount's static _persistenceManager field. attach links the PersistenceManager
 * binding, and inject later stores its instance in the static field, where MasterAccount.getDao
 * reads it to create the shared DAO.
 */
package com.prirerex.Android.model.preflight;

import com.prirerex.Android.persistence.PersistenceManager;

import dagger.internal.Binding;
import dagger.internal.Linker;
import dagger.internal.StaticInjection;

public final class MasterAccount$$StaticInjection extends StaticInjection {
  private Binding<PersistenceManager> _persistenceManager;

  @Override
  public void attach(Linker linker) {
    _persistenceManager = (Binding<PersistenceManager>) linker.requestBinding("com.prirerex.Android.persistence.PersistenceManager", com.prirerex.Android.model.preflight.MasterAccount.class, getClass().getClassLoader());
  }

  @Override
  public void inject() {
    com.prirerex.Android.model.preflight.MasterAccount._persistenceManager = _persistenceManager.get();
  }
}
