/*
 * Deletes the files of a DynamicContent item, its temporary root first and then its final root,
 * and records the total bytes removed. Before deleting, the item's download state is marked
 * PURGE_IN_PROGRESS and persisted. Afterwards it is set to NOTHING on success or
 * DOWNLOAD_INITIATED on an Exception, and persisted again in either case. Unlike the other purges,
 * each state change also passes this operation along with _key. _fileUtils has to be injected
 * before doWork is called.
 */
package com.prirerex.Android.operation.purge;

import com.prirerex.Android.debug.log.DpsLog;
import com.prirerex.Android.debug.log.DpsLogCategory;
import com.prirerex.Android.model.DynamicContent;
import com.prirerex.Android.model.Purgeable;
import com.prirerex.Android.utils.FileUtils;

import java.io.File;

import javax.inject.Inject;

public class DynamicContentPurgeOperation extends AbstractPurgeOperation {

	/**
	 * The sum of the bytes returned by both deletes; it stays 0 if neither root exists on disk.
	 */
	private long _bytesPurged = 0;
	@Inject
	FileUtils _fileUtils;
	private final DynamicContent _dynamicContent;

	public DynamicContentPurgeOperation(final DynamicContent dynamicContent) {
		super(true);

		_dynamicContent = dynamicContent;
	}

	@Override
	Purgeable getPurgeable() {
		return _dynamicContent;
	}

	@Override
	public void doWork() throws Throwable {
		// The log line names the runtime subclass, since DynamicContent can be any of several
		// concrete types.
		DpsLog.d(DpsLogCategory.FILE_PURGE, "Beginning purge of %s: %s", _dynamicContent.getClass().getSimpleName(), _dynamicContent.getId());

		checkForInterruption();

		_dynamicContent.setDownloaded(_key, this, DynamicContent.DownloadPart.PURGE_IN_PROGRESS);
		_dynamicContent.persist();

		try {
			File destRoot;
			final File tempRoot = _dynamicContent.getTempRoot();

			if (tempRoot != null && tempRoot.exists()) {
				// This assigns rather than adds because the temporary root is counted first.
				_bytesPurged = _fileUtils.recursiveDelete(tempRoot, null);
			}

			checkForInterruption();

			destRoot = _dynamicContent.getRoot();

			if (destRoot != null && destRoot.exists()) {
				// For example, 2048 bytes from the temp root plus 8192 from here gives 10240.
				_bytesPurged += _fileUtils.recursiveDelete(destRoot, null);
			}

			_dynamicContent.setDownloaded(_key, this, DynamicContent.DownloadPart.NOTHING);
		}
		catch (final Exception e) {
			// An Exception thrown during either delete resets the state to DOWNLOAD_INITIATED, so
			// the item is not left marked PURGE_IN_PROGRESS; the exception is then rethrown.
			_dynamicContent.setDownloaded(_key, this, DynamicContent.DownloadPart.DOWNLOAD_INITIATED);
			throw e;
		}
		finally {
			// Persists the outcome that the try or the catch recorded.
			_dynamicContent.persist();
		}

		DpsLog.d(DpsLogCategory.FILE_PURGE, "Completed purge of %s: %s", _dynamicContent.getClass().getSimpleName(), _dynamicContent.getId());
	}

	@Override
	public boolean cancel() {
		DpsLog.d(DpsLogCategory.FILE_PURGE, "Canceling purge of %s: %s", _dynamicContent.getClass().getSimpleName(), _dynamicContent.getId());
		return super.cancel();
	}

	@Override
	long getBytesPurged() {
		return _bytesPurged;
	}

	@Override
	public String getThreadDescription() {
		return _dynamicContent.getId();
	}
}
