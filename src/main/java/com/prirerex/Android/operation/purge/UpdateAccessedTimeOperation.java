/*
 * Sets a Purgeable's last-accessed time to a value the caller supplies and persists it, as a
 * state-changing operation with no progress type. The time comes from the constructor argument,
 * not from the clock, so running the operation later still stores the original value.
 */
package com.prirerex.Android.operation.purge;

import com.prirerex.Android.debug.log.DpsLog;
import com.prirerex.Android.debug.log.DpsLogCategory;
import com.prirerex.Android.model.Purgeable;
import com.prirerex.Android.operation.Operation;

public class UpdateAccessedTimeOperation extends Operation<Void> {

	private final long _lastAccessedTime;
	private final Purgeable _purgeable;

	public UpdateAccessedTimeOperation(final Purgeable purgeable, final long lastAccessedTime) {
		super(true);
		_purgeable = purgeable;
		_lastAccessedTime = lastAccessedTime;
	}

	@Override
	public void doWork() throws Throwable {
		DpsLog.d(DpsLogCategory.FILE_PURGE, "Updating last accessed time of %s to time %d, %s",
				_purgeable.getClass().getSimpleName(), _lastAccessedTime, _purgeable.getId());

		_purgeable.setLastAccessedTime(_key, _lastAccessedTime);
		// persist runs after the setter so that the saved record includes the new time.
		_purgeable.persist();
	}

	@Override
	public String getThreadDescription() {
		return _purgeable.getId();
	}
}
