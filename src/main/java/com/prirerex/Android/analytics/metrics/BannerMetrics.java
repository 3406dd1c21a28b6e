package com.prirerex.Android.analytics.metrics;

import com.prirerex.Android.debug.log.DpsLog;
import com.prirerex.Android.debug.log.DpsLogCategory;
import com.prirerex.Android.model.Banner;
import com.prirerex.Android.model.ContentElement;
import com.prirerex.Android.model.DynamicBanner;
import com.prirerex.Android.model.joins.CollectionElement;

/**
 * An object representing an Banner to be reported to the DPS analytics.
 */
public class BannerMetrics extends AnalyticsMetrics {
    /**
     * Initializes the metrics for DPS Analytics.
     * @param collectionElement Initializes the metrics for DPS Analytics. Will not initialize
     *                          if it is not holding a Banner. It can be either a Banner
     *                          or a DynamicBanner
     */
    public void setMetrics(CollectionElement collectionElement) {
        // A null element or non-banner content goes to the log branch without clearing, while the
        // typed overloads clear first.
        ContentElement<?> contentElement = collectionElement != null ? collectionElement.getContentElement() : null;
        if (contentElement instanceof Banner) {
            setMetrics((Banner) contentElement);
        } else if (contentElement instanceof DynamicBanner) {
            setMetrics((DynamicBanner) contentElement);
        } else {
            DpsLog.d(DpsLogCategory.ANALYTICS, "Empty Banner Metrics created due to missing CollectionElement");
        }
    }

    /**
     * Initializes the metrics for DPS Analytics.
     * @param banner The banner that this will contain the metrics for. If is null, no metrics will
     *               be set.
     */
    public void setMetrics(Banner banner) {
        clearMetrics();
        if (banner != null) {
            // The cast selects the private ContentElement overload; without it this call would
            // resolve to setMetrics(Banner) and recurse.
            setMetrics((ContentElement)banner);
            setData("tapAction", banner.getTapAction());
            setData("webLinkUrl", banner.getWebLinkUrl());
            // Flags are stored as the strings "true" and "false", not as booleans.
            setData("isVideo", "false");
            setData("isHTML", "false");
            // autoplay is set only for static banners, never for dynamic ones.
            setData("autoplay", "false");
        } else {
            DpsLog.d(DpsLogCategory.ANALYTICS, "Empty Banner Metrics created due to missing Banner");
        }
    }

    /**
     * Initializes the metrics for DPS Analytics.
     * @param banner The banner that this will contain the metrics for. If is null, no metrics will
     *               be set.
     */
    public void setMetrics(DynamicBanner banner) {
        clearMetrics();
        if (banner != null) {
            // Same cast as in the Banner overload, selecting the private name and title setter.
            setMetrics((ContentElement)banner);
            setData("isHTML", "true");
            setData("isVideo", "false");
        } else {
            DpsLog.d(DpsLogCategory.ANALYTICS, "Empty Banner Metrics created due to missing Banner");
        }
    }

    /**
     * Sets only name and title and does not clear; every caller clears first.
     */
    private void setMetrics(ContentElement contentElement) {
        setData("name", contentElement.getName());
        setData("title", contentElement.getTitle());
    }

    @Override
    public String getPrefix() {
        return "dps.ban.";
    }
}
