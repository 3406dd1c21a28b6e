/*
 * Fills the static PersistenceManager field of Entitlement for Dagger. attach requests the
 * PersistenceManager binding, and inject then writes its instance into the field that
 * Entitlement.getDao needs before it can create its DAO.
 */
package com.prirerex.Android.entitlement;

import com.prirerex.Android.persistence.PersistenceManager;

import dagger.internal.Binding;
import dagger.internal.Linker;
import dagger.internal.StaticInjection;

public final class Entitlement$$StaticInjection extends StaticInjection
{
  private Binding<PersistenceManager> _persistenceManager;

  @Override
  public void attach(Linker linker)
  {
     _persistenceManager = (Binding<PersistenceManager>) linker.requestBinding("com.prirerex.Android.persistence.PersistenceManager", Entitlement.class, getClass().getClassLoader());
  }

  @Override
  public void inject()
  {
     Entitlement._persistenceManager = _persistenceManager.get();
  }
}
