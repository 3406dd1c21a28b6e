/*
 * Creates and fills AnalyticsAppEvents instances for the Dagger object graph. attach looks up
 * three dependency bindings by key through the Linker, and getDependencies reports them as
 * member-injection dependencies. injectMembers copies each binding's current value into the
 * target's package-visible fields, and get joins construction with that injection. attach must run
 * before injectMembers or get, because the three binding fields stay null until then.
 */
package com.prirerex.Android.analytics;

import com.prirerex.Android.configuration.SettingsService;
import com.prirerex.Android.utils.ActivityLifecycleService;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class AnalyticsAppEvents$$InjectAdapter extends Binding<AnalyticsAppEvents> implements MembersInjector<AnalyticsAppEvents>, Provider<AnalyticsAppEvents> {
  private Binding<ActivityLifecycleService> _activityLifecycleService;
  private Binding<AnalyticsTracker> _tracker;
  private Binding<SettingsService> _settingsService;

  public AnalyticsAppEvents$$InjectAdapter() {
    // The first string is the provides key and the second the members key; true marks the binding
    // as a singleton, matching @Singleton on the target class.
    super("com.prirerex.Android.analytics.AnalyticsAppEvents", "members/com.prirerex.Android.analytics.AnalyticsAppEvents", true, com.prirerex.Android.analytics.AnalyticsAppEvents.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  public void attach(Linker linker) {
    // Each key is the dependency's fully qualified class name; passing AnalyticsAppEvents as the
    // requester ties any linking error to this class.
    _activityLifecycleService = (Binding<ActivityLifecycleService>) linker.requestBinding("com.prirerex.Android.utils.ActivityLifecycleService", com.prirerex.Android.analytics.AnalyticsAppEvents.class, getClass().getClassLoader());
    _tracker = (Binding<AnalyticsTracker>) linker.requestBinding("com.prirerex.Android.analytics.AnalyticsTracker", com.prirerex.Android.analytics.AnalyticsAppEvents.class, getClass().getClassLoader());
    _settingsService = (Binding<SettingsService>) linker.requestBinding("com.prirerex.Android.configuration.SettingsService", com.prirerex.Android.analytics.AnalyticsAppEvents.class, getClass().getClassLoader());
  }

  /**
   * Automatically generated. Returns the dependent bindings of {@code this}.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // These go only into the members set because the target is built with a no-argument
    // constructor and needs nothing at construction.
    injectMembersBindings.add(_activityLifecycleService);
    injectMembersBindings.add(_tracker);
    injectMembersBindings.add(_settingsService);
  }

  /**
   * Automatically generated. Injects all injectable members of {@code target}.
   */
  @Override
  public void injectMembers(com.prirerex.Android.analytics.AnalyticsAppEvents object) {
    object._activityLifecycleService = _activityLifecycleService.get();
    object._tracker = _tracker.get();
    object._settingsService = _settingsService.get();
  }

  /**
   * Automatically generated. Creates a new instance of {@code target}.
   */
  @Override
  public com.prirerex.Android.analytics.AnalyticsAppEvents get() {
    // The constructor runs before injectMembers, so the fields it reads are filled by its own
    // graph call, not by this adapter.
    AnalyticsAppEvents result = new AnalyticsAppEvents();
        injectMembers(result);
    return result;
  }
}
