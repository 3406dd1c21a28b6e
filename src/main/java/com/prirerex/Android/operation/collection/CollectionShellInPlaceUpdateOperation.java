/*
 * Updates a collection in place from a descriptor, as the work of one operation.
 */
package com.prirerex.Android.operation.collection;

import com.prirerex.Android.model.Collection;
import com.prirerex.Android.model.vo.CollectionDescriptor;
import com.prirerex.Android.operation.Operation;
import com.prirerex.Android.operation.OperationProgress;

public class CollectionShellInPlaceUpdateOperation extends Operation<OperationProgress> {

	private final Collection _collection;
	private final CollectionDescriptor _descriptor;

	public CollectionShellInPlaceUpdateOperation(Collection collection, CollectionDescriptor descriptor) {
		super(true);

		_collection = collection;
		_descriptor = descriptor;
	}

	@Override
	protected void doWork() throws Throwable {
		// only update in place while both the descriptor and the collection are shells
		if(_descriptor.isShell && _collection.isShell()) {
			// If either the descriptor or the collection is no longer a shell, doWork returns
			// without changing anything; otherwise updateWith receives the inherited key, null and
			// false.
			_collection.updateWith(_key, null, _descriptor, false);
		}
	}
}
