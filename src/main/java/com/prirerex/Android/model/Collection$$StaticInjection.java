/*
 * Fills Collection's static PersistenceManager field: attach requests the binding and inject
 * stores its value, which Collection.getDao needs before its first call.
 */
package com.prirerex.Android.model;

import com.prirerex.Android.persistence.PersistenceManager;

import dagger.internal.Binding;
import dagger.internal.Linker;
import dagger.internal.StaticInjection;

public final class Collection$$StaticInjection extends StaticInjection
{
  private Binding<PersistenceManager> _persistenceManager;

  public void attach(Linker linker)
  {
    this._persistenceManager = ((Binding<PersistenceManager>)linker.requestBinding("com.prirerex.Android.persistence.PersistenceManager", Collection.class, getClass().getClassLoader()));
  }

  public void inject()
  {
    Collection._persistenceManager = this._persistenceManager.get();
  }
}
