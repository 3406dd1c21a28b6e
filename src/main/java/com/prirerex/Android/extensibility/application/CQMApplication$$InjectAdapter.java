/*
 * Dependency-injection binding for CQMApplication. attach resolves a PushService binding and a
 * members-only binding for CQMCordovaPlugin, getDependencies reports both, and get or
 * injectMembers use them to fill a plugin's fields. attach must run before get or injectMembers,
 * since both dereference the bindings it sets.
 */
package com.prirerex.Android.extensibility.application;

import com.prirerex.Android.extensibility.CQMCordovaPlugin;
import com.prirerex.Android.push.PushService;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * <p>
 * Dagger injection binding for class @see CQMApplication.
 * The generated class by Dagger.
 *
 * @see CQMApplication
 */
public final class CQMApplication$$InjectAdapter extends Binding<CQMApplication> implements MembersInjector<CQMApplication>, Provider<CQMApplication> {

    private Binding<PushService> _pushService;
    private Binding<CQMCordovaPlugin> supertype;

    public CQMApplication$$InjectAdapter() {
        super("com.prirerex.Android.extensibility.application.CQMApplication", "members/com.prirerex.Android.extensibility.application.CQMApplication", false, CQMApplication.class);
    }

    @Override
    public void attach(Linker linker) {
        _pushService = (Binding<PushService>)linker.requestBinding("com.prirerex.Android.push.PushService", CQMApplication.class, getClass().getClassLoader());
        // The members/ key asks only for field injection of the superclass, not for a way to
        // construct it.
        supertype = (Binding<CQMCordovaPlugin>)linker.requestBinding("members/com.prirerex.Android.extensibility.CQMCordovaPlugin", CQMApplication.class, getClass().getClassLoader(), false, true);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // Both go into the members set and none into getBindings, because get() uses the
        // no-argument constructor.
        injectMembersBindings.add(_pushService);
        injectMembersBindings.add(supertype);
    }

    @Override
    public CQMApplication get() {
        CQMApplication result = new CQMApplication();
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(CQMApplication object) {
        // The subclass field is set first, then the superclass's injected fields.
        object._pushService = _pushService.get();
        supertype.injectMembers(object);
    }
}
