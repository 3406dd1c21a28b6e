package com.prirerex.Android.analytics.metrics;

import com.prirerex.Android.debug.log.DpsLog;
import com.prirerex.Android.debug.log.DpsLogCategory;
import com.prirerex.Android.model.Collection;
import com.prirerex.Android.model.ContentElement;
import com.prirerex.Android.model.joins.CollectionElement;

/**
 * An object representing a Nested action to be reported to the DPS analytics
 */
public class NestedMetrics extends AnalyticsMetrics{
    /**
     * Sets the metrics for a nested collection
     * @param collectionElement The collection element that holds the collection to set
     *                          metrics for.
     */
    public void setMetrics(CollectionElement collectionElement) {
        // Clears before the type check, so a null or non-collection element always leaves the
        // object empty.
        clearMetrics();
    	Collection nestedCollection = null;
        ContentElement<?> nestedContent = collectionElement != null ? collectionElement.getContentElement() : null;
    	if(nestedContent instanceof Collection){
    		nestedCollection = (Collection)nestedContent;
    		// The values come from the element's content, the nested collection itself.
    		setData("name", nestedCollection.getName());
			setData("title", nestedCollection.getTitle());
		} else {
			DpsLog.d(DpsLogCategory.ANALYTICS, "Empty Article Metrics created due to missing CollectionElement");
		}
    }

    @Override
    public String getPrefix() {
        return "dps.nest.";
    }
}
