/*
 * Deletes a SharedResource's files, the temporary root before the final root, and keeps a running
 * byte total. The resource's download state is persisted as PURGE_IN_PROGRESS before anything is
 * deleted. It then becomes NOTHING on success or DOWNLOAD_INITIATED on an Exception, and is
 * persisted once more in both outcomes. _fileUtils must be injected before doWork.
 */
package com.prirerex.Android.operation.purge;

import com.prirerex.Android.debug.log.DpsLog;
import com.prirerex.Android.debug.log.DpsLogCategory;
import com.prirerex.Android.model.Purgeable;
import com.prirerex.Android.model.SharedResource;
import com.prirerex.Android.utils.FileUtils;

import java.io.File;

import javax.inject.Inject;

public class SharedResourcePurgeOperation extends AbstractPurgeOperation {

	/**
	 * The combined size reported by both deletes; it is 0 when neither root exists.
	 */
	private long _bytesPurged = 0;
	@Inject
	FileUtils _fileUtils;
	private final SharedResource _sharedResource;

	public SharedResourcePurgeOperation(final SharedResource sharedResource) {
		super(true);

		_sharedResource = sharedResource;
	}

	@Override
	Purgeable getPurgeable() {
		return _sharedResource;
	}

	@Override
	public void doWork() throws Throwable {
		DpsLog.d(DpsLogCategory.FILE_PURGE, "Beginning purge of shared resource %s", _sharedResource.getId());

		checkForInterruption();

		_sharedResource.setDownloaded(_key, SharedResource.DownloadPart.PURGE_IN_PROGRESS);
		_sharedResource.persist();

		try {
			File destRoot;
			final File tempRoot = _sharedResource.getTempRoot();

			if (tempRoot != null && tempRoot.exists()) {
				// This is an assignment because the temporary root is the first thing counted.
				_bytesPurged = _fileUtils.recursiveDelete(tempRoot, null);
			}

			checkForInterruption();

			destRoot = _sharedResource.getRoot();

			if (destRoot != null && destRoot.exists()) {
				// For example, 512 bytes from the temp root and 3584 from this root give a total
				// of 4096.
				_bytesPurged += _fileUtils.recursiveDelete(destRoot, null);
			}

			_sharedResource.setDownloaded(_key, SharedResource.DownloadPart.NOTHING);
		}
		catch (final Exception e) {
			// A failed purge falls back to DOWNLOAD_INITIATED rather than staying
			// PURGE_IN_PROGRESS, and the exception is rethrown.
			_sharedResource.setDownloaded(_key, SharedResource.DownloadPart.DOWNLOAD_INITIATED);
			throw e;
		}
		finally {
			// Persists whichever state the try or the catch left.
			_sharedResource.persist();
		}

		DpsLog.d(DpsLogCategory.FILE_PURGE, "Completed purge of shared resource %s", _sharedResource.getId());
	}

	@Override
	public boolean cancel() {
		DpsLog.d(DpsLogCategory.FILE_PURGE, "Canceling purge of shared resource %s", _sharedResource.getId());
		return super.cancel();
	}

	@Override
	long getBytesPurged() {
		return _bytesPurged;
	}

	@Override
	public String getThreadDescription() {
		return _sharedResource.getId();
	}
}
