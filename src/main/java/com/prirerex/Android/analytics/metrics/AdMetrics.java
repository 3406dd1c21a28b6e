package com.prirerex.Android.analytics.metrics;

import com.prirerex.Android.debug.log.DpsLog;
import com.prirerex.Android.debug.log.DpsLogCategory;
import com.prirerex.Android.model.Article;
import com.prirerex.Android.model.ContentElement;

/**
 * An object representing a web ad to be reported to the DPS analytics
 */
public class AdMetrics extends AnalyticsMetrics {

    /**
     * Initializes the metrics for DPS Analytics.
     * @param contentElement The content element this is wrapping. If it is not an Article
     *                       No metrics will be initialized.
     */
    public void setMetrics(ContentElement contentElement) {
        initializeWithContentElement(contentElement);
    }

    private void initializeWithContentElement(ContentElement contentElement) {
        if (contentElement instanceof Article) {
            Article ad = (Article)contentElement;
            // Clearing happens only inside the Article branch, so non-Article input keeps the
            // previous metrics.
            clearMetrics();
            // setData drops null or blank values, so a missing advertiser or category leaves no
            // key rather than an empty one.
            setData("name", ad.getName());
            setData("title", ad.getTitle());
            setData("type", ad.getType());
            setData("advertiser", ad.getAdvertiser());
            setData("category", ad.getCategory());
        } else {
            DpsLog.d(DpsLogCategory.ANALYTICS, "Empty Article Metrics created due to missing ContentElement");
        }
    }

    @Override
    public String getPrefix() {
        // Every key is stored with this prefix, e.g. "name" becomes "dps.ad.name".
        return "dps.ad.";
    }
}
