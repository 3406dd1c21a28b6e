package com.prirerex.Android.extensibility.context;

import com.prirerex.Android.collectionview.pinning.PinManager;
import com.prirerex.Android.configuration.SettingsService;
import com.prirerex.Android.entitlement.EntitlementService;
import com.prirerex.Android.extensibility.CQMCordovaPlugin;
import com.prirerex.Android.model.factory.EntityFactory;
import com.prirerex.Android.utils.DatabaseUtils;
import com.prirerex.Android.utils.DeviceUtils;
import com.prirerex.Android.utils.NetworkUtils;
import com.prirerex.Android.utils.concurrent.BackgroundExecutor;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code Binding<CQMContext>} implementation which satisfies
 * Dagger's infrastructure requirements including:
 * <ul>
 * <li>Creating new instances via the default constructor.
 * <li>Knowing how to inject each {@literal @}{@code Inject}-annotated field.
 * <li>Linking to its supertype binding so it can inject those members too.
 * <li>Being attachable and detachable independently. A single logical binding
 *     actually corresponds to two {@code Binding<T>} instances, one
 *     that injects members and another that does not. Both bindings need to be
 *     linked and attached.
 * </ul>
 * This class is an internal implementation detail, and its API may change.
 */
public final class CQMContext$$InjectAdapter extends Binding<CQMContext>
    implements MembersInjector<CQMContext>, Provider<CQMContext> {
  private Binding<SettingsService> _settingsService;
  private Binding<NetworkUtils> _networkUtils;
  private Binding<DeviceUtils> _deviceUtils;
  private Binding<EntityFactory> _entityFactory;
  private Binding<DatabaseUtils> _databaseUtils;
  private Binding<BackgroundExecutor> _executor;
  private Binding<EntitlementService> _entitlementService;
  private Binding<PinManager> _pinManager;
  private Binding<CQMCordovaPlugin> supertype;

  public CQMContext$$InjectAdapter() {
    // The third argument marks this as not a singleton, so each get() builds a new CQMContext.
    super("com.prirerex.Android.extensibility.context.CQMContext", "members/com.prirerex.Android.extensibility.context.CQMContext", false, CQMContext.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @SuppressWarnings("unchecked")
  @Override
  public void attach(Linker linker) {
    _settingsService = (Binding<SettingsService>) linker.requestBinding("com.prirerex.Android.configuration.SettingsService", CQMContext.class, getClass().getClassLoader());
    _networkUtils = (Binding<NetworkUtils>) linker.requestBinding("com.prirerex.Android.utils.NetworkUtils", CQMContext.class, getClass().getClassLoader());
    _deviceUtils = (Binding<DeviceUtils>) linker.requestBinding("com.prirerex.Android.utils.DeviceUtils", CQMContext.class, getClass().getClassLoader());
    _entityFactory = (Binding<EntityFactory>) linker.requestBinding("com.prirerex.Android.model.factory.EntityFactory", CQMContext.class, getClass().getClassLoader());
    _databaseUtils = (Binding<DatabaseUtils>) linker.requestBinding("com.prirerex.Android.utils.DatabaseUtils", CQMContext.class, getClass().getClassLoader());
    _executor = (Binding<BackgroundExecutor>) linker.requestBinding("com.prirerex.Android.utils.concurrent.BackgroundExecutor", CQMContext.class, getClass().getClassLoader());
    _entitlementService = (Binding<EntitlementService>) linker.requestBinding("com.prirerex.Android.entitlement.EntitlementService", CQMContext.class, getClass().getClassLoader());
    _pinManager = (Binding<PinManager>) linker.requestBinding("com.prirerex.Android.collectionview.pinning.PinManager", CQMContext.class, getClass().getClassLoader());
    // The supertype is requested as a members-only binding so CQMCordovaPlugin's own fields are
    // injected too.
    supertype = (Binding<CQMCordovaPlugin>) linker.requestBinding("members/com.prirerex.Android.extensibility.CQMCordovaPlugin", CQMContext.class, getClass().getClassLoader(), false, true);
  }

  /**
   * Collects this binding's dependencies.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All dependencies are field injections, so every binding goes into the members set and none
    // into the get set.
    injectMembersBindings.add(_settingsService);
    injectMembersBindings.add(_networkUtils);
    injectMembersBindings.add(_deviceUtils);
    injectMembersBindings.add(_entityFactory);
    injectMembersBindings.add(_databaseUtils);
    injectMembersBindings.add(_executor);
    injectMembersBindings.add(_entitlementService);
    injectMembersBindings.add(_pinManager);
    injectMembersBindings.add(supertype);
  }

  /**
   * Returns the fully provisioned instance satisfying this binding.
   */
  @Override
  public CQMContext get() {
    // The constructor already injects itself through the application graph; injectMembers then
    // assigns the same fields again from these bindings.
    CQMContext result = new CQMContext();
    injectMembers(result);
    return result;
  }

  /**
   * Injects any {@code @Inject} annotated fields in the given instance,
   * satisfying the dependencies of {@code CQMContext}.
   */
  @Override
  public void injectMembers(CQMContext object) {
    object._settingsService = _settingsService.get();
    object._networkUtils = _networkUtils.get();
    object._deviceUtils = _deviceUtils.get();
    object._entityFactory = _entityFactory.get();
    object._databaseUtils = _databaseUtils.get();
    object._executor = _executor.get();
    object._entitlementService = _entitlementService.get();
    object._pinManager = _pinManager.get();
    // Subclass fields are set first, then the supertype's members.
    supertype.injectMembers(object);
  }
}
