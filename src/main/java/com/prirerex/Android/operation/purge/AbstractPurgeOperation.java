/*
 * Base for cancelable operations that delete a Purgeable's files; each subclass supplies its
 * target and reports how many bytes it deleted.
 */
package com.prirerex.Android.operation.purge;

import com.prirerex.Android.model.Purgeable;
import com.prirerex.Android.operation.Operation;
import com.prirerex.Android.operation.OperationProgress;

public abstract class AbstractPurgeOperation extends Operation<OperationProgress> {

	protected AbstractPurgeOperation(final boolean isStateChanging) {
		super(isStateChanging);
		_isCancelable = true;
	}

	abstract Purgeable getPurgeable();

	abstract long getBytesPurged();
}
