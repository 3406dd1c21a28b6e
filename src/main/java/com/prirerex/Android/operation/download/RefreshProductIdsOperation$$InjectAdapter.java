/*
 * Dagger members adapter for RefreshProductIdsOperation, which has five injected fields and is
 * constructed by hand with an Article. attach resolves one binding per field, plus the Operation
 * members binding, through the Linker. It must be called before injectMembers, which otherwise
 * dereferences null bindings. getDependencies lists the same six bindings as members dependencies.
 * injectMembers copies each binding's value into the matching package-private field, then hands
 * the object to the supertype binding.
 */
package com.prirerex.Android.operation.download;

import com.prirerex.Android.configuration.SettingsService;
import com.prirerex.Android.entitlement.EntitlementHelper;
import com.prirerex.Android.logging.LoggingService;
import com.prirerex.Android.operation.Operation;
import com.prirerex.Android.utils.EntityDeliveryServiceParser;
import com.prirerex.Android.utils.HttpUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class RefreshProductIdsOperation$$InjectAdapter extends Binding<RefreshProductIdsOperation> implements MembersInjector<RefreshProductIdsOperation> {
  private Binding<SettingsService> _settingsService;
  private Binding<HttpUtils> _httpUtils;
  private Binding<LoggingService> _loggingService;
  private Binding<EntityDeliveryServiceParser> _entityParser;
  private Binding<EntitlementHelper> _entitlementHelper;
  private Binding<Operation> supertype;

  /**
   * No provide key is passed, so this binding only injects the members of an existing instance and
   * never creates one.
   */
  public RefreshProductIdsOperation$$InjectAdapter() {
    super(null, "members/com.prirerex.Android.operation.download.RefreshProductIdsOperation", false, RefreshProductIdsOperation.class);
  }

  @Override
  public void attach(Linker linker) {
    _settingsService = (Binding<SettingsService>) linker.requestBinding("com.prirerex.Android.configuration.SettingsService", RefreshProductIdsOperation.class, getClass().getClassLoader());
    _httpUtils = (Binding<HttpUtils>) linker.requestBinding("com.prirerex.Android.utils.HttpUtils", RefreshProductIdsOperation.class, getClass().getClassLoader());
    _loggingService = (Binding<LoggingService>) linker.requestBinding("com.prirerex.Android.logging.LoggingService", RefreshProductIdsOperation.class, getClass().getClassLoader());
    _entityParser = (Binding<EntityDeliveryServiceParser>) linker.requestBinding("com.prirerex.Android.utils.EntityDeliveryServiceParser", RefreshProductIdsOperation.class, getClass().getClassLoader());
    _entitlementHelper = (Binding<EntitlementHelper>) linker.requestBinding("com.prirerex.Android.entitlement.EntitlementHelper", RefreshProductIdsOperation.class, getClass().getClassLoader());
    // The false flag lets the Operation members binding link even if Operation declares no
    // injected fields of its own.
    supertype = (Binding<Operation>) linker.requestBinding("members/com.prirerex.Android.operation.Operation", RefreshProductIdsOperation.class, getClass().getClassLoader(), false, true);
  }

  /**
   * Nothing is added to getBindings because no constructor arguments are needed; all six bindings
   * are members dependencies.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_settingsService);
    injectMembersBindings.add(_httpUtils);
    injectMembersBindings.add(_loggingService);
    injectMembersBindings.add(_entityParser);
    injectMembersBindings.add(_entitlementHelper);
    injectMembersBindings.add(supertype);
  }

  @Override
  public void injectMembers(RefreshProductIdsOperation object) {
    object._settingsService = _settingsService.get();
    object._httpUtils = _httpUtils.get();
    object._loggingService = _loggingService.get();
    object._entityParser = _entityParser.get();
    object._entitlementHelper = _entitlementHelper.get();
    // This runs after the subclass fields are set, so the inherited injected fields of Operation
    // are filled last.
    supertype.injectMembers(object);
  }
}
