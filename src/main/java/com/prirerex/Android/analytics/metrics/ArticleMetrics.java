package com.prirerex.Android.analytics.metrics;

import com.prirerex.Android.debug.log.DpsLog;
import com.prirerex.Android.debug.log.DpsLogCategory;
import com.prirerex.Android.model.Article;
import com.prirerex.Android.model.ContentElement;

/**
 * An object representing an Article to be reported to the DPS analytics
 */
public class ArticleMetrics extends AnalyticsMetrics {

    /**
     * Creates a new, empty ArticleMetrics object. Metrics must be set using setMetrics(ContentElement)
     * when using this constructor.
     */
    public ArticleMetrics() {
        super();
    }

    /**
     * Creates and initializes an ArticleMetrics object with the article metrics for the given
     * article object.
     *
     * @param article The article object for analytics
     */
    public ArticleMetrics(Article article) {
        super();

        // A null or non-Article argument leaves the object empty apart from a debug log.
        setMetrics(article);
    }

    /**
     * Initializes the metrics for DPS Analytics.
     *
     * @param contentElement The content element this is wrapping. If it is not an Article
     *                       No metrics will be initialized.
     */
    public void setMetrics(ContentElement contentElement) {
        initializeWithContentElement(contentElement);
    }

    private void initializeWithContentElement(ContentElement content) {
        // Clearing happens only for an Article; other input keeps the previous metrics.
        if (content instanceof Article) {
            clearMetrics();

            Article article = (Article) content;
            // setData drops null or blank fields, so a missing author leaves no key.
            setData("name", article.getName());
            setData("title", article.getTitle());
            setData("author", article.getAuthor());
        } else {
            DpsLog.d(DpsLogCategory.ANALYTICS, "Empty Article Metrics created due to missing ContentElement");
        }
    }

    @Override
    public String getPrefix() {
        return "dps.article.";
    }
}
