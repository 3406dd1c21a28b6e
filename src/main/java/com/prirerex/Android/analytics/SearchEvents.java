/*
 * Tracks search executions and result views. The current term lives in SearchMetrics and the
 * previously reported term in _cachedSearchTerm, so a new search can be marked as refining the
 * last one. setSearchTerm records the term, trackSearchExecution reports it and copies it into the
 * referral metrics, and trackSearchViewResults reports each distinct result element once.
 * clearSearchMetrics resets both term fields.
 */
package com.prirerex.Android.analytics;

import com.prirerex.Android.analytics.metrics.CollectionMetrics;
import com.prirerex.Android.analytics.metrics.ReferralMetrics;
import com.prirerex.Android.analytics.metrics.SearchMetrics;
import com.prirerex.Android.model.joins.CollectionElement;
import com.google.common.base.Strings;

import java.util.Objects;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class SearchEvents {
    @Inject ReferralMetrics _referralMetrics;
    @Inject AnalyticsTracker _tracker;

    private String _cachedSearchTerm = null;
    /**
     * Compared by reference, so the same element object is reported as a results view only once,
     * until resetCachedContentElement clears it.
     */
    private CollectionElement _cachedContentElement = null;
    private SearchMetrics _searchMetrics = new SearchMetrics();

    @Inject public SearchEvents() {
    }

    public void trackSearchExecution(CollectionElement collectionElement) {
        _searchMetrics.resetSearchPosition();
        _searchMetrics.resetSearchResultCount();
        CollectionMetrics collectionMetrics = new CollectionMetrics(collectionElement);
        // Example: after a search for "cats" has been executed, executing "dogs" tags the
        // collection metrics and the search metrics' refining field with "cats", and then the
        // cache becomes "dogs".
        if (!Strings.isNullOrEmpty(_cachedSearchTerm)) {
            collectionMetrics.setSearchCollectionMetrics(_cachedSearchTerm);
            _searchMetrics.setData("refining", _cachedSearchTerm);
        }
        _cachedSearchTerm = _searchMetrics.getSearchTerm();
        _referralMetrics.setSerchTerm(_searchMetrics.getSearchTerm());
        _tracker.trackAction("SearchExecution", _searchMetrics.getMapForObject(), collectionMetrics.getMapForObject());
    }

    public void trackSearchViewResults(CollectionElement collectionElement, int resultCount) {
        if (collectionElement.getCollection().isSearch() && _cachedContentElement != collectionElement) {
            // Objects.equals treats two null terms as equal, so a view before any term is set adds
            // no refining value.
            if (!Objects.equals(_cachedSearchTerm, _searchMetrics.getSearchTerm())) {
                _searchMetrics.setData("refining", _cachedSearchTerm);
                _cachedSearchTerm = _searchMetrics.getSearchTerm();
            }
            _cachedContentElement = collectionElement;
            _searchMetrics.setSearchResultCount(resultCount);
            _searchMetrics.resetSearchPosition();
            _tracker.trackState("SearchResultsView", _searchMetrics.getPageName(), _searchMetrics.getMapForObject());
        }
    }

    /**
     * There is no element check here, so every call reports a results view with the count forced
     * to zero.
     */
    public void trackEmptySearchViewResults() {
        _searchMetrics.resetSearchPosition();
        _searchMetrics.setSearchResultCount(0);
        _tracker.trackState("SearchResultsView", _searchMetrics.getPageName(), _searchMetrics.getMapForObject());
    }

    public void setSearchTerm(String queryText) {
        // A null or empty query keeps the previous term.
        if (!Strings.isNullOrEmpty(queryText)) {
            _searchMetrics.setSearchTerm(queryText);
        }
    }

    public String getSearchTerm() {
        return _searchMetrics.getSearchTerm();
    }

    public void resetCachedContentElement() {
        _cachedContentElement = null;
    }

    public void clearSearchMetrics() {
        _searchMetrics.clearMetrics();
        _cachedSearchTerm = null;
    }
}
