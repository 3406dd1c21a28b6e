package com.prirerex.Android.analytics.metrics;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * An abstract class which is used to add prefixes to metrics objects so that they can be sent to
 * analytics.
 */
abstract class AnalyticsMetrics {
    /**
     * Retrieves the prefix that identifies this particular metrics object.
     *
     * @return The prefix that is used for tracking specific metrics for this object
     */
    public abstract String getPrefix();

    /**
     * The map of all metrics keys and values currently in memory.
     */
    protected Map<String, Object> _metrics = new ConcurrentHashMap<String, Object>();

    /**
     * Gets a metric for the specified key.
     *
     * @param key The key for the metric. It should NOT include the prefix.
     * @return The object that maps to the specified key if it exists. Otherwise, this
     * method returns null.
     */
    public Object getData(String key) {
        // The stored key is prefix plus key: "name" in ArticleMetrics reads "dps.article.name".
        return _metrics.get(getPrefix() + key);
    }

    /**
     * Sets some piece of data for the specified key. If the key already exists, its old
     * data will be replaced. If the value is null, then the entry in the collection map
     * will be removed. If the value is a String and empty, it will also be removed.
     *
     * @param key  The key for the data value. It should NOT include the prefix.
     * @param data The data value for the key. It can be anything: a String, number, etc.
     */
    public void setData(String key, Object data) {
        // A blank string counts as absent, so "  " removes the key just as null does. && binds
        // tighter than ||.
        if (data == null || data instanceof String && ((String) data).trim().isEmpty()) {
            _metrics.remove(getPrefix() + key);
        } else {
            _metrics.put(getPrefix() + key, data);
        }
    }

    /**
     * Clears all of the metrics for the specified prefix.
     */
    protected void clearMetrics() {
        // Empties the whole map, including keys put directly without this object's prefix.
        _metrics.clear();
    }

    /**
     * Retrieves the map of metrics.
     *
     * @return The map of all metrics keys and values currently in memory.
     */
    public Map<String, Object> getMapForObject() {
        // Returns the live map itself, so changes made by the caller change this object's metrics.
        return _metrics;
    }

    /**
     * Retrieves the appropriate page name that this analytics data will check against.
     * By default it is the "name" metric if that is a String, otherwise null.
     * Subclasses can override this to provide functionality.
     *
     * @return The name of the page that will be used for checking the analytics target.
     */
    public String getPageName() {
        // A name stored as a non-String, such as an enum, gives null here.
        String name = getData("name") instanceof String ? (String) getData("name") : null;
        return name;
    }
}
