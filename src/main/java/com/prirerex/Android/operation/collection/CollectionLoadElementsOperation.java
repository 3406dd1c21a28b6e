/*
 * Loads a collection's elements at a given target synchronously, then persists the collection, as
 * the work of one operation.
 */
package com.prirerex.Android.operation.collection;

import com.prirerex.Android.collectionview.controller.LoadAtTarget;
import com.prirerex.Android.model.Collection;
import com.prirerex.Android.operation.Operation;

public class CollectionLoadElementsOperation extends Operation<Void> {

	private final Collection _collection;
	private final LoadAtTarget _loadAtTarget;

	public CollectionLoadElementsOperation(Collection collection, LoadAtTarget loadAtTarget) {
		super(true);

		_collection = collection;
		_loadAtTarget = loadAtTarget;
	}

	@Override
	protected void doWork() throws Throwable {
		// load the elements at the target, then persist the collection
		_collection.loadAtSync(_loadAtTarget);

		// Persisting runs only after the synchronous load has returned, so the saved state
		// includes the elements just loaded.
		_collection.persist();
	}
}
