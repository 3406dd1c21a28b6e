/*
 * Dagger binding that creates SearchEvents and injects its referral-metrics and tracker fields,
 * once attach has resolved both by type-name key. get pairs the empty constructor with
 * injectMembers, so every instance it hands out is fully injected.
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
public final class SearchEvents$$InjectAdapter extends Binding<SearchEvents>
        implements Provider<SearchEvents>, MembersInjector<SearchEvents> {

    private Binding<ReferralMetrics> _referralMetrics;
    private Binding<AnalyticsTracker> _tracker;

    public SearchEvents$$InjectAdapter() {
        // true flags the binding as a singleton, matching the @Singleton on SearchEvents.
        super("com.prirerex.Android.analytics.SearchEvents", "members/com.prirerex.Android.analytics." +
                "SearchEvents", true, SearchEvents.class);
    }

    @Override
    public void attach(Linker linker){
        _tracker = (Binding<AnalyticsTracker>) linker.requestBinding("com.prirerex.Android.analytics.AnalyticsTracker", SearchEvents.class,
                getClass().getClassLoader());
        _referralMetrics = (Binding<ReferralMetrics>) linker.requestBinding("com.prirerex.Android.analytics.metrics.ReferralMetrics", SearchEvents.class,
                getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings){
        // Both are member-injection dependencies. The constructor needs none.
        injectMembersBindings.add(_tracker);
        injectMembersBindings.add(_referralMetrics);
    }

    @Override
    public SearchEvents get(){
        SearchEvents result = new SearchEvents();
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(SearchEvents object){
        // Both binding fields start null, so this fails with a null pointer if attach has not run.
        object._tracker = _tracker.get();
        object._referralMetrics = _referralMetrics.get();
    }
}
