/*
 * Supplies AnalyticsTracker instances to Dagger's object graph. attach looks up a binding for each
 * of the tracker's five field dependencies by class-name key. getDependencies reports those
 * bindings so the graph can link and validate them. get builds a tracker with its no-argument
 * constructor and then fills its fields through injectMembers. attach must run before get or
 * injectMembers, because the binding fields stay null until it does.
 */
package com.prirerex.Android.analytics;

import com.prirerex.Android.configuration.SettingsService;
import com.prirerex.Android.utils.AlertUtils;
import com.prirerex.Android.utils.DeviceUtils;
import com.prirerex.Android.utils.NetworkUtils;
import com.prirerex.Android.utils.PreferencesService;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code Binding<AnalyticsTracker>} implementation which satisfies
 * Dagger's required API contracts.
 */
public final class AnalyticsTracker$$InjectAdapter extends Binding<AnalyticsTracker>
    implements MembersInjector<AnalyticsTracker>, Provider<AnalyticsTracker> {
  private Binding<AlertUtils> _alertUtils;
  private Binding<PreferencesService> _preferencesService;
  private Binding<SettingsService> _settingsService;
  private Binding<NetworkUtils> _networkUtils;
  private Binding<DeviceUtils> _deviceUtils;

  public AnalyticsTracker$$InjectAdapter() {
    // The first key is the provider key and the second is the members-injection key. true marks
    // the binding as a singleton, matching the @Singleton on AnalyticsTracker.
    super("com.prirerex.Android.analytics.AnalyticsTracker", "members/com.prirerex.Android.analytics.AnalyticsTracker", true, AnalyticsTracker.class);
  }
  
  @Override public void attach(Linker linker) {
    // AnalyticsTracker.class is passed as the class that requires each dependency, and this
    // adapter's class loader is used to resolve it.
    _alertUtils = (Binding<AlertUtils>) linker.requestBinding("com.prirerex.Android.utils.AlertUtils", AnalyticsTracker.class, getClass().getClassLoader());
    _preferencesService = (Binding<PreferencesService>) linker.requestBinding("com.prirerex.Android.utils.PreferencesService", AnalyticsTracker.class, getClass().getClassLoader());
    _settingsService = (Binding<SettingsService>) linker.requestBinding("com.prirerex.Android.configuration.SettingsService", AnalyticsTracker.class, getClass().getClassLoader());
    _networkUtils = (Binding<NetworkUtils>) linker.requestBinding("com.prirerex.Android.utils.NetworkUtils", AnalyticsTracker.class, getClass().getClassLoader());
    _deviceUtils = (Binding<DeviceUtils>) linker.requestBinding("com.prirerex.Android.utils.DeviceUtils", AnalyticsTracker.class, getClass().getClassLoader());
  }

  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All five go into the members-injection set rather than getBindings, because they are
    // injected into fields and not passed to the constructor.
    injectMembersBindings.add(_alertUtils);
    injectMembersBindings.add(_preferencesService);
    injectMembersBindings.add(_settingsService);
    injectMembersBindings.add(_networkUtils);
    injectMembersBindings.add(_deviceUtils);
  }

  @Override public AnalyticsTracker get() {
    AnalyticsTracker result = new AnalyticsTracker();
    injectMembers(result);
    return result;
  }

  @Override public void injectMembers(AnalyticsTracker object) {
    // These assignments write straight into AnalyticsTracker's package-private fields, which only
    // works because this adapter is in the same package.
    object._alertUtils = _alertUtils.get();
    object._preferencesService = _preferencesService.get();
    object._settingsService = _settingsService.get();
    object._networkUtils = _networkUtils.get();
    object._deviceUtils = _deviceUtils.get();
  }

}
