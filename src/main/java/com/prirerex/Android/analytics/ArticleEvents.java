/*
 * Turns article interactions (scroll, click, view, impression, preview and social share) into
 * AnalyticsTracker calls. Each handler builds metric objects (content, article or ad, search,
 * share, app, metered) and merges their maps with shared state from CollectionEvents and
 * ReferralMetrics. The result is sent as an action, or as a state for views. Scroll and click
 * update ReferralMetrics first, so the event that follows carries the new gesture. Preview and the
 * shared helper only log when the element is not an Article, while social share silently sends
 * nothing.
 */
package com.prirerex.Android.analytics;

import com.prirerex.Android.analytics.metrics.AdMetrics;
import com.prirerex.Android.analytics.metrics.AppMetrics;
import com.prirerex.Android.analytics.metrics.ArticleMetrics;
import com.prirerex.Android.analytics.metrics.ContentMetrics;
import com.prirerex.Android.analytics.metrics.MeteredMetrics;
import com.prirerex.Android.analytics.metrics.ReferralMetrics;
import com.prirerex.Android.analytics.metrics.SearchMetrics;
import com.prirerex.Android.analytics.metrics.ShareMetrics;
import com.prirerex.Android.configuration.SettingsService;
import com.prirerex.Android.debug.log.DpsLog;
import com.prirerex.Android.debug.log.DpsLogCategory;
import com.prirerex.Android.model.Article;
import com.prirerex.Android.model.ContentElement;
import com.prirerex.Android.model.joins.CollectionElement;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class ArticleEvents {
    @Inject SearchEvents _searchEvents;
    @Inject CollectionEvents _collectionEvents;
    @Inject ReferralMetrics _referralMetrics;
    @Inject SettingsService _settingsService;
    @Inject AnalyticsTracker _tracker;
    
    @Inject
    public ArticleEvents() {
        
    }

    public void trackScroll(CollectionElement collectionElement) {
        // The scrolled element itself becomes the referral source before ArticleScroll is sent as
        // an action.
        _referralMetrics.setMetrics(collectionElement, ReferralMetrics.GestureType.SCROLL);
        trackArticleEvent("ArticleScroll", collectionElement, false);
    }

    public void trackClick(CollectionElement collectionElement, CollectionElement parentCollectionElement) {
        // Unlike scroll, the referral comes from the parent element, while the event describes the
        // clicked child.
        _referralMetrics.setMetrics(parentCollectionElement, ReferralMetrics.GestureType.CLICK);
        trackArticleEvent("ArticleClick", collectionElement, false);
    }

    public void trackView(CollectionElement collectionElement) {
        // The only handler that sends a state, with a page name, rather than an action.
        trackArticleEvent("ArticleView", collectionElement, true);
    }

    public void trackPreview(ContentElement contentElement, double dwellTime) {
        // instanceof is false for null, so a null element also falls through to the log message.
        if (contentElement instanceof Article) {
            ContentMetrics contentMetrics = new ContentMetrics();
            contentMetrics.setMetrics(contentElement);
            MeteredMetrics meteredMetrics = new MeteredMetrics();
            meteredMetrics.setDwellTime(dwellTime);
            // Ads use AdMetrics and other articles use ArticleMetrics. Both branches pass the same
            // four other maps in the same order, so the metered dwell-time map, merged last, wins
            // on a duplicate key.
            if (contentElement.isAd()) {
                AdMetrics adMetrics = new AdMetrics();
                adMetrics.setMetrics(contentElement);
                _tracker.trackAction("ArticlePreview", adMetrics.getMapForObject(),
                        contentMetrics.getMapForObject(),
                        _collectionEvents.getStateData(),
                        _referralMetrics.getMapForObject(),
                        meteredMetrics.getMapForObject());
            } else {
                ArticleMetrics articleMetrics = new ArticleMetrics();
                articleMetrics.setMetrics(contentElement);
                _tracker.trackAction("ArticlePreview", articleMetrics.getMapForObject(),
                        contentMetrics.getMapForObject(),
                        _collectionEvents.getStateData(),
                        _referralMetrics.getMapForObject(),
                        meteredMetrics.getMapForObject());
            }            
        } else {
            DpsLog.d(DpsLogCategory.ANALYTICS,"Null or wrong content element for tracking article events");
        }
    }

    public void trackSocialShare(CollectionElement collectionElement, String shareChannel) {
         // A null collectionElement gives null content, which the instanceof check rejects, so
         // nothing is sent or logged.
         ContentElement contentElement = collectionElement != null ? collectionElement.getContentElement() : null;
        if (contentElement instanceof Article) {

            ShareMetrics shareMetrics = new ShareMetrics();
            shareMetrics.setMetrics(shareChannel);
            ArticleMetrics article = new ArticleMetrics();
            article.setMetrics(contentElement);
            // App metrics are built from the configured project ID and merged last, after the
            // referral data.
            AppMetrics  appMetrics = new AppMetrics(_settingsService.getProjectId());
            _tracker.trackAction("SocialShare", shareMetrics.getMapForObject(), article.getMapForObject(),
                    _referralMetrics.getMapForObject(), appMetrics.getMapForObject());

        }
    }


    public void trackImpression( CollectionElement collectionElement) {

        trackArticleEvent("ArticleImpression", collectionElement, false);
    }


    private void trackArticleEvent(String eventName, CollectionElement collectionElement, boolean isState) {

        ContentMetrics contentMetrics = new ContentMetrics();
        contentMetrics.setMetrics(collectionElement);
        SearchMetrics searchMetrics = new SearchMetrics();
        // The search term is recorded for every event. The position is 1-based and set only when
        // an element is given; for example, index 0 becomes position 1.
        searchMetrics.setData("term", _searchEvents.getSearchTerm());
        if (collectionElement != null) {
            searchMetrics.setSearchPosition(collectionElement.getIndex() + 1);
        }
        ContentElement<?> content = collectionElement != null ? collectionElement.getContentElement() : null;
        if (content instanceof Article) {
            String pageName = null;
            Map<String, Object> data;
            if (content.isAd()) {
                AdMetrics adMetrics = new AdMetrics();
                adMetrics.setMetrics(content);
                pageName = adMetrics.getPageName();
                // In a search collection, the cached search content is reset and CollectionEvents
                // receives the term before getStateData is read, so the merged state already
                // reflects the search. Search metrics are merged only in this case.
                if (collectionElement.getCollection().isSearch()) {
                    _searchEvents.resetCachedContentElement();
                    _collectionEvents.updateSearchMetrics(searchMetrics.getSearchTerm());
                    data = AnalyticsTracker.combineMetrics(adMetrics.getMapForObject(),
                                    contentMetrics.getMapForObject(),
                                    _collectionEvents.getStateData(),
                                    _referralMetrics.getMapForObject(),
                                    searchMetrics.getMapForObject());
                } else {
                    // Outside search, ad events still carry referral metrics.
                    data = AnalyticsTracker.combineMetrics(adMetrics.getMapForObject(),
                            contentMetrics.getMapForObject(),
                            _collectionEvents.getStateData(),
                            _referralMetrics.getMapForObject());
                }
            } else {
                ArticleMetrics articleMetrics = new ArticleMetrics();
                articleMetrics.setMetrics(content);
                pageName = articleMetrics.getPageName();
                if (collectionElement.getCollection().isSearch()) {
                    _searchEvents.resetCachedContentElement();
                    _collectionEvents.updateSearchMetrics(searchMetrics.getSearchTerm());
                    data = AnalyticsTracker.combineMetrics(articleMetrics.getMapForObject(),
                                    contentMetrics.getMapForObject(),
                                    _collectionEvents.getStateData(),
                                    _referralMetrics.getMapForObject(),
                                    searchMetrics.getMapForObject());
                } else {
                    // Non-ad articles outside search omit referral metrics, unlike the ad branch
                    // above.
                    data = AnalyticsTracker.combineMetrics(articleMetrics.getMapForObject(),
                            contentMetrics.getMapForObject(),
                            _collectionEvents.getStateData());
                }
            }

            // The page name from the ad or article metrics is used only for states; actions drop
            // it.
            if (isState) {
                _tracker.trackState(eventName, pageName, data);
            } else {
                _tracker.trackAction(eventName, data);
            }
        } else {
            DpsLog.d(DpsLogCategory.ANALYTICS,"Null or wrong content element for tracking article events");
        } 
    }
}
