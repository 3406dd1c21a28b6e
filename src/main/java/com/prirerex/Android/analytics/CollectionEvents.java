/*
 * Tracks collection scrolls, clicks, views, opens, impressions and downloads. The current
 * collection's metrics live in one shared CollectionMetrics, which BannerEvents reads through
 * getStateData. trackOpen, trackView, trackScroll and the update methods overwrite that shared
 * state; clicks attach it to their event; impressions and download events use throwaway metrics,
 * so they leave it alone. A one-shot flag set by ignoreNextView suppresses the next view report.
 * For search collections, this class only copies the current term from SearchEvents.
 */
package com.prirerex.Android.analytics;

import com.prirerex.Android.analytics.metrics.CollectionMetrics;
import com.prirerex.Android.analytics.metrics.NestedMetrics;
import com.prirerex.Android.analytics.metrics.ReferralMetrics;
import com.prirerex.Android.collectionview.CollectionContext;
import com.prirerex.Android.model.Collection;
import com.prirerex.Android.model.ContentElement;
import com.prirerex.Android.model.joins.CollectionElement;
import com.prirerex.Android.signal.collection.ISignalingPagedChunk;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class CollectionEvents {
    @Inject AnalyticsTracker _tracker;
    @Inject ReferralMetrics _referralMetrics;
    @Inject SearchEvents _searchEvents;

    /**
     * One-shot flag. The next trackView clears it and skips its report. A trackOpen that sees a
     * new collection also clears it, but still reports.
     */
    private boolean _ignoreNextView = false;
    /**
     * Metrics of the collection currently on screen, kept across calls and returned by
     * getStateData.
     */
    private CollectionMetrics _collectionMetrics = new CollectionMetrics();

    @Inject public CollectionEvents() { }

    public void trackScroll(CollectionElement collectionElement) {
        _collectionMetrics.setMetrics(collectionElement);
        _referralMetrics.setMetrics(collectionElement, ReferralMetrics.GestureType.SCROLL);
        _tracker.trackAction("CollectionScroll", _collectionMetrics.getMapForObject());
    }

    public void trackClick(CollectionElement collectionElement, CollectionElement parentCollectionElement) {
        NestedMetrics nestedMetrics = new NestedMetrics();
        nestedMetrics.setMetrics(collectionElement);
        _referralMetrics.setMetrics(parentCollectionElement, ReferralMetrics.GestureType.CLICK);
        // The clicked child's metrics are sent together with the cached metrics of the enclosing
        // collection, so what is sent depends on the last open, view, scroll or update.
        _tracker.trackAction("CollectionClick", nestedMetrics.getMapForObject(), _collectionMetrics.getMapForObject(), _referralMetrics.getMapForObject());
    }

    public void ignoreNextView() {
        _ignoreNextView = true;
    }

    public void trackView(CollectionElement collectionElement, CollectionContext context) {
        // A pending ignore is consumed here and nothing is sent. The cached metrics stay as they
        // were.
        if (_ignoreNextView) {
            _ignoreNextView = false;
        } else if ((collectionElement == null) || (collectionElement.getCollection() == null) ||
                   !collectionElement.getCollection().isSearch()) {   // Not search (searches have their own tracking)
            _collectionMetrics.setMetrics(collectionElement);
            if (isCollectionHome(collectionElement, context)) {
                _collectionMetrics.setData("type", CollectionMetrics.CollectionType.HOME);
            }
            _tracker.trackState("CollectionView", _collectionMetrics.getPageName(), _collectionMetrics.getMapForObject(), _referralMetrics.getMapForObject());
        }
    }

    public void trackOpen(CollectionElement collectionElement, CollectionContext context) {
        if ((collectionElement != null) && (collectionElement.getCollection() != null)
                                        && collectionElement.getCollection().isSearch()) {
            // For a search collection, only the current search term goes into the cached metrics,
            // and no open event is sent.
            _collectionMetrics.setSearchCollectionMetrics(_searchEvents.getSearchTerm());
        } else {
            ContentElement<?> content = collectionElement.getContentElement();
            // Only a change of collection name counts as an open. Reopening the collection that is
            // already cached sends nothing and does not increment its view count.
            if (!content.getName().equals(_collectionMetrics.getCollectionName())) {
                if (_ignoreNextView) {
                    _ignoreNextView = false;
                }
                // Moving to another collection clears the previous search context in SearchEvents.
                _searchEvents.clearSearchMetrics();
                _collectionMetrics.setMetrics(collectionElement);
                Collection collection = (Collection) content;
                // The value returned by incrementViewCount is reported as the open count.
                _collectionMetrics.setCollectionOpenCount(collection.incrementViewCount());
                if (isCollectionHome(collectionElement, context)) {
                    _collectionMetrics.setData("type", CollectionMetrics.CollectionType.HOME);
                }
                _tracker.trackState("CollectionOpen", _collectionMetrics.getPageName(), _collectionMetrics.getMapForObject(), _referralMetrics.getMapForObject());
            }
        }
    }

    /**
     * A collection counts as home when the drawer's top-level collection has no leading chunk, or
     * when that chunk's first viewable element equals the given element. For example, a leading
     * chunk with three viewable elements whose element 0 equals collectionElement gives true. A
     * chunk with zero viewable elements, or a null first element, gives false.
     */
    private boolean isCollectionHome(CollectionElement collectionElement, CollectionContext context) {
        boolean isHome = false;
        Collection topLevelCollection = context.getDrawerCollection();    // Get top level collection
        if (topLevelCollection.getLeadingChunk() == null) {
            isHome = true;
        } else {
            ISignalingPagedChunk leadingPagedChunk = topLevelCollection.getLeadingChunk();    // Get first chunk in the top level collection
            if (leadingPagedChunk.currentViewableSize() > 0) {
                CollectionElement firstElementInTopLevelCollection = leadingPagedChunk.getViewableElement(0);
                if (firstElementInTopLevelCollection != null) {
                    isHome = firstElementInTopLevelCollection.equals(collectionElement);
                }
            }
        }
        return isHome;
    }

    public void trackImpression(CollectionElement collectionElement) {
        NestedMetrics nestedMetrics = new NestedMetrics();
        nestedMetrics.setMetrics(collectionElement);
        // Fresh metrics keep an impression from overwriting the cached collection state.
        CollectionMetrics colMetrics = new CollectionMetrics();
        colMetrics.setMetrics(collectionElement);

        _tracker.trackAction("CollectionImpression", nestedMetrics.getMapForObject(), colMetrics.getMapForObject(), _referralMetrics.getMapForObject());
    }

    public void trackDownloadStart(Collection collection) {
        CollectionMetrics metrics = new CollectionMetrics();
        // Download events describe the collection itself with type STATIC, whatever is cached.
        metrics.setMetrics(collection, CollectionMetrics.CollectionType.STATIC);
        metrics.setData("gesture", "Save Collection");
        _tracker.trackAction("CollectionDownloadStart", metrics.getMapForObject());
    }

    public void trackDownloadCompleteByPinning(Collection collection) {
        CollectionMetrics metrics = new CollectionMetrics();
        metrics.setMetrics(collection, CollectionMetrics.CollectionType.STATIC);
        metrics.setData("gesture", "Save Collection");
        _tracker.trackAction("CollectionDownloadComplete", metrics.getMapForObject());
    }

    public void trackDownloadTerminatedByUserCancellation(Collection collection) {
        trackDownloadTerminated(collection, "User Canceled");
    }

    public void trackDownloadTerminatedByError(Collection collection) {
        trackDownloadTerminated(collection, "Download Error");
    }

    public void trackDownloadTerminatedByNoStorage(Collection collection) {
        trackDownloadTerminated(collection, "No Storage Available");
    }

    /**
     * Used for all three termination reasons. The reason string goes into the error field, next to
     * the same gesture label used for start and completion.
     */
    private void trackDownloadTerminated(Collection collection, String error) {
        CollectionMetrics metrics = new CollectionMetrics();
        metrics.setMetrics(collection, CollectionMetrics.CollectionType.STATIC);
        metrics.setData("error", error);
        metrics.setData("gesture", "Save Collection");
        _tracker.trackAction("CollectionDownloadTerminated", metrics.getMapForObject());
    }

    /**
     * Exposes the cached collection metrics map so other trackers, such as BannerEvents, can
     * attach it to their own events.
     */
    public Map<String, Object> getStateData() {
        return _collectionMetrics.getMapForObject();
    }

    public void updateMetrics(Collection collection) {
        _collectionMetrics.setMetrics(collection, CollectionMetrics.CollectionType.STATIC);
    }

    public void updateSearchMetrics(String searchTerm) {
        _collectionMetrics.setSearchCollectionMetrics(searchTerm);
    }

    /**
     * Resets the cached state that trackOpen compares names against and that getStateData returns.
     */
    public void clearCachedCollectionMetrics() {
        _collectionMetrics.clearMetrics();
    }
}
