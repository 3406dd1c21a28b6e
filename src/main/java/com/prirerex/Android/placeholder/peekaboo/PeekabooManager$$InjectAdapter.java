/*
 * Dagger binding that builds PeekabooManager through its constructor. The linker first calls
 * attach, which looks up the Context and PreferencesService bindings by key. getDependencies then
 * reports both as dependencies of get, and get builds a manager from their current values. attach
 * must run before get, or the two binding fields are still null.
 */
package com.prirerex.Android.placeholder.peekaboo;

import android.content.Context;

import com.prirerex.Android.utils.PreferencesService;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A <code>{@link dagger.internal.Binding}</code> implementation to handle
 * dependency injection for the required resources of the
 * <code>{@link com.prirerex.Android.placeholder.peekaboo.PeekabooManager}</code> implementation.
 */
public final class PeekabooManager$$InjectAdapter extends Binding<PeekabooManager> implements Provider<PeekabooManager> {

    private Binding<Context> context;
    private Binding<PreferencesService> preferencesService;

    public PeekabooManager$$InjectAdapter() {
        // These are the provide key and the members-injection key for the manager, and true marks
        // the binding as a singleton.
        super("com.prirerex.Android.placeholder.peekaboo.PeekabooManager",
              "members/com.prirerex.Android.placeholder.peekaboo.PeekabooManager",
              true, PeekabooManager.class);
    }

    @Override
    public void attach(Linker linker) {
        context = (Binding<Context>)linker.requestBinding("android.content.Context",
                                                         PeekabooManager.class,
                                                         getClass().getClassLoader());
        preferencesService = (Binding<PreferencesService>)linker.requestBinding("com.prirerex.Android.utils.PreferencesService",
                                                                               PeekabooManager.class,
                                                                               getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // injectMembersBindings stays empty, because the manager receives everything through its
        // constructor and has no injected fields.
        getBindings.add(context);
        getBindings.add(preferencesService);
    }

    @Override
    public PeekabooManager get() {
        PeekabooManager result = new PeekabooManager(context.get(), preferencesService.get());
        return result;
    }
}
