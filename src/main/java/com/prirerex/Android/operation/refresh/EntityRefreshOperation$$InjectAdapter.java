/*
 * Dagger members injector for EntityRefreshOperation. attach resolves one binding for each
 * injected field, plus the members binding of Operation. getDependencies reports all of them as
 * member dependencies so the graph can check them. injectMembers copies each binding's value into
 * the matching package-private field, then lets the Operation binding inject the inherited fields.
 * The object must already exist, since this adapter never constructs one, and attach must come
 * before injectMembers.
 */
package com.prirerex.Android.operation.refresh;

import com.prirerex.Android.configuration.SettingsService;
import com.prirerex.Android.entitlement.EntitlementHelper;
import com.prirerex.Android.logging.LoggingService;
import com.prirerex.Android.model.factory.EntityFactory;
import com.prirerex.Android.operation.Operation;
import com.prirerex.Android.operation.VersionedEntityMimeTypes;
import com.prirerex.Android.utils.EntityDeliveryServiceParser;
import com.prirerex.Android.utils.HttpUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class EntityRefreshOperation$$InjectAdapter extends Binding<EntityRefreshOperation>
        implements MembersInjector<EntityRefreshOperation>
{
  private Binding<HttpUtils> _httpUtils;
  private Binding<SettingsService> _settingsService;
  private Binding<EntityFactory> _entityFactory;
  private Binding<LoggingService> _loggingService;
  private Binding<VersionedEntityMimeTypes> _versionedMimeTypes;
  private Binding<EntitlementHelper> _entitlementHelper;
  private Binding<EntityDeliveryServiceParser> _entityParser;
  private Binding<Operation> supertype;

  public EntityRefreshOperation$$InjectAdapter()
  {
    // A null provide key marks a members-only binding. The second argument is the key that other
    // adapters request when they inject this class as their supertype, as the collection and
    // layout adapters do.
    super(null, "members/com.prirerex.Android.operation.refresh.EntityRefreshOperation", false, EntityRefreshOperation.class);
  }

  @Override public void attach(Linker linker)
  {
    // Each plain key is the dependency's fully qualified class name, so the graph must provide
    // exactly that type.
    _httpUtils = (Binding<HttpUtils>) linker.requestBinding("com.prirerex.Android.utils.HttpUtils", EntityRefreshOperation.class, getClass().getClassLoader());
    _settingsService = (Binding<SettingsService>) linker.requestBinding("com.prirerex.Android.configuration.SettingsService", EntityRefreshOperation.class,
            getClass().getClassLoader()
    );
    _entityFactory = (Binding<EntityFactory>) linker.requestBinding("com.prirerex.Android.model.factory.EntityFactory", EntityRefreshOperation.class,
            getClass().getClassLoader()
    );
    _loggingService = (Binding<LoggingService>) linker.requestBinding("com.prirerex.Android.logging.LoggingService", EntityRefreshOperation.class,
            getClass().getClassLoader()
    );
    _versionedMimeTypes = (Binding<VersionedEntityMimeTypes>) linker.requestBinding("com.prirerex.Android.operation.VersionedEntityMimeTypes", EntityRefreshOperation.class,
            getClass().getClassLoader()
    );
    _entitlementHelper =
            (Binding<EntitlementHelper>) linker.requestBinding("com.prirerex.Android.entitlement.EntitlementHelper", EntityRefreshOperation.class, getClass().getClassLoader()
            );
    _entityParser = (Binding<EntityDeliveryServiceParser>) linker.requestBinding("com.prirerex.Android.utils.EntityDeliveryServiceParser", EntityRefreshOperation.class,
            getClass().getClassLoader()
    );
    // The supertype is requested by its "members/" key with two extra flags, unlike the field
    // dependencies, so the inherited @Inject fields of Operation are filled by Operation's own
    // binding.
    supertype =
            (Binding<Operation>) linker.requestBinding("members/com.prirerex.Android.operation.Operation", EntityRefreshOperation.class, getClass().getClassLoader(),
                    false, true
            );
  }

  /**
   * Nothing is constructor-injected, so getBindings is left untouched and every binding counts as
   * a member dependency.
   */
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings)
  {
    injectMembersBindings.add(_httpUtils);
    injectMembersBindings.add(_settingsService);
    injectMembersBindings.add(_entityFactory);
    injectMembersBindings.add(_loggingService);
    injectMembersBindings.add(_versionedMimeTypes);
    injectMembersBindings.add(_entitlementHelper);
    injectMembersBindings.add(_entityParser);
    injectMembersBindings.add(supertype);
  }

  /**
   * Assigns this class's seven fields, then delegates so that Operation's fields are filled on the
   * same object. Whether each get() returns a shared or a fresh instance depends on how the graph
   * binds that type.
   */
  @Override public void injectMembers(EntityRefreshOperation object)
  {
    object._httpUtils = _httpUtils.get();
    object._settingsService = _settingsService.get();
    object._entityFactory = _entityFactory.get();
    object._loggingService = _loggingService.get();
    object._versionedMimeTypes = _versionedMimeTypes.get();
    object._entitlementHelper = _entitlementHelper.get();
    object._entityParser = _entityParser.get();
    supertype.injectMembers(object);
  }
}
