package com.prirerex.Android.analytics.metrics;

/**
 * An object representing a Search Term request to be reported to the DPS analytics
 */
public class SearchMetrics extends AnalyticsMetrics {

    /**
     * Sets the value for term search.
     *
     * @param searchTerm the value for term.
     */
    public void setSearchTerm(String searchTerm) {
        // A null or blank term removes the key.
        setData("term", searchTerm);
    }

    /**
     * Gets the term for the search.
     *
     * @return A string representation of the search term.
     */
    public String getSearchTerm() {
        Object searchTerm = getData("term");
        return searchTerm == null ? null : searchTerm.toString();
    }

    /**
     * Sets the value for result count.
     *
     * @param searchResultCount The value for result count.
     */
    public void setSearchResultCount(int searchResultCount) {
        // A negative count removes the key, while 0 is stored.
        if (searchResultCount < 0) {
            setData("resultCount", null);
        } else {
            setData("resultCount", searchResultCount);
        }
    }

    /**
     * Sets the value for search position within the results.
     *
     * @param searchPosition The value for search position.
     */
    public void setSearchPosition(int searchPosition) {
        // A negative position removes the key, while 0 is stored.
        if (searchPosition < 0) {
            setData("position", null);
        } else {
            setData("position", searchPosition);
        }
    }

    /**
     * Resets the position of the search term.
     */
    public void resetSearchPosition() {
        setData("position", null);
    }

    /**
     * Resets the result count of the search term
     */
    public void resetSearchResultCount() {
        setData("resultCount", null);
    }

    @Override
    public void clearMetrics() {
        // Overridden to make clearing public.
        super.clearMetrics();
    }

    @Override
    public String getPageName() {
        // Never returns null; without a term it gives "Search Collection for null".
        return "Search Collection for " + getSearchTerm();
    }

    @Override
    public String getPrefix() {
        return "dps.search.";
    }
}
