/*
 * Supplies BindingsFactory instances to Dagger's object graph by calling its no-argument
 * constructor; no members are injected.
 */
package com.prirerex.Android.content.overlays.binding;

import dagger.internal.Binding;

import javax.inject.Provider;

/**
 * Dagger binding that provides {@link BindingsFactory} instances.
 */
public final class BindingsFactory$$InjectAdapter extends Binding<BindingsFactory> implements Provider<BindingsFactory> {

    public BindingsFactory$$InjectAdapter() {
        // Passes the provider key, the members-injection key, a singleton flag of true matching
        // the class's @Singleton, and the class as the requiring object.
        super(
            "com.prirerex.Android.content.overlays.binding.BindingsFactory",
            "members/com.prirerex.Android.content.overlays.binding.BindingsFactory",
            true,
            BindingsFactory.class
        );
    }

    @Override
    public BindingsFactory get() {
        final BindingsFactory result = new BindingsFactory();
        return result;
    }

}
