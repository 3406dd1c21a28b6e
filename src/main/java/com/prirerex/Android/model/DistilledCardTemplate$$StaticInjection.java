/*
 * Dagger static injection that fills DistilledCardTemplate's static signal factory. attach must
 * resolve the binding before inject copies its value into the static field.
 */
package com.prirerex.Android.model;

import com.prirerex.Android.signal.SignalFactory;

import dagger.internal.Binding;
import dagger.internal.Linker;
import dagger.internal.StaticInjection;

/**
 * Static injection for DistilledCardTemplate's static members.
 */
public final class DistilledCardTemplate$$StaticInjection extends StaticInjection {
	private Binding<SignalFactory> _signalFactory;

    @Override
    public void attach(Linker linker) {
        _signalFactory = (Binding<SignalFactory>) linker.requestBinding("com.prirerex.Android.signal.SignalFactory", DistilledCardTemplate.class, getClass().getClassLoader());
    }

    @Override
    public void inject() {
        // Must run before any DistilledCardTemplate is constructed, because its field initializer
        // calls this factory.
        DistilledCardTemplate._signalFactory = _signalFactory.get();
    }
}
