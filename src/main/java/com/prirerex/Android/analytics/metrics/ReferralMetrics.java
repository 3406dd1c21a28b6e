package com.prirerex.Android.analytics.metrics;

import com.prirerex.Android.debug.log.DpsLog;
import com.prirerex.Android.debug.log.DpsLogCategory;
import com.prirerex.Android.model.Article;
import com.prirerex.Android.model.Collection;
import com.prirerex.Android.model.ContentElement;
import com.prirerex.Android.model.joins.CollectionElement;

import javax.inject.Singleton;

/**
 * An object representing collection or article referral metrics, such as the referrer
 * and the entity.
 */
@Singleton
public class ReferralMetrics extends AnalyticsMetrics {

    /**
     * The gesture used to access the data.
     */
    public enum GestureType {
        /**
         * Clicked screen
         */
        CLICK("click"),

        /**
         * Swipe gesture
         */
        SWIPE("swipe"),

        /**
         * Up navigation
         */
        UP("up"),

        /**
         * Back button
         */
        BACK("back"),

        /**
         * Clicked navigation
         */
        NAVTO("navto"),
        /**
         * Page scroll
         */
        SCROLL("scroll"),

        /**
         * Search result
         */
        SEARCH("search");

        private final String _value;

        GestureType(String value) {
            _value = value;
        }

        @Override
        public String toString() {
            return _value;
        }
    }

    /**
     * The type of entity being referred.
     */
    public enum EntityType {
        /**
         * The entity referred is a collection.
         */
        COLLECTION("collection"),
        /**
         * The entity referred is an article.
         */
        ARTICLE("article");

        private final String _value;

        EntityType(String value) {
            _value = value;
        }

        @Override
        public String toString() {
            return _value;
        }
    }

    /**
     * Stays null until setSerchTerm is called, so an earlier search referral is named "Search
     * Collection for null". The value survives clearMetrics.
     */
    private String _cachedSearchTerm = null;

    /**
     * Sets the metrics for the given collection and gesture
     *
     * @param collectionElement The Collection Element for this referral metrics
     * @param gesture                 The gesture that was used for this referral.
     */
    public void setMetrics(CollectionElement collectionElement, GestureType gesture) {
        // Removes only the four referral keys; see the clearMetrics override.
        clearMetrics();
        if (collectionElement != null) {
            ContentElement<?> contentElement = collectionElement.getContentElement();
            if (contentElement instanceof Collection) {
                Collection collection = (Collection) contentElement;
                // The search check uses the referred collection. Search
                // referrals set no type and return early.
                if (collection != null && collection.isSearch()) {
                    String searchCollectionName = "Search Collection for " + _cachedSearchTerm;
                    setData("name", searchCollectionName);
                    setData("title", searchCollectionName);
                    setData("gesture", gesture);
                    return;
                } else {
                    setData("type", EntityType.COLLECTION);
                }

            } else if (contentElement instanceof Article) {
                setData("type", EntityType.ARTICLE);
            }

            // Content that is neither a Collection nor an Article still gets name, title and
            // gesture, but no type.
            setData("name", contentElement.getName());
            setData("title", contentElement.getTitle());
            setData("gesture", gesture);
        } else {
            DpsLog.d(DpsLogCategory.ANALYTICS, "Empty Referral Metrics created due to missing CollectionElement");
        }
    }

    /**
     * Caches the terms of the search to be used when a search referral is made.
     *
     * @param term The search term to cache
     */
    public void setSerchTerm(String term) {
        _cachedSearchTerm = term;
    }

    @Override
    protected void clearMetrics() {
        // Only these four keys are removed; any other key stays across setMetrics calls.
        setData("type", null);
        setData("name", null);
        setData("title", null);
        setData("gesture", null);
    }

    @Override
    public String getPrefix() {
        return "dps.ref.";
    }
}
