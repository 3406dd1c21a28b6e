/*
 * Dagger binding that only injects the tracker field into an OverlayTracker created elsewhere. It
 * has no get method, so Dagger cannot construct OverlayTracker through it.
 */
package com.prirerex.Android.analytics;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * Binding which supports member injection.
 */
public final class OverlayTracker$$InjectAdapter extends Binding<OverlayTracker>
        implements MembersInjector<OverlayTracker> {

    private Binding<AnalyticsTracker> _tracker;

    public OverlayTracker$$InjectAdapter() {
        // A null provide key and a false singleton flag make this a members-only binding. Each
        // injectMembers call sets the field on the object it is given.
        super(null, "members/com.prirerex.Android.analytics." +
                "OverlayTracker", false, OverlayTracker.class);
    }

    @Override
    public void attach(Linker linker){
        _tracker = (Binding<AnalyticsTracker>) linker.requestBinding("com.prirerex.Android.analytics.AnalyticsTracker", OverlayTracker.class,
                getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings){
        injectMembersBindings.add(_tracker);
    }

    @Override
    public void injectMembers(OverlayTracker object){
        object._tracker = _tracker.get();
    }
}
