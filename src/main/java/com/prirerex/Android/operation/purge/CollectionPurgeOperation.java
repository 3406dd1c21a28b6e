/*
 * Deletes a FilteredCollection's files, the temporary root first and then the final root, and adds
 * up the bytes removed. The collection's download state is set to PURGE_IN_PROGRESS and persisted
 * before any deletion. It becomes NOTHING on success or DOWNLOAD_INITIATED on an Exception, and is
 * persisted again in both cases. _fileUtils must be injected before doWork runs.
 */
package com.prirerex.Android.operation.purge;

import com.prirerex.Android.debug.log.DpsLog;
import com.prirerex.Android.debug.log.DpsLogCategory;
import com.prirerex.Android.model.FilteredCollection;
import com.prirerex.Android.model.Purgeable;
import com.prirerex.Android.utils.FileUtils;

import java.io.File;

import javax.inject.Inject;

public class CollectionPurgeOperation extends AbstractPurgeOperation {

	/**
	 * Holds the total of both recursive deletes; it stays 0 when neither root exists.
	 */
	private long _bytesPurged = 0;
	@Inject
	FileUtils _fileUtils;
	private final FilteredCollection _collection;

	public CollectionPurgeOperation(final FilteredCollection collection) {
		super(true);

		_collection = collection;
	}

	@Override
	Purgeable getPurgeable() {
		return _collection;
	}

	@Override
	public void doWork() throws Throwable {
		DpsLog.d(DpsLogCategory.FILE_PURGE, "Beginning purge of collection %s", _collection.getId());

		checkForInterruption();

		_collection.setDownloaded(_key, FilteredCollection.DownloadPart.PURGE_IN_PROGRESS);
		_collection.persist();

		try {
			File destRoot;
			final File tempRoot = _collection.getTempRoot();

			if (tempRoot != null && tempRoot.exists()) {
				// This is a plain assignment, not +=, because the temporary root is the first
				// thing counted.
				_bytesPurged = _fileUtils.recursiveDelete(tempRoot, null);
			}

			checkForInterruption();

			destRoot = _collection.getRoot();

			if (destRoot != null && destRoot.exists()) {
				// For example, if the temp root yields 1024 bytes and this root yields 4096,
				// getBytesPurged returns 5120.
				_bytesPurged += _fileUtils.recursiveDelete(destRoot, null);
			}

			_collection.setDownloaded(_key, FilteredCollection.DownloadPart.NOTHING);
		}
		catch (final Exception e) {
			// Any Exception after the state change, even one partway through deleting, leaves the
			// state at DOWNLOAD_INITIATED instead of PURGE_IN_PROGRESS before it is rethrown.
			_collection.setDownloaded(_key, FilteredCollection.DownloadPart.DOWNLOAD_INITIATED);
			throw e;
		}
		finally {
			// Saves whichever state the try or the catch set.
			_collection.persist();
		}

		DpsLog.d(DpsLogCategory.FILE_PURGE, "Completed purge of collection %s", _collection.getId());
	}

	@Override
	public boolean cancel() {
		DpsLog.d(DpsLogCategory.FILE_PURGE, "Canceling purge of collection %s", _collection.getId());
		return super.cancel();
	}

	@Override
	long getBytesPurged() {
		return _bytesPurged;
	}

	@Override
	public String getThreadDescription() {
		return _collection.getId();
	}
}
