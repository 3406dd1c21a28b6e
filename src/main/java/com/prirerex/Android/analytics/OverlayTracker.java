/*
 * Sends overlay start, stop and URL-click events, each tagged with metrics for the overlay, its
 * article and the enclosing collection element. The constructor injects the tracker from the
 * application graph and builds the three metric objects once. Every later event from one instance
 * reuses those same objects.
 */
package com.prirerex.Android.analytics;

import com.prirerex.Android.MainApplication;
import com.prirerex.Android.analytics.metrics.ArticleMetrics;
import com.prirerex.Android.analytics.metrics.CollectionMetrics;
import com.prirerex.Android.analytics.metrics.OverlayMetrics;
import com.prirerex.Android.articlemodel.Overlay;
import com.prirerex.Android.model.Article;
import com.prirerex.Android.model.joins.CollectionElement;

import javax.inject.Inject;

public class OverlayTracker {
    @Inject AnalyticsTracker _tracker;

    protected Overlay _overlay;
    protected Article _article;

    protected OverlayMetrics _overlayMetrics;
    protected ArticleMetrics _articleMetrics;
    protected CollectionMetrics _collectionMetrics;

    public OverlayTracker(Overlay overlay, Article article, CollectionElement ce) {
        // Injection comes first because every tracking method needs _tracker, and only this call
        // sets it.
        MainApplication.getApplication().getApplicationGraph().inject(this);
        _overlay = overlay;
        _article = article;
        _overlayMetrics = new OverlayMetrics(_overlay);
        _articleMetrics = new ArticleMetrics(_article);
        _collectionMetrics = new CollectionMetrics(ce);
    }

    public void trackView() {
    }

    /**
     * The flag picks which engagement map is sent, auto-play or user-initiated. The other three
     * maps are the same either way.
     */
    public void trackStart(boolean isAutoplay) {
        if (isAutoplay) {
            _tracker.trackAction("OverlayStart", _overlayMetrics.getMapForObject(), _articleMetrics.getMapForObject(), OverlayMetrics.ENGAGEMENT_AUTO_PLAY.getMapForObject(), _collectionMetrics.getMapForObject());
        }
        else {
            _tracker.trackAction("OverlayStart", _overlayMetrics.getMapForObject(), _articleMetrics.getMapForObject(), OverlayMetrics.ENGAGEMENT_USER_INITIATED.getMapForObject(), _collectionMetrics.getMapForObject());
        }
    }

    public void trackStop() {
        _tracker.trackAction("OverlayStop", _overlayMetrics.getMapForObject(), _articleMetrics.getMapForObject(), _collectionMetrics.getMapForObject());
    }

    /**
     * The URL and its destination kind go to the tracker together with the three context maps.
     */
    public void trackUrlClick(String url, AnalyticsTracker.UrlDestination urlDestination) {
        _tracker.trackURLClick(url, urlDestination, _overlayMetrics.getMapForObject(), _articleMetrics.getMapForObject(), _collectionMetrics.getMapForObject());
    }

}
