package com.prirerex.Android.analytics.metrics;

/**
 * An object representing a share to be reported to the DPS analytics
 */
public class ShareMetrics extends AnalyticsMetrics {

    /**
     * Sets all of the metrics for this Metrics object.
     *
     * @param channel The channel that this share took place on
     */
    public void setMetrics(String channel) {
        // Clears first, so a null or empty channel leaves the object empty. A whitespace-only
        // channel is also dropped by setData.
        clearMetrics();
        if (channel != null && !channel.isEmpty()) {
            setData("channel", channel);
        }
    }

    @Override
    public String getPrefix() {
        return "dps.share.";
    }
}
