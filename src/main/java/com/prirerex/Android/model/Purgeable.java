/*
 * Contract for operation owners that keep files under a root directory, track a last-accessed time
 * set with a ModificationKey, and can persist themselves.
 */
package com.prirerex.Android.model;

import com.prirerex.Android.operation.OperationOwner;
import com.prirerex.Android.utils.ModificationKey;

import java.io.File;
import java.sql.SQLException;

public interface Purgeable extends OperationOwner {
	File   getRoot();

	String getLocalStorageId();

	String getId();

	long   getLastAccessedTime();

	void   setLastAccessedTime(ModificationKey lastAccessedTime, long timeInMs);

	void   persist() throws SQLException;
}
