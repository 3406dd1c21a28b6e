/*
 * Dagger binding that constructs CollectionEvents and injects its tracker, referral-metrics and
 * search-event fields. After attach has looked up the three bindings, get creates an instance
 * through the empty constructor, and injectMembers fills each field from its binding. The binding
 * fields are null until attach runs, so calling either method earlier fails with a null pointer.
 */
package com.prirerex.Android.analytics;

import com.prirerex.Android.analytics.metrics.ReferralMetrics;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Binding which supports constructor injection.
 */
public final class CollectionEvents$$InjectAdapter extends Binding<CollectionEvents>
        implements Provider<CollectionEvents>, MembersInjector<CollectionEvents> {

    private Binding<AnalyticsTracker> _tracker;
    private Binding<ReferralMetrics> _referralMetrics;
    private Binding<SearchEvents> _searchEvents;

    public CollectionEvents$$InjectAdapter() {
        // true makes this a singleton binding, in line with the @Singleton on CollectionEvents.
        // The second key serves members-only injection.
        super("com.prirerex.Android.analytics.CollectionEvents", "members/com.prirerex.Android.analytics." +
                "CollectionEvents", true, CollectionEvents.class);
    }

    @Override
    public void attach(Linker linker){
        _tracker = (Binding<AnalyticsTracker>) linker.requestBinding("com.prirerex.Android.analytics.AnalyticsTracker", CollectionEvents.class,
                getClass().getClassLoader());
        _referralMetrics = (Binding<ReferralMetrics>) linker.requestBinding("com.prirerex.Android.analytics.metrics.ReferralMetrics", CollectionEvents.class,
                getClass().getClassLoader());
        // Requesting SearchEvents here gives CollectionEvents the search tracker it reads the
        // current term from and whose search metrics it clears.
        _searchEvents = (Binding<SearchEvents>) linker.requestBinding("com.prirerex.Android.analytics.SearchEvents", CollectionEvents.class,
                getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings){
        // These are reported only as member-injection dependencies, since construction needs none.
        injectMembersBindings.add(_tracker);
        injectMembersBindings.add(_referralMetrics);
        injectMembersBindings.add(_searchEvents);
    }

    @Override
    public CollectionEvents get(){
        // Every instance handed out by get is fully injected before it is returned.
        CollectionEvents result = new CollectionEvents();
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(CollectionEvents object){
        object._tracker = _tracker.get();
        object._referralMetrics = _referralMetrics.get();
        object._searchEvents = _searchEvents.get();
    }
}
