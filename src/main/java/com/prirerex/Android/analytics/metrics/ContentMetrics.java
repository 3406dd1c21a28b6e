package com.prirerex.Android.analytics.metrics;

import com.prirerex.Android.debug.log.DpsLog;
import com.prirerex.Android.debug.log.DpsLogCategory;
import com.prirerex.Android.model.Article;
import com.prirerex.Android.model.ContentElement;
import com.prirerex.Android.model.joins.CollectionElement;

/**
 * An object representing Content to be reported to the DPS analytics
 */
public class ContentMetrics extends AnalyticsMetrics{
    /**
     * Initializes the metrics for DPS Analytics.
     * @param collectionElement The collection element this is wrapping. If it is not an Article
     *                          No metrics will be initialized.
     */
    public void setMetrics(CollectionElement collectionElement) {
        // A null element becomes null content, which goes to the log branch.
        ContentElement<?> contentElement = collectionElement != null ? collectionElement.getContentElement() : null;
        initializeWithContentElement(contentElement);
    }

    /**
     * Initializes the metrics for DPS Analytics.
     * @param contentElement The content element this is wrapping. If it is not an Article
     *                       No metrics will be initialized.
     */
    public void setMetrics(ContentElement contentElement) {
        initializeWithContentElement(contentElement);
    }

    private void initializeWithContentElement(ContentElement contentElement) {
        // Clearing happens only for an Article; other input keeps the previous metrics.
        if (contentElement instanceof Article) {
            Article article = (Article)contentElement;
            clearMetrics();
            setData("department", article.getDepartment());
            setData("access", article.getAccessState());
            // setData drops only null and blank strings, so a false or zero value here is still
            // stored.
            setData("hidden", article.hideFromBrowsePage());
            setData("shortTitle", article.getShortTitle());
            setData("importance", article.getImportance());
            setData("keywords", article.getKeywords());
        } else {
            DpsLog.d(DpsLogCategory.ANALYTICS, "Empty Content Metrics created due to missing ContentElement");
        }
    }

    @Override
    public String getPrefix() {
        return "dps.cont.";
    }
}
