package com.prirerex.Android.analytics.metrics;

import com.prirerex.Android.debug.log.DpsLog;
import com.prirerex.Android.debug.log.DpsLogCategory;
import com.prirerex.Android.entitlement.Entitlement;
import com.prirerex.Android.model.Collection;
import com.prirerex.Android.model.ContentElement;
import com.prirerex.Android.model.joins.CollectionElement;

/**
 * An object representing a Collection to be reported to the DPS analytics.
 */
public class CollectionMetrics extends AnalyticsMetrics {
    /**
     * An enumeration which identifies the type of a collection.
     */
    public enum CollectionType {
        /**
         * A static collection.
         */
        STATIC("static"),

        /**
         * A dynamic collection.
         */
        DYNAMIC("dynamic"),

        /**
         * A menu collection.
         */
        MENU("menu"),

        /**
         * A top-level collection that is not contained in another collection.
         */
        HOME("home"),

        /**
         * A search collection.
         */
        SEARCH("search");

        /**
         * toString returns this lowercase value, e.g. HOME prints "home".
         */
        private final String _value;

        CollectionType(String value) {
            _value = value;
        }

        @Override
        public String toString() {
            return _value;
        }
    }

    /**
     * Creates a new, empty CollectionMetrics object. Metrics must be set using setMetrics(CollectionElement)
     * when using this constructor.
     */
    public CollectionMetrics() {
        super();
    }

    /**
     * Creates an initialized CollectionMetrics object for the given collection element.
     *
     * @param collectionElement The model object that can hold the collection.
     */
    public CollectionMetrics(CollectionElement collectionElement) {
        super();

        setMetrics(collectionElement);
    }

    /**
     * Sets all of the metrics on this object from the collection
     * @param collectionElement A collection element that encapsulates the collection for metrics
     */
    public void setMetrics(CollectionElement collectionElement) {
        // Unlike the article metrics, non-collection input clears all metrics here.
        ContentElement<?> contentElement = collectionElement != null ? collectionElement.getContentElement() : null;
        if (contentElement instanceof Collection) {
            //Collection type is a little more complicated so we handle it first
            CollectionType type;

            Collection collectionElementCollection = collectionElement.getCollection();
            // No containing collection means top level, so HOME; any container gives STATIC.
            // DYNAMIC and MENU are never chosen here.
            if (collectionElementCollection == null) {
                type = CollectionType.HOME;
            } else {
                type = CollectionType.STATIC;
            }

            setMetrics((Collection)contentElement, type);
        } else {
            clearMetrics();
            DpsLog.d(DpsLogCategory.ANALYTICS, "Empty Collection Metrics created due to missing CollectionElement");
        }
    }

    /**
     * Sets all of the metrics on this object from the collection
     * @param collection The collection to get this metrics on
     * @param type A type enum which identifies the type of this collection
     */
    public void setMetrics(Collection collection, CollectionType type) {
        clearMetrics();

        setData("name", collection.getName());
        setData("title", collection.getTitle());
        // The enum object itself is stored, so a String check on this value fails.
        setData("type", type);

        // Subscriber keys are put without the collection prefix, so getData cannot reach them.
        Entitlement entitlement = collection.getEntitlement();
        if (entitlement != null) {
            if (entitlement.getSubscriberId() != null) {
                _metrics.put("dps.subscriber.id", entitlement.getSubscriberId());
            }
            if (entitlement.getSubscriberType() != null) {
                _metrics.put("dps.subscriber.type", entitlement.getSubscriberType());
            }
        }

        if (collection.getLayout() != null) {
            setData("layoutName", (collection.getLayout()).getName());
        } else {
            setData("layoutName", null);
        }
    }

    /**
     * Sets all of the metrics for a Collection Search Metrics.. Since there is no actual collection
     * for this, these are informational metrics only
     * @param searchTerm The search term to include in the collection name
     */
    public void setSearchCollectionMetrics(String searchTerm) {
        clearMetrics();

        // A null term gives "Search Collection for null".
        setData("name", "Search Collection for " + searchTerm);
        setData("title", "Search Collection for " + searchTerm);
        setData("type", CollectionType.SEARCH);
    }

    @Override
    public void clearMetrics() {
        super.clearMetrics();
    }

    /**
     * Returns the name of the metric as a String, if it exists. Otherwise, it will return null.
     *
     * @return The name of the metric.
     */
    public String getCollectionName() {
        String name = null;
        try {
            // Reads the prefixed key directly. A missing entry throws NullPointerException on
            // toString, which is caught so that null is returned.
            name = _metrics.get("dps.col.name").toString();
        } catch (NullPointerException e) {
            //No name set, null is returned
        }

        return name;
    }

    /**
     * Sets the open count of the collection.
     *
     * @param trackState The open count. A negative value removes the count.
     */
    public void setCollectionOpenCount(int trackState) {
        // -1 removes the count, while 0 is stored as 0.
        if (trackState < 0) {
            _metrics.remove("dps.col.count");
        } else {
            _metrics.put("dps.col.count", trackState);
        }
    }

    @Override
    public String getPrefix() {
        return "dps.col.";
    }
}
