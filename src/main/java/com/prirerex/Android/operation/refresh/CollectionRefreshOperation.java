package com.prirerex.Android.operation.refresh;

import com.prirerex.Android.model.Collection;
import com.prirerex.Android.model.FilteredCollection;
import com.prirerex.Android.model.joins.UnversionedReference;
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
  private CollectionDescriptor _desc;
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
    _desc = cd;
  }

  /**
   * A shell whose full document has the same version is updated in place, so it would still show
   * through its unfiltered view. When the document carries a visibility answer, the view made for
   * that answer takes its place at once, as CollectionUpdateCheckOperation switches to it.
   */
  @Override protected void doWork() throws Throwable
  {
    boolean wasShell = _collection.isShell();
    super.doWork();
    if (wasShell && _desc != null && _desc.isFilterable() && _collection.isSame(_desc))
    {
      FilteredCollection view = _entityFactory.getOrCreateFilteredCollection(_desc);
      view.persist();
      UnversionedReference<FilteredCollection> reference = (UnversionedReference<FilteredCollection>) UnversionedReference.getDao().queryForId(_collection.getEntityId());
      if (reference != null && reference.getCurrent() != view)
      {
        reference.setTryAutoVisibilityUpdate(true);
        reference.setLatest(view);
      }
    }
  }
}
