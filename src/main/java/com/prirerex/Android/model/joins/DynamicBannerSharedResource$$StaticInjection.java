/*
 * Sets DynamicBannerSharedResource's static PersistenceManager from the Linker's binding. getDao()
 * needs this value to create the DAO. attach() must precede inject().
 */
package com.prirerex.Android.model.joins;

import com.prirerex.Android.persistence.PersistenceManager;

import dagger.internal.Binding;
import dagger.internal.Linker;
import dagger.internal.StaticInjection;

/**
 * Static injection for com.prirerex.Android.model.joins.DynamicBannerSharedResource
 */
public final class DynamicBannerSharedResource$$StaticInjection extends StaticInjection {
    private Binding<PersistenceManager> _persistenceManager;

    public DynamicBannerSharedResource$$StaticInjection() {
    }

    @Override
    public void attach(Linker linker) {
        _persistenceManager = (Binding<PersistenceManager>) linker.requestBinding("com.prirerex.Android.persistence.PersistenceManager", DynamicBannerSharedResource.class, getClass().getClassLoader());
    }

    @Override
    public void inject() {
        // Assigning before any getDao() call avoids a null dereference there.
        DynamicBannerSharedResource._persistenceManager = _persistenceManager.get();
    }
}
