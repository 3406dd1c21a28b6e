/*
 * Wires a PagedChunk's eight instance dependencies through Dagger's linker. attach resolves one
 * binding per dependency by its type key. getDependencies reports those bindings to the graph so
 * it can validate and link them. injectMembers copies each binding's value into the matching
 * package-visible field of the chunk. get builds a PagedChunk with its no-argument constructor and
 * then injects it, so attach must have run before get or injectMembers, or the binding fields are
 * still null. The static fields of PagedChunk are not touched here.
 */
package com.prirerex.Android.model;

import com.prirerex.Android.configuration.SettingsService;
import com.prirerex.Android.entitlement.EntitlementHelper;
import com.prirerex.Android.entitlement.EntitlementService;
import com.prirerex.Android.model.factory.EntityFactory;
import com.prirerex.Android.utils.DatabaseUtils;
import com.prirerex.Android.utils.EntityDeliveryServiceParser;
import com.prirerex.Android.utils.ExceptionUtils;
import com.prirerex.Android.utils.concurrent.BackgroundExecutor;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class PagedChunk$$InjectAdapter
        extends Binding<PagedChunk>
        implements MembersInjector<PagedChunk>, Provider<PagedChunk>
{
    private Binding<ExceptionUtils> _exceptionUtils;
    private Binding<EntityFactory> _entityFactory;
    private Binding<SettingsService> _settingsService;
    private Binding<EntityDeliveryServiceParser> _entityParser;
    private Binding<BackgroundExecutor> _executor;
    private Binding<DatabaseUtils> _databaseUtils;
    private Binding<EntitlementService> _entitlementService;
    private Binding<EntitlementHelper> _entitlementHelper;

    public PagedChunk$$InjectAdapter()
    {
        // The first string is the key used to provide a PagedChunk and the second the key used for
        // members injection. The false flag marks the binding as not a singleton, so each get call
        // builds a new chunk.
        super("com.prirerex.Android.model.PagedChunk", "members/com.prirerex.Android.model.PagedChunk", false, PagedChunk.class);
    }

    public void attach(Linker linker)
    {
        // Each request names PagedChunk as the class that needs the dependency and uses this
        // adapter's class loader. The results stay unusable until the linker has linked them.
        this._exceptionUtils = (Binding<ExceptionUtils>) linker.requestBinding("com.prirerex.Android.utils.ExceptionUtils", PagedChunk.class, getClass().getClassLoader());
        this._entityFactory = (Binding<EntityFactory>) linker.requestBinding("com.prirerex.Android.model.factory.EntityFactory", PagedChunk.class, getClass().getClassLoader());
        this._settingsService = (Binding<SettingsService>) linker.requestBinding("com.prirerex.Android.configuration.SettingsService", PagedChunk.class, getClass().getClassLoader());
        this._entityParser = (Binding<EntityDeliveryServiceParser>) linker.requestBinding("com.prirerex.Android.utils.EntityDeliveryServiceParser", PagedChunk.class, getClass().getClassLoader());
        this._executor = (Binding<BackgroundExecutor>) linker.requestBinding("com.prirerex.Android.utils.concurrent.BackgroundExecutor", PagedChunk.class, getClass().getClassLoader());
        this._databaseUtils = (Binding<DatabaseUtils>) linker.requestBinding("com.prirerex.Android.utils.DatabaseUtils", PagedChunk.class, getClass().getClassLoader());
        this._entitlementService = (Binding<EntitlementService>) linker.requestBinding("com.prirerex.Android.entitlement.EntitlementService", PagedChunk.class, getClass().getClassLoader());
        this._entitlementHelper = (Binding<EntitlementHelper>) linker.requestBinding("com.prirerex.Android.entitlement.EntitlementHelper", PagedChunk.class, getClass().getClassLoader());
    }

    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings)
    {
        // All eight bindings go into injectMembersBindings and none into getBindings, because
        // every dependency is filled into a field rather than passed to a constructor.
        injectMembersBindings.add(this._exceptionUtils);
        injectMembersBindings.add(this._entityFactory);
        injectMembersBindings.add(this._settingsService);
        injectMembersBindings.add(this._entityParser);
        injectMembersBindings.add(this._executor);
        injectMembersBindings.add(this._databaseUtils);
        injectMembersBindings.add(this._entitlementService);
        injectMembersBindings.add(this._entitlementHelper);
    }

    public PagedChunk get()
    {
        // The no-argument constructor marks the chunk as already persisted. Injection afterwards
        // sets only the service fields, so those persistence flags are left as the constructor set
        // them.
        PagedChunk result = new PagedChunk();
        injectMembers(result);
        return result;
    }

    public void injectMembers(PagedChunk object)
    {
        // The order of these assignments does not matter, since none of the injected fields is
        // read during injection.
        object._exceptionUtils = this._exceptionUtils.get();
        object._entityFactory = this._entityFactory.get();
        object._settingsService = this._settingsService.get();
        object._entityParser = this._entityParser.get();
        object._executor = this._executor.get();
        object._databaseUtils = this._databaseUtils.get();
        object._entitlementService = this._entitlementService.get();
        object._entitlementHelper = this._entitlementHelper.get();
    }
}
