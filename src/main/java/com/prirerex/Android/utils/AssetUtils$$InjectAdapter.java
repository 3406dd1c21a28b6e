package com.prirerex.Android.utils;

import android.content.Context;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for {@link AssetUtils}.
 */
public final class AssetUtils$$InjectAdapter extends Binding<AssetUtils>
        implements Provider<AssetUtils> {
    private Binding<android.content.Context> context;

    public AssetUtils$$InjectAdapter() {
        super("com.prirerex.Android.utils.AssetUtils", "members/com.prirerex.Android.utils.AssetUtils", true, com.prirerex.Android.utils.AssetUtils.class);
    }

    /**
     * Used internally to link bindings/providers together at run time
     * according to their dependency graph.
     */
    @Override
    @SuppressWarnings("unchecked")
    public void attach(Linker linker) {
        // Requested by key at link time. get() cannot build an instance until this has run.
        context = (Binding<android.content.Context>) linker.requestBinding("android.content.Context", com.prirerex.Android.utils.AssetUtils.class, getClass().getClassLoader());
    }

    /**
     * Used internally to gather dependencies at run time.
     */
    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // Listed as a get dependency because the Context is a constructor argument. With no
        // injected fields, no members binding is needed.
        getBindings.add(context);
    }

    /**
     * Returns the fully provisioned instance satisfying the contract for
     * {@link Provider#get()}.
     */
    @Override
    public com.prirerex.Android.utils.AssetUtils get() {
        // Builds a new instance on every call. Reuse across the graph comes from the singleton
        // flag passed to the base constructor.
        com.prirerex.Android.utils.AssetUtils result = new com.prirerex.Android.utils.AssetUtils(context.get());
        return result;
    }
}
