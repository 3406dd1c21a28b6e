/*
 * Fills the eight @Inject instance fields of CollectionChunks through Dagger's linker. attach
 * resolves one binding for each dependency by its class-name key. getDependencies reports those
 * bindings as members-injection dependencies, so the graph links them before use. injectMembers
 * then takes an instance from each binding and assigns the matching field. attach must run before
 * injectMembers, or every binding field is still null and the first get() throws
 * NullPointerException.
 */
package com.prirerex.Android.model;

import com.prirerex.Android.configuration.SettingsService;
import com.prirerex.Android.entitlement.EntitlementHelper;
import com.prirerex.Android.model.factory.EntityFactory;
import com.prirerex.Android.operation.helpers.CollectionDependencyHelper;
import com.prirerex.Android.utils.DatabaseUtils;
import com.prirerex.Android.utils.EntityDeliveryServiceParser;
import com.prirerex.Android.utils.ExceptionUtils;
import com.prirerex.Android.utils.HttpUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A {@code Binding<CollectionChunks>} implementation which injects the
 * @Inject-annotated fields of CollectionChunks.
 */
public final class CollectionChunks$$InjectAdapter extends Binding<CollectionChunks> implements MembersInjector<CollectionChunks> {
  private Binding<EntityFactory> _entityFactory;
  private Binding<HttpUtils> _httpUtils;
  private Binding<SettingsService> _settingsService;
  private Binding<EntityDeliveryServiceParser> _entityParser;
  private Binding<DatabaseUtils> _databaseUtils;
  private Binding<ExceptionUtils> _exceptionUtils;
  private Binding<CollectionDependencyHelper> _helper;
  private Binding<EntitlementHelper> _entitlementHelper;
  
  public CollectionChunks$$InjectAdapter() {
    // The null provide key makes this binding inject members only; it never provides
    // CollectionChunks instances. The "members/" key names it, and false marks it as not a
    // singleton.
    super(null, "members/com.prirerex.Android.model.CollectionChunks", false, CollectionChunks.class);
  }
  @Override public void attach(Linker linker) {
    // Each key is a fully qualified class name, and CollectionChunks.class is passed as the
    // requiring type. The cast is unchecked, so a key bound to the wrong type only fails later,
    // when the value is assigned.
    _entityFactory = (Binding<EntityFactory>)linker.requestBinding("com.prirerex.Android.model.factory.EntityFactory", CollectionChunks.class, getClass().getClassLoader());
    _httpUtils = (Binding<HttpUtils>)linker.requestBinding("com.prirerex.Android.utils.HttpUtils", CollectionChunks.class, getClass().getClassLoader());
    _settingsService = (Binding<SettingsService>)linker.requestBinding("com.prirerex.Android.configuration.SettingsService", CollectionChunks.class, getClass().getClassLoader());
    _entityParser = (Binding<EntityDeliveryServiceParser>)linker.requestBinding("com.prirerex.Android.utils.EntityDeliveryServiceParser", CollectionChunks.class, getClass().getClassLoader());
    _databaseUtils = (Binding<DatabaseUtils>)linker.requestBinding("com.prirerex.Android.utils.DatabaseUtils", CollectionChunks.class, getClass().getClassLoader());
    _exceptionUtils = (Binding<ExceptionUtils>)linker.requestBinding("com.prirerex.Android.utils.ExceptionUtils", CollectionChunks.class, getClass().getClassLoader());
    _helper = (Binding<CollectionDependencyHelper>)linker.requestBinding("com.prirerex.Android.operation.helpers.CollectionDependencyHelper", CollectionChunks.class, getClass().getClassLoader());
    _entitlementHelper = (Binding<EntitlementHelper>)linker.requestBinding("com.prirerex.Android.entitlement.EntitlementHelper", CollectionChunks.class, getClass().getClassLoader());
  }
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All eight go into injectMembersBindings, and getBindings is left untouched.
    injectMembersBindings.add(_entityFactory);
    injectMembersBindings.add(_httpUtils);
    injectMembersBindings.add(_settingsService);
    injectMembersBindings.add(_entityParser);
    injectMembersBindings.add(_databaseUtils);
    injectMembersBindings.add(_exceptionUtils);
    injectMembersBindings.add(_helper);
    injectMembersBindings.add(_entitlementHelper);
  }
  @Override public void injectMembers(CollectionChunks object) {
    // The fields are package-private, which lets this adapter in the same package assign them
    // directly. Each get() follows its own binding's scope.
    object._entityFactory = _entityFactory.get();
    object._httpUtils = _httpUtils.get();
    object._settingsService = _settingsService.get();
    object._entityParser = _entityParser.get();
    object._databaseUtils = _databaseUtils.get();
    object._exceptionUtils = _exceptionUtils.get();
    object._helper = _helper.get();
    object._entitlementHelper = _entitlementHelper.get();
  }
}
