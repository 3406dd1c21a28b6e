/*
 * Sets ArticleSharedResource's static persistence manager: attach looks up the PersistenceManager
 * binding, and inject must follow it, storing that binding's instance in the static field before
 * getDao is used.
 */
package com.prirerex.Android.model.joins;

import com.prirerex.Android.persistence.PersistenceManager;

import dagger.internal.Binding;
import dagger.internal.Linker;
import dagger.internal.StaticInjection;

public final class ArticleSharedResource$$StaticInjection extends StaticInjection {
  private Binding<PersistenceManager> _persistenceManager;

  @Override public void attach(Linker linker) {
    _persistenceManager = (Binding<PersistenceManager>) linker.requestBinding("com.prirerex.Android.persistence.PersistenceManager", ArticleSharedResource.class, getClass().getClassLoader());
  }

  @Override public void inject() {
    ArticleSharedResource._persistenceManager = _persistenceManager.get();
  }
}
