/*
 * Injects the SignalFactory and ViewFactory fields of a CustomVideoControls for Dagger. attach
 * resolves both bindings through the Linker, getDependencies reports them as members-injection
 * dependencies, and injectMembers copies their instances into the target's fields, so attach must
 * run before injectMembers.
 */
package com.prirerex.Android.content.overlays;

import com.prirerex.Android.signal.SignalFactory;
import com.prirerex.Android.utils.factories.ViewFactory;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class CustomVideoControls$$InjectAdapter extends Binding<CustomVideoControls>
        implements MembersInjector<CustomVideoControls> {
    private Binding<SignalFactory> _signalFactory;

    private Binding<ViewFactory> _viewFactory;

    public CustomVideoControls$$InjectAdapter() {
        // The null provide key with a "members/" key makes this a members-only, non-singleton
        // binding.
        super(null, "members/com.prirerex.Android.content.overlays.CustomVideoControls", false, CustomVideoControls.class);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void attach(Linker linker) {
        // Bindings are requested by fully qualified type name, with CustomVideoControls as the
        // requiring class.
        _signalFactory = (Binding<SignalFactory>) linker.requestBinding("com.prirerex.Android.signal.SignalFactory", CustomVideoControls.class, getClass().getClassLoader());
        _viewFactory = (Binding<ViewFactory>) linker.requestBinding("com.prirerex.Android.utils.factories.ViewFactory", CustomVideoControls.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(_signalFactory);
        injectMembersBindings.add(_viewFactory);
    }

    @Override
    public void injectMembers(CustomVideoControls object) {
        // get() runs on every call, so each target receives whatever its binding currently
        // supplies.
        object._signalFactory = _signalFactory.get();
        object._viewFactory = _viewFactory.get();
    }
}
