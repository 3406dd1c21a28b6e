/*
 * Dependency-injection binding for CQMEntitlement. attach looks up bindings for the entitlement
 * service, purchasing service, background executor and database utils, plus a members-only binding
 * for CQMCordovaPlugin. injectMembers copies each service into the plugin's package-visible fields
 * and then injects the superclass's fields. attach must run before get or injectMembers, which
 * dereference these bindings.
 */
package com.prirerex.Android.extensibility.entitlement;

import com.prirerex.Android.entitlement.EntitlementService;
import com.prirerex.Android.extensibility.CQMCordovaPlugin;
import com.prirerex.Android.purchasing.PurchasingService;
import com.prirerex.Android.utils.DatabaseUtils;
import com.prirerex.Android.utils.concurrent.BackgroundExecutor;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * <p>
 * Dagger injection binding for class @see CQMEntitlement.
 * The generated class by Dagger.
 *
 * @see CQMEntitlement
 */
public final class CQMEntitlement$$InjectAdapter extends Binding<CQMEntitlement> implements MembersInjector<CQMEntitlement>, Provider<CQMEntitlement> {

    private Binding<EntitlementService> _entitlementService;
    private Binding<PurchasingService> _purchasingService;
    private Binding<BackgroundExecutor> _executor;
    private Binding<DatabaseUtils> _databaseUtils;
    private Binding<CQMCordovaPlugin> supertype;

    public CQMEntitlement$$InjectAdapter() {
        // The first key names the class for provision; the members/ key names its field injection.
        super("com.prirerex.Android.extensibility.entitlement.CQMEntitlement", "members/com.prirerex.Android.extensibility.entitlement.CQMEntitlement", false, CQMEntitlement.class);
    }

    @Override
    public void attach(Linker linker) {
        _entitlementService = (Binding<EntitlementService>)linker.requestBinding("com.prirerex.Android.entitlement.EntitlementService", CQMEntitlement.class, getClass().getClassLoader());
        _purchasingService = (Binding<PurchasingService>)linker.requestBinding("com.prirerex.Android.purchasing.PurchasingService", CQMEntitlement.class, getClass().getClassLoader());
        _executor = (Binding<BackgroundExecutor>)linker.requestBinding("com.prirerex.Android.utils.concurrent.BackgroundExecutor", CQMEntitlement.class, getClass().getClassLoader());
        _databaseUtils = (Binding<DatabaseUtils>)linker.requestBinding("com.prirerex.Android.utils.DatabaseUtils", CQMEntitlement.class, getClass().getClassLoader());
        // Through the members/ key only the superclass's fields are injected; the plugin is never
        // constructed through this binding.
        supertype = (Binding<CQMCordovaPlugin>)linker.requestBinding("members/com.prirerex.Android.extensibility.CQMCordovaPlugin", CQMEntitlement.class, getClass().getClassLoader(), false, true);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // All five are members dependencies; getBindings stays empty because the no-argument
        // constructor needs nothing.
        injectMembersBindings.add(_entitlementService);
        injectMembersBindings.add(_purchasingService);
        injectMembersBindings.add(_executor);
        injectMembersBindings.add(_databaseUtils);
        injectMembersBindings.add(supertype);
    }

    @Override
    public CQMEntitlement get() {
        // Each call builds a new plugin and injects it, so repeated calls give distinct instances.
        CQMEntitlement result = new CQMEntitlement();
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(CQMEntitlement object) {
        // The order of these four assignments does not matter; the superclass injection runs after
        // them.
        object._entitlementService = _entitlementService.get();
        object._purchasingService = _purchasingService.get();
        object._executor = _executor.get();
        object._databaseUtils = _databaseUtils.get();
        supertype.injectMembers(object);
    }
}
