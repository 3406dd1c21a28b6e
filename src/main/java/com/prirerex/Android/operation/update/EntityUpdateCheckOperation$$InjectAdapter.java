/*
 * Gives Dagger member injection to an EntityUpdateCheckOperation that was built by its own
 * constructor. attach asks the Linker for one binding per injected field, plus one for Operation's
 * members. getDependencies reports all of these as members-injection dependencies. injectMembers
 * copies each binding's instance into the matching package-private field and then hands the object
 * to the Operation binding. attach must run before injectMembers, because every binding field
 * stays null until it does. The null provide key means this adapter only fills fields on existing
 * objects and never creates one.
 */
package com.prirerex.Android.operation.update;

import com.prirerex.Android.configuration.SettingsService;
import com.prirerex.Android.entitlement.EntitlementHelper;
import com.prirerex.Android.model.factory.EntityFactory;
import com.prirerex.Android.operation.Operation;
import com.prirerex.Android.operation.VersionedEntityMimeTypes;
import com.prirerex.Android.utils.EntityDeliveryServiceParser;
import com.prirerex.Android.utils.HttpUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A {@code dagger.internal.Binding<EntityUpdateCheckOperation>} implementation
 * which satisfies
 * Dagger's infrastructure requirements including: - Injecting the
 * EntityUpdateCheckOperation members - Scoping,
 * validation and construction caching. This class should not be used directly
 * by applications. An instance of this
 * binding for {@link EntityUpdateCheckOperation} can be obtained
 * with:<pre>
 * static &#064;Inject {@link EntityUpdateCheckOperation} outEntityUpdateCheckOperation;
 * ...
 *     {@code ObjectGraph}.get().inject(this);
 * </pre>
 *
 * @see EntityUpdateCheckOperation
 */
public final class EntityUpdateCheckOperation$$InjectAdapter extends Binding<EntityUpdateCheckOperation> implements
        MembersInjector<EntityUpdateCheckOperation> {
    /**
     * Each binding here matches the EntityUpdateCheckOperation field of the same name; all are
     * null until attach links them.
     */
    private Binding<HttpUtils> _httpUtils;
    private Binding<SettingsService> _settingsService;
    private Binding<EntityFactory> _entityFactory;
    private Binding<VersionedEntityMimeTypes> _versionedMimeTypes;
    private Binding<EntitlementHelper> _entitlementHelper;
    private Binding<EntityDeliveryServiceParser> _entityParser;
    /**
     * Binding that injects the fields declared on Operation itself, so the superclass's members
     * are filled by the same call.
     */
    private Binding<Operation> supertype;

    /**
     * Creates a new binding to {@link EntityUpdateCheckOperation}member
     * injections.
     */
    public EntityUpdateCheckOperation$$InjectAdapter() {
        // The members key must match the "members/..." key that other bindings request. With
        // NOT_SINGLETON, the adapter caches no instance between injections.
        super(null, "members/com.prirerex.Android.operation.update.EntityUpdateCheckOperation", NOT_SINGLETON,
                EntityUpdateCheckOperation.class);
    }

    /**
     * Links this binding with its methods' dependencies.
     */
    @Override
    @SuppressWarnings("unchecked")
    public void attach(Linker linker) {
        // Each key is the dependency's fully qualified class name. EntityUpdateCheckOperation is
        // passed as the type that requires it, and this adapter's class loader is used to find the
        // generated binding.
        _httpUtils = (Binding<HttpUtils>) linker.requestBinding("com.prirerex.Android.utils.HttpUtils",
                EntityUpdateCheckOperation.class, getClass().getClassLoader());
        _settingsService = (Binding<SettingsService>) linker.requestBinding(
                "com.prirerex.Android.configuration.SettingsService", EntityUpdateCheckOperation.class,
                getClass().getClassLoader());
        _entityFactory = (Binding<EntityFactory>) linker.requestBinding(
                "com.prirerex.Android.model.factory.EntityFactory", EntityUpdateCheckOperation.class,
                getClass().getClassLoader());
        _versionedMimeTypes = (Binding<VersionedEntityMimeTypes>) linker.requestBinding(
                "com.prirerex.Android.operation.VersionedEntityMimeTypes", EntityUpdateCheckOperation.class,
                getClass().getClassLoader());
        _entitlementHelper = (Binding<EntitlementHelper>) linker.requestBinding(
                "com.prirerex.Android.entitlement.EntitlementHelper", EntityUpdateCheckOperation.class,
                getClass().getClassLoader());
        _entityParser = (Binding<EntityDeliveryServiceParser>) linker.requestBinding(
                "com.prirerex.Android.utils.EntityDeliveryServiceParser", EntityUpdateCheckOperation.class,
                getClass().getClassLoader());
        // The trailing flags are mustHaveInjections false and library true. Operation may
        // therefore declare no @Inject fields without failing validation.
        supertype = (Binding<Operation>) linker.requestBinding(
                "members/com.prirerex.Android.operation.Operation", EntityUpdateCheckOperation.class,
                getClass().getClassLoader(), false, true);
    }

    /**
     * Adds the dependencies of this binding to {@code dependencies}.
     */
    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // All seven bindings go into injectMembersBindings, and getBindings is left untouched,
        // since this adapter injects fields and never constructor arguments.
        injectMembersBindings.add(_httpUtils);
        injectMembersBindings.add(_settingsService);
        injectMembersBindings.add(_entityFactory);
        injectMembersBindings.add(_versionedMimeTypes);
        injectMembersBindings.add(_entitlementHelper);
        injectMembersBindings.add(_entityParser);
        injectMembersBindings.add(supertype);
    }

    /**
     * Injects any member fields on the given object.
     *
     * @param object object to inject members on
     */
    @Override
    public void injectMembers(EntityUpdateCheckOperation object) {
        // Each get() asks the linked binding for an instance, so whether the helpers are shared
        // between operations depends on how those types are bound elsewhere in the graph.
        object._httpUtils = _httpUtils.get();
        object._settingsService = _settingsService.get();
        object._entityFactory = _entityFactory.get();
        object._versionedMimeTypes = _versionedMimeTypes.get();
        object._entitlementHelper = _entitlementHelper.get();
        object._entityParser = _entityParser.get();
        // The subclass fields are set first, then Operation's fields are filled by delegating the
        // same object to the supertype binding.
        supertype.injectMembers(object);
    }

}
