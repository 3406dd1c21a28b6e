package com.prirerex.Android.analytics.metrics;

/**
 * An object representing a metering determination to be reported to the DPS analytics
 */
public class MeteredMetrics extends AnalyticsMetrics {

    /**
     * Creates the default metering object, a basic consumption of one.
     */
    public MeteredMetrics() {
        // Every new object starts with consumed set to 1; nothing in this class changes it.
        setData("consumed", 1);
    }

    /**
     * Sets the dwell time of the article.
     *
     * @param dwellTime The dwell time that the article is viewable on screen.
     */
    public void setDwellTime(double dwellTime) {
        // The value is stored as a Double. Since it is never null, this call never removes the
        // key.
        setData("dwellTime", dwellTime);
    }

    @Override
    public String getPrefix() {
        return "dps.metered.";
    }
}
