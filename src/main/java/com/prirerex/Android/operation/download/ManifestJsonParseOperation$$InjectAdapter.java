/*
 * Injects the dependencies of a ManifestJsonParseOperation through Dagger 1's members-injection
 * protocol. attach resolves one binding per injected field, plus a members binding for the
 * Operation superclass. getDependencies reports those bindings to the graph. injectMembers copies
 * each resolved instance into the target, then lets the superclass binding fill its own fields.
 * The fields here hold bindings only after attach has run, so the linker must call attach before
 * injectMembers.
 */
package com.prirerex.Android.operation.download;

import com.prirerex.Android.configuration.SettingsService;
import com.prirerex.Android.entitlement.EntitlementHelper;
import com.prirerex.Android.model.factory.EntityFactory;
import com.prirerex.Android.operation.Operation;
import com.prirerex.Android.operation.purge.PurgeManager;
import com.prirerex.Android.utils.NetworkUtils;
import com.prirerex.Android.utils.SharedResourceUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A {@link Binding} to inject the {@code @Inject} annotated members of {@link ManifestJsonParseOperation}.
 */
public final class ManifestJsonParseOperation$$InjectAdapter
    extends Binding<ManifestJsonParseOperation>
    implements MembersInjector<ManifestJsonParseOperation>
{
    private Binding<SettingsService> _settingsService;
    private Binding<EntityFactory> _entityFactory;
    private Binding<PurgeManager> _purgeManager;
    private Binding<SharedResourceUtils> _sharedResourceUtils;
    private Binding<NetworkUtils> _networkUtils;
    private Binding<EntitlementHelper> _entitlementHelper;
    private Binding<Operation> supertype;

    /**
     * Constructs a new {@link Binding} for the members of class
     * {@link com.prirerex.Android.operation.download.ManifestJsonParseOperation}.
     */
    public ManifestJsonParseOperation$$InjectAdapter()
    {
        // A null provide key with a members-only key means this binding can inject into an
        // existing instance but can never provide one; false marks it non-singleton, and the
        // operation class is recorded as the requirer.
        super( null, "members/com.prirerex.Android.operation.download.ManifestJsonParseOperation", false, ManifestJsonParseOperation.class );
    }


    /**
     * Runs during linking. Each key string must be the fully qualified name of the field's type,
     * and the adapter's own classloader resolves it.
     */
    @Override
    public void attach( Linker linker )
    {
        _settingsService =
            (Binding<SettingsService>) linker.requestBinding( "com.prirerex.Android.configuration.SettingsService", ManifestJsonParseOperation.class, getClass()
                .getClassLoader() );
        _entityFactory =
            (Binding<EntityFactory>) linker.requestBinding( "com.prirerex.Android.model.factory.EntityFactory", ManifestJsonParseOperation.class, getClass()
                .getClassLoader() );
        _purgeManager =
            (Binding<PurgeManager>) linker.requestBinding( "com.prirerex.Android.operation.purge.PurgeManager", ManifestJsonParseOperation.class, getClass()
                .getClassLoader() );
        _sharedResourceUtils =
            (Binding<SharedResourceUtils>) linker.requestBinding( "com.prirerex.Android.utils.SharedResourceUtils", ManifestJsonParseOperation.class, getClass()
                .getClassLoader() );
        _networkUtils =
            (Binding<NetworkUtils>) linker.requestBinding( "com.prirerex.Android.utils.NetworkUtils", ManifestJsonParseOperation.class, getClass().getClassLoader() );
        _entitlementHelper =
            (Binding<EntitlementHelper>) linker.requestBinding( "com.prirerex.Android.entitlement.EntitlementHelper", ManifestJsonParseOperation.class, getClass()
                .getClassLoader() );
        // The superclass is requested by its members key rather than a provide key, so only
        // Operation's injectable fields are handled here, never its construction.
        supertype =
            (Binding<Operation>) linker.requestBinding( "members/com.prirerex.Android.operation.Operation", ManifestJsonParseOperation.class,
                getClass().getClassLoader(), false, true );
    }


    /**
     * Every binding goes into the members-injection set and none into getBindings, because this
     * adapter only injects fields and creates nothing.
     */
    @Override
    public void getDependencies( Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings )
    {
        injectMembersBindings.add( _settingsService );
        injectMembersBindings.add( _entityFactory );
        injectMembersBindings.add( _purgeManager );
        injectMembersBindings.add( _sharedResourceUtils );
        injectMembersBindings.add( _networkUtils );
        injectMembersBindings.add( _entitlementHelper );
        injectMembersBindings.add( supertype );
    }


    /**
     * Assigns the package-private fields directly, so the adapter must stay in the operation's
     * package. Subclass fields are set before the superclass binding injects its own.
     */
    @Override
    public void injectMembers( ManifestJsonParseOperation object )
    {
        object._settingsService = _settingsService.get();
        object._entityFactory = _entityFactory.get();
        object._purgeManager = _purgeManager.get();
        object._sharedResourceUtils = _sharedResourceUtils.get();
        object._networkUtils = _networkUtils.get();
        object._entitlementHelper = _entitlementHelper.get();
        supertype.injectMembers( object );
    }

}
