/*
 * Dagger binding that creates DirectEntitlementService and injects its five package-visible
 * fields. attach resolves one binding for each dependency, and getDependencies lists all five as
 * members-injection dependencies so the graph can check them. get calls the no-argument
 * constructor and then injectMembers, which assigns each field from its binding's get. attach must
 * complete before get or injectMembers is called, otherwise the binding fields are still null.
 */
package com.prirerex.Android.entitlement;

import com.prirerex.Android.analytics.AnalyticsTracker;
import com.prirerex.Android.configuration.SettingsService;
import com.prirerex.Android.utils.DeviceUtils;
import com.prirerex.Android.utils.HttpUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Dagger adapter for {@link DirectEntitlementService}.
 */
public final class DirectEntitlementService$$InjectAdapter extends Binding<DirectEntitlementService> implements MembersInjector<DirectEntitlementService>, Provider<DirectEntitlementService>
{
  private Binding<HttpUtils> _httpUtils;
  private Binding<SettingsService> _settingsService;
  private Binding<DeviceUtils> _deviceUtils;
  private Binding<DirectEntitlementParser> _xmlParser;
  private Binding<AnalyticsTracker> _analyticsTracker;

  public DirectEntitlementService$$InjectAdapter()
  {
     // The first key serves requests for the service itself, and the second serves injection into
     // an existing instance. True marks the binding as a singleton, matching the class annotation.
     super("com.prirerex.Android.entitlement.DirectEntitlementService", "members/com.prirerex.Android.entitlement.DirectEntitlementService", true, DirectEntitlementService.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker)
  {
     // Each request names the service class as the requester and uses this adapter's class loader.
     // The keys are plain class names because the injected fields carry no qualifier.
     _httpUtils = (Binding<HttpUtils>) linker.requestBinding("com.prirerex.Android.utils.HttpUtils", DirectEntitlementService.class, getClass().getClassLoader());
     _settingsService = (Binding<SettingsService>) linker.requestBinding("com.prirerex.Android.configuration.SettingsService", DirectEntitlementService.class, getClass().getClassLoader());
     _deviceUtils = (Binding<DeviceUtils>) linker.requestBinding("com.prirerex.Android.utils.DeviceUtils", DirectEntitlementService.class, getClass().getClassLoader());
     _xmlParser = (Binding<DirectEntitlementParser>) linker.requestBinding("com.prirerex.Android.entitlement.DirectEntitlementParser", DirectEntitlementService.class, getClass().getClassLoader());
     _analyticsTracker = (Binding<AnalyticsTracker>) linker.requestBinding("com.prirerex.Android.analytics.AnalyticsTracker", DirectEntitlementService.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings)
  {
     injectMembersBindings.add(_httpUtils);
     injectMembersBindings.add(_settingsService);
     injectMembersBindings.add(_deviceUtils);
     injectMembersBindings.add(_xmlParser);
     injectMembersBindings.add(_analyticsTracker);
  }

  @Override
  public DirectEntitlementService get()
  {
     DirectEntitlementService result = new DirectEntitlementService();
     injectMembers(result);
     return result;
  }

  @Override
  public void injectMembers(DirectEntitlementService object)
  {
     // Fields are written directly, so this adapter depends on them staying package-visible in the
     // same package.
     object._httpUtils = _httpUtils.get();
     object._settingsService = _settingsService.get();
     object._deviceUtils = _deviceUtils.get();
     object._xmlParser = _xmlParser.get();
     object._analyticsTracker = _analyticsTracker.get();
  }
}
