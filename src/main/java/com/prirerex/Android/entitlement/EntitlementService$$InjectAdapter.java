/*
 * Builds EntitlementService instances for the dependency graph and fills in their injected fields.
 * attach looks up one binding per dependency by its fully qualified class name. getDependencies
 * reports the signal factory as the constructor's dependency and the other six as member
 * dependencies. get builds the object with the signal factory and then calls injectMembers, which
 * assigns the six fields. attach must run before get or injectMembers, since every binding field
 * is null until then.
 */
package com.prirerex.Android.entitlement;

import com.prirerex.Android.analytics.AnalyticsTracker;
import com.prirerex.Android.configuration.SettingsService;
import com.prirerex.Android.signal.SignalFactory;
import com.prirerex.Android.utils.DeviceUtils;
import com.prirerex.Android.utils.HttpUtils;
import com.prirerex.Android.utils.PreferencesService;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Dagger adapter for {@link EntitlementService}.
 */
public final class EntitlementService$$InjectAdapter extends Binding<EntitlementService> implements MembersInjector<EntitlementService>, Provider<EntitlementService>
{
  private Binding<SignalFactory> _signalFactory;
  private Binding<HttpUtils> _httpUtils;
  private Binding<SettingsService> _settingsService;
  private Binding<DeviceUtils> _deviceUtils;
  private Binding<AnalyticsTracker> _analyticsTracker;
  private Binding<PreferencesService> _preferencesService;
  private Binding<DirectEntitlementService> _directEntitlementService;

  public EntitlementService$$InjectAdapter()
  {
     // The first key lets the graph provide new instances and the second lets it inject an
     // existing one; the true argument marks the binding as a singleton, in line with the
     // @Singleton annotation on EntitlementService.
     super("com.prirerex.Android.entitlement.EntitlementService", "members/com.prirerex.Android.entitlement.EntitlementService", true, EntitlementService.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker)
  {
     // Each request names EntitlementService as the requirer, so a key with no binding is reported
     // against it; a renamed or moved dependency class must have its key string changed here too.
     _signalFactory = (Binding<SignalFactory>) linker.requestBinding("com.prirerex.Android.signal.SignalFactory", EntitlementService.class, getClass().getClassLoader());
     _httpUtils = (Binding<HttpUtils>) linker.requestBinding("com.prirerex.Android.utils.HttpUtils", EntitlementService.class, getClass().getClassLoader());
     _settingsService = (Binding<SettingsService>) linker.requestBinding("com.prirerex.Android.configuration.SettingsService", EntitlementService.class, getClass().getClassLoader());
     _deviceUtils = (Binding<DeviceUtils>) linker.requestBinding("com.prirerex.Android.utils.DeviceUtils", EntitlementService.class, getClass().getClassLoader());
     _analyticsTracker = (Binding<AnalyticsTracker>) linker.requestBinding("com.prirerex.Android.analytics.AnalyticsTracker", EntitlementService.class, getClass().getClassLoader());
     _preferencesService = (Binding<PreferencesService>) linker.requestBinding("com.prirerex.Android.utils.PreferencesService", EntitlementService.class, getClass().getClassLoader());
     _directEntitlementService = (Binding<DirectEntitlementService>) linker.requestBinding("com.prirerex.Android.entitlement.DirectEntitlementService", EntitlementService.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings)
  {
     // The signal factory feeds the constructor; the rest are fields.
     getBindings.add(_signalFactory);
     // This list must stay in step with the fields injectMembers assigns.
     injectMembersBindings.add(_httpUtils);
     injectMembersBindings.add(_settingsService);
     injectMembersBindings.add(_deviceUtils);
     injectMembersBindings.add(_analyticsTracker);
     injectMembersBindings.add(_preferencesService);
     injectMembersBindings.add(_directEntitlementService);
  }

  @Override
  public EntitlementService get()
  {
     // The constructor only gets the signal factory; the six other fields are set right after it
     // returns, so the constructor must not use any of them.
     EntitlementService result = new EntitlementService(_signalFactory.get());
     injectMembers(result);
     return result;
  }

  @Override
  public void injectMembers(EntitlementService object)
  {
     // These are package-private fields of EntitlementService, set directly, which only works
     // while this class stays in the same package.
     object._httpUtils = _httpUtils.get();
     object._settingsService = _settingsService.get();
     object._deviceUtils = _deviceUtils.get();
     object._analyticsTracker = _analyticsTracker.get();
     object._preferencesService = _preferencesService.get();
     object._directEntitlementService = _directEntitlementService.get();
  }
}
