/*
 * Sets CardTemplate's static _persistenceManager: attach looks up the PersistenceManager binding,
 * then inject copies its value into the static field, which CardTemplate.getDao needs before it
 * first creates the DAO.
 */
package com.prirerex.Android.model;

import com.prirerex.Android.persistence.PersistenceManager;

import dagger.internal.Binding;
import dagger.internal.Linker;
import dagger.internal.StaticInjection;

/**
 * Injects CardTemplate's static PersistenceManager.
 *
 */
public final class CardTemplate$$StaticInjection extends StaticInjection {
    private Binding<PersistenceManager> _persistenceManager;
    
    @Override
    public void attach(Linker linker) {
        _persistenceManager = (Binding<com.prirerex.Android.persistence.PersistenceManager>) linker.requestBinding("com.prirerex.Android.persistence.PersistenceManager", CardTemplate.class, getClass().getClassLoader());
    }
    
    @Override
    public void inject() {
        CardTemplate._persistenceManager = _persistenceManager.get();
    }
}
