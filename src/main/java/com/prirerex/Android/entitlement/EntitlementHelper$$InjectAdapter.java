/*
 * Supplies EntitlementHelper instances to the Dagger object graph. attach resolves seven
 * dependency bindings by class name, getDependencies reports them as members-injection
 * dependencies, and get builds the helper with its no-argument constructor and then fills its
 * fields through injectMembers. attach must run before get or injectMembers, because until then
 * every binding field is null and the first call would throw a NullPointerException.
 */
package com.prirerex.Android.entitlement;

import com.prirerex.Android.configuration.SettingsService;
import com.prirerex.Android.operation.VersionedEntityMimeTypes;
import com.prirerex.Android.utils.EntityDeliveryServiceParser;
import com.prirerex.Android.utils.HttpUtils;
import com.prirerex.Android.utils.NetworkUtils;
import com.prirerex.Android.utils.PreferencesService;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for {@code EntitlementHelper} which uses field and constructor
 * injection.
 */
public final class EntitlementHelper$$InjectAdapter extends Binding<EntitlementHelper>
    implements Provider<EntitlementHelper>, MembersInjector<EntitlementHelper> {
  private Binding<EntitlementService> _entitlementService;
  private Binding<NetworkUtils> _networkUtils;
  private Binding<HttpUtils> _httpUtils;
  private Binding<SettingsService> _settingsService;
  private Binding<EntityDeliveryServiceParser> _entityParser;
  private Binding<PreferencesService> _preferencesService;
  private Binding<VersionedEntityMimeTypes> _versionedMimeTypes;

  public EntitlementHelper$$InjectAdapter() {
    // The first key is the provides key and the second the members-injection key. The boolean
    // marks the binding as a singleton, matching the @Singleton annotation on the helper, so the
    // graph hands out one shared instance.
    super("com.prirerex.Android.entitlement.EntitlementHelper", "members/com.prirerex.Android.entitlement.EntitlementHelper", true, EntitlementHelper.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  public void attach(Linker linker) {
    // Each request names the dependency by its fully qualified class name and passes
    // EntitlementHelper.class as the requester, so a failed lookup can report which class needed
    // it.
    _entitlementService = (Binding<EntitlementService>) linker.requestBinding("com.prirerex.Android.entitlement.EntitlementService", EntitlementHelper.class, getClass().getClassLoader());
    _networkUtils = (Binding<NetworkUtils>) linker.requestBinding("com.prirerex.Android.utils.NetworkUtils", EntitlementHelper.class, getClass().getClassLoader());
    _httpUtils = (Binding<HttpUtils>) linker.requestBinding("com.prirerex.Android.utils.HttpUtils", EntitlementHelper.class, getClass().getClassLoader());
    _settingsService = (Binding<SettingsService>) linker.requestBinding("com.prirerex.Android.configuration.SettingsService", EntitlementHelper.class, getClass().getClassLoader());
    _entityParser = (Binding<EntityDeliveryServiceParser>) linker.requestBinding("com.prirerex.Android.utils.EntityDeliveryServiceParser", EntitlementHelper.class, getClass().getClassLoader());
    _preferencesService = (Binding<PreferencesService>) linker.requestBinding("com.prirerex.Android.utils.PreferencesService", EntitlementHelper.class, getClass().getClassLoader());
    _versionedMimeTypes = (Binding<VersionedEntityMimeTypes>) linker.requestBinding("com.prirerex.Android.operation.VersionedEntityMimeTypes", EntitlementHelper.class, getClass().getClassLoader());
  }

  /**
   * Used internally to retrieve bindings for dependencies.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All seven go into injectMembersBindings and none into getBindings. The helper's constructor
    // takes no arguments, so every dependency arrives by field injection.
    injectMembersBindings.add(_entitlementService);
    injectMembersBindings.add(_networkUtils);
    injectMembersBindings.add(_httpUtils);
    injectMembersBindings.add(_settingsService);
    injectMembersBindings.add(_entityParser);
    injectMembersBindings.add(_preferencesService);
    injectMembersBindings.add(_versionedMimeTypes);
  }

  /**
   * Returns the fully provisioned instance satisfying this binding.
   */
  @Override
  public EntitlementHelper get() {
    // Construction and injection are separate steps, and the helper is unusable until
    // injectMembers has set its fields.
    EntitlementHelper result = new EntitlementHelper();
    injectMembers(result);
    return result;
  }

  /**
   * Injects any {@code @Inject} annotated fields in the given instance,
   * satisfying the contract specified by {@link Binding#injectMembers}.
   */
  @Override
  public void injectMembers(EntitlementHelper object) {
    // Each get() asks the linked binding for an instance. Whether that instance is shared or new
    // depends on that dependency's own binding.
    object._entitlementService = _entitlementService.get();
    object._networkUtils = _networkUtils.get();
    object._httpUtils = _httpUtils.get();
    object._settingsService = _settingsService.get();
    object._entityParser = _entityParser.get();
    object._preferencesService = _preferencesService.get();
    object._versionedMimeTypes = _versionedMimeTypes.get();
  }
}
