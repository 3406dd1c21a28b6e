/*
 * Dagger binding that creates BannerEvents and fills its three injected fields. attach resolves
 * the tracker, collection-event and referral-metrics bindings, using each type's full name as the
 * key. get builds an instance with the no-argument constructor and passes it to injectMembers,
 * which copies each resolved value in. attach must run before get or injectMembers, because the
 * three binding fields stay null until it does.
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
public final class BannerEvents$$InjectAdapter extends Binding<BannerEvents>
        implements Provider<BannerEvents>, MembersInjector<BannerEvents> {

    private Binding<AnalyticsTracker> _tracker;
    private Binding<CollectionEvents> _collectionEvents;
    private Binding<ReferralMetrics> _referralMetrics;

    public BannerEvents$$InjectAdapter() {
        // The arguments are the provide key, the members key, and true to mark the binding as a
        // singleton, which matches the @Singleton on BannerEvents.
        super("com.prirerex.Android.analytics.BannerEvents", "members/com.prirerex.Android.analytics." +
                "BannerEvents", true, BannerEvents.class);
    }

    @Override
    public void attach(Linker linker){
        _tracker = (Binding<AnalyticsTracker>) linker.requestBinding("com.prirerex.Android.analytics.AnalyticsTracker", BannerEvents.class,
                getClass().getClassLoader());
        _collectionEvents = (Binding<CollectionEvents>) linker.requestBinding("com.prirerex.Android.analytics.CollectionEvents", BannerEvents.class,
                getClass().getClassLoader());
        _referralMetrics = (Binding<ReferralMetrics>) linker.requestBinding("com.prirerex.Android.analytics.metrics.ReferralMetrics", BannerEvents.class,
                getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings){
        // All three count as member-injection dependencies. Nothing goes into the provider set
        // because the constructor takes no arguments.
        injectMembersBindings.add(_tracker);
        injectMembersBindings.add(_collectionEvents);
        injectMembersBindings.add(_referralMetrics);
    }

    @Override
    public BannerEvents get(){
        BannerEvents result = new BannerEvents();
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(BannerEvents object){
        // Direct assignment works only because the target fields are package-private and this
        // adapter is in the same package.
        object._tracker = _tracker.get();
        object._collectionEvents = _collectionEvents.get();
        object._referralMetrics = _referralMetrics.get();
    }
}
