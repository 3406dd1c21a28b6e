/*
 * Refreshes a search result collection. It first runs the collection dependency update. When the
 * result holds items, it marks the descriptor as a search and copies the keyword and self href
 * from the local collection. A result with zero items is tracked in analytics and clears the
 * cached collection metrics, then aborts the refresh with a no-results error before anything is
 * persisted.
 */
package com.prirerex.Android.operation.refresh;

import com.prirerex.Android.ViewerExceptionCode;
import com.prirerex.Android.analytics.CollectionEvents;
import com.prirerex.Android.analytics.SearchEvents;
import com.prirerex.Android.model.Collection;
import com.prirerex.Android.model.vo.CollectionDescriptor;
import com.prirerex.Android.model.vo.EntityDescriptor;
import com.prirerex.Android.operation.exceptions.ModelObjectException;

public class SearchRefreshOperation extends CollectionRefreshOperation
{
  private final Collection _collection;
  private SearchEvents _searchEvents;
  private CollectionEvents _collectionEvents;

  public SearchRefreshOperation(Collection collection, SearchEvents searchEvents, CollectionEvents collectionEvents)
  {
    super(collection);
    _collection = collection;
    _searchEvents = searchEvents;
    _collectionEvents = collectionEvents;
  }

  @Override protected void processDependencies(EntityDescriptor newDesc) throws Throwable
  {
    // The parent's helper update sees the descriptor before the search fields below are set.
    super.processDependencies(newDesc);

    CollectionDescriptor cd = (CollectionDescriptor) newDesc;
    if (cd.elements.totalNumberOfItems > 0)
    {
      ((CollectionDescriptor) newDesc).isSearch = true;
      ((CollectionDescriptor) newDesc).searchKeyword = _collection.getSearchKeyword();
      ((CollectionDescriptor) newDesc).selfHref = _collection.getSelfHref();
    }
    else
    {
      _searchEvents.trackEmptySearchViewResults();
      _collectionEvents.clearCachedCollectionMetrics();
      throw new ModelObjectException(ViewerExceptionCode.SEARCH_COLLECTION_NO_RESULTS, "Elements list contain zero results", null);
    }
  }
}
