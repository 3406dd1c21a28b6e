package com.prirerex.Android.operation.refresh;

import com.prirerex.Android.model.Collection;
import com.prirerex.Android.model.vo.CollectionDescriptor;
import com.prirerex.Android.model.vo.EntityDescriptor;
import com.prirerex.Android.operation.helpers.CollectionDependencyHelper;

import javax.inject.Inject;

/**
 * Refreshes a collection and updates its dependencies from the new descriptor before the base
 * operation decides how to store it.
 */
public class CollectionRefreshOperation extends EntityRefreshOperation
{
  private final Collection _collection;
  @Inject CollectionDependencyHelper _helper;

  public CollectionRefreshOperation(Collection collection)
  {
    super(collection);
    _collection = collection;
  }

  /**
   * Expects the descriptor parsed for a collection to be a CollectionDescriptor; any other type
   * fails the cast.
   */
  @Override protected void processDependencies(EntityDescriptor newDesc) throws Throwable
  {
    CollectionDescriptor cd = (CollectionDescriptor) newDesc;
    // The last flag is set when the descriptor carries no content visibility map.
    _helper.updateDependencies((CollectionDescriptor) newDesc, _collection, false, (cd.contentVisibilityResponse == null || cd.contentVisibilityResponse.contentVisibilityMap == null));
  }
}
