/*
 * Clears a collection's pin state as an operation. doWork sets the FilteredCollection's pin state
 * to PinState.NONE using the operation's _key, then persists the change. The id is read once in
 * the constructor, so logging and the thread description never call back into the collection.
 */
package com.prirerex.Android.operation.pinning;

import com.prirerex.Android.debug.log.DpsLog;
import com.prirerex.Android.debug.log.DpsLogCategory;
import com.prirerex.Android.model.FilteredCollection;
import com.prirerex.Android.operation.Operation;
import com.prirerex.Android.operation.OperationProgress;

public class ClearPinFlagsOperation	extends Operation<OperationProgress>
{
	private final FilteredCollection _collection;
	private final String _collectionId;

	public ClearPinFlagsOperation(FilteredCollection collection)
	{
		super(true);
		_collection = collection;
		_collectionId = collection.getId();
	}


	@Override
	protected void doWork()
	throws Throwable
	{
		DpsLog.v(DpsLogCategory.PINNING, "Clearing pin state on Collection %s", _collectionId);
		_collection.setPinState(_key, this, FilteredCollection.PinState.NONE);

		_collection.persist();
	}


	@Override
	public String getThreadDescription()
	{
		return _collectionId;
	}
}
