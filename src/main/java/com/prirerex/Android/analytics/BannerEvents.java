/*
 * Reports banner clicks and impressions to the analytics tracker. Each event carries a fresh
 * metrics map built from the banner's element, the current collection state from CollectionEvents,
 * and the referral map.
 */
package com.prirerex.Android.analytics;

import com.prirerex.Android.analytics.metrics.BannerMetrics;
import com.prirerex.Android.analytics.metrics.ReferralMetrics;
import com.prirerex.Android.model.joins.CollectionElement;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class BannerEvents {
    @Inject ReferralMetrics _referralMetrics;
    @Inject AnalyticsTracker _tracker;

    @Inject CollectionEvents _collectionEvents;

    private BannerMetrics _bannerMetrics = new BannerMetrics();

    @Inject public BannerEvents() { }

    public void trackClick(CollectionElement collectionElement, CollectionElement parentCollectionElement) {
        BannerMetrics bannerMetrics = new BannerMetrics();
        bannerMetrics.setMetrics(collectionElement);
        // This is set before the referral map is read below, so the event records the parent
        // element as the referrer, with a click gesture.
        _referralMetrics.setMetrics(parentCollectionElement, ReferralMetrics.GestureType.CLICK);
        _tracker.trackAction("BannerClick", bannerMetrics.getMapForObject(), _collectionEvents.getStateData(), _referralMetrics.getMapForObject());
    }
    public void trackImpression(CollectionElement collectionElement) {
        BannerMetrics _bannerMetrics = new BannerMetrics();
        _bannerMetrics.setMetrics(collectionElement);
        // Unlike a click, an impression does not touch the referral metrics and sends whatever was
        // last set there.
        _tracker.trackAction("BannerImpression", _bannerMetrics.getMapForObject(), _collectionEvents.getStateData(), _referralMetrics.getMapForObject());
    }

}
