/*
 * Supplies ArticleEvents instances to Dagger's object graph. attach resolves a binding for each of
 * the five injected fields by class-name key. getDependencies lists those bindings for linking,
 * and get constructs the object and then fills its fields through injectMembers. attach has to run
 * before get or injectMembers, since the binding fields are null until then.
 */
package com.prirerex.Android.analytics;

import com.prirerex.Android.analytics.metrics.ReferralMetrics;
import com.prirerex.Android.configuration.SettingsService;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code Binding<ArticleEvents>} implementation which satisfies
 * Dagger's required API contracts.
 */
public final class ArticleEvents$$InjectAdapter extends Binding<ArticleEvents>
    implements MembersInjector<ArticleEvents>, Provider<ArticleEvents> {
  private Binding<SearchEvents> _searchEvents;
  private Binding<CollectionEvents> _collectionEvents;
  private Binding<ReferralMetrics> _referralMetrics;
  private Binding<SettingsService> _settingsService;
  private Binding<AnalyticsTracker> _tracker;

  public ArticleEvents$$InjectAdapter() {
    // The two keys are the provider key and the members-injection key. true registers the binding
    // as a singleton, in line with @Singleton on ArticleEvents.
    super("com.prirerex.Android.analytics.ArticleEvents", "members/com.prirerex.Android.analytics.ArticleEvents", true, ArticleEvents.class);
  }
  
  @Override public void attach(Linker linker) {
    // Each dependency is found by its fully qualified class name, with ArticleEvents recorded as
    // the class that needs it.
    _tracker = (Binding<AnalyticsTracker>) linker.requestBinding("com.prirerex.Android.analytics.AnalyticsTracker", ArticleEvents.class, getClass().getClassLoader());
    _collectionEvents = (Binding<CollectionEvents>) linker.requestBinding("com.prirerex.Android.analytics.CollectionEvents", ArticleEvents.class, getClass().getClassLoader());
    _referralMetrics = (Binding<ReferralMetrics>) linker.requestBinding("com.prirerex.Android.analytics.metrics.ReferralMetrics", ArticleEvents.class, getClass().getClassLoader());
    _searchEvents = (Binding<SearchEvents>) linker.requestBinding("com.prirerex.Android.analytics.SearchEvents", ArticleEvents.class, getClass().getClassLoader());
    _settingsService = (Binding<SettingsService>) linker.requestBinding("com.prirerex.Android.configuration.SettingsService", ArticleEvents.class, getClass().getClassLoader());
  }

  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Every dependency is listed as a members-injection binding, because ArticleEvents takes all
    // of them through fields and none through its constructor.
    injectMembersBindings.add(_tracker);
    injectMembersBindings.add(_collectionEvents);
    injectMembersBindings.add(_referralMetrics);
    injectMembersBindings.add(_searchEvents);
    injectMembersBindings.add(_settingsService);
  }

  @Override public ArticleEvents get() {
    ArticleEvents result = new ArticleEvents();
    injectMembers(result);
    return result;
  }

  /**
   * Assigns the package-private fields directly from their bindings, which relies on this adapter
   * sharing ArticleEvents' package.
   */
  @Override public void injectMembers(ArticleEvents object) {
    object._tracker = _tracker.get();
    object._collectionEvents = _collectionEvents.get();
    object._referralMetrics = _referralMetrics.get();
    object._searchEvents = _searchEvents.get();
    object._settingsService = _settingsService.get();
  }

}
