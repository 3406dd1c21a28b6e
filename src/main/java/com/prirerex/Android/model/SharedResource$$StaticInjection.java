/*
 * Fills SharedResource's two static injected fields from the linker's bindings. attach must run
 * before inject, which calls get on each binding and assigns the result straight to the static
 * field. inject must finish before any SharedResource is constructed, because that class's field
 * initializer calls _signalFactory.createSignal().
 */
package com.prirerex.Android.model;

import com.prirerex.Android.persistence.PersistenceManager;
import com.prirerex.Android.signal.SignalFactory;

import dagger.internal.Binding;
import dagger.internal.Linker;
import dagger.internal.StaticInjection;

public final class SharedResource$$StaticInjection extends StaticInjection {
    private Binding<SignalFactory> _signalFactory;
    private Binding<PersistenceManager> _persistenceManager;

    @Override public void attach(Linker linker) {
        _signalFactory = (Binding<SignalFactory>) linker.requestBinding("com.prirerex.Android.signal.SignalFactory", com.prirerex.Android.model.SharedResource.class, getClass().getClassLoader());
        _persistenceManager = (Binding<PersistenceManager>) linker.requestBinding("com.prirerex.Android.persistence.PersistenceManager", com.prirerex.Android.model.SharedResource.class, getClass().getClassLoader());
    }

    @Override public void inject() {
        com.prirerex.Android.model.SharedResource._signalFactory = _signalFactory.get();
        com.prirerex.Android.model.SharedResource._persistenceManager = _persistenceManager.get();
    }
}
