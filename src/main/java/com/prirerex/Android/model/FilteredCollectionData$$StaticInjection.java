package com.prirerex.Android.model;

import com.prirerex.Android.persistence.PersistenceManager;

import dagger.internal.Binding;
import dagger.internal.Linker;
import dagger.internal.StaticInjection;

/**
 * A {@code dagger.internal.StaticInjection} implementation which uses Dagger to inject
 * static fields of FilteredCollectionData. A collection of bindings like this one comprise
 * a {@link dagger.ObjectGraph} which collaborate to exercise dependency injection on a class
 * hierarchy.
 *
 * Note that complementary types are generated for injectable classes and modules.
 * These complementary types are typically not referenced except by dagger generated code.
 */
public final class FilteredCollectionData$$StaticInjection extends StaticInjection {
    /**
     * Holds the binding for the static _persistenceManager field.
     */
    private Binding<PersistenceManager> _persistenceManager;

    @Override public void attach(Linker linker) {
        _persistenceManager = (Binding<PersistenceManager>) linker.requestBinding("com.prirerex.Android.persistence.PersistenceManager", FilteredCollectionData.class, getClass().getClassLoader());
    }

    @Override public void inject() {
      // Sets the static field that getDao uses. This must run before the first getDao call, or
      // createDao is invoked on null.
      FilteredCollectionData._persistenceManager = _persistenceManager.get();
    }
}
