/*
 * Downloads a dynamic content item's manifest.xml and records the outcome on the item. doWork
 * resolves the delivery URL from the manifest href, marks the download as initiated, persists the
 * item, and then runs the base class work. startDownloads queues the single manifest.xml download
 * using that URL. The success and failure callbacks mark the item and send reports by content
 * type, treating Article and DynamicBanner separately. Progress reporting is a no-op.
 */
package com.prirerex.Android.operation.download;

import com.prirerex.Android.chrome.ChromeCustomization;
import com.prirerex.Android.configuration.SettingsService;
import com.prirerex.Android.debug.log.DpsLog;
import com.prirerex.Android.debug.log.DpsLogCategory;
import com.prirerex.Android.downloadmanager.DpsDownloadManager;
import com.prirerex.Android.downloadmanager.DpsDownloadTask;
import com.prirerex.Android.logging.LoggingService;
import com.prirerex.Android.model.Article;
import com.prirerex.Android.model.Collection;
import com.prirerex.Android.model.DynamicBanner;
import com.prirerex.Android.model.DynamicContent;
import com.prirerex.Android.operation.OperationProgress;
import com.prirerex.Android.utils.UriUtils;
import com.prirerex.Android.utils.concurrent.ThreadUtils;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.HashMap;

import javax.inject.Inject;

/**
 * Class containing the logic necessary to download the manifest xml file for Articles and DynamicBanners.
 * 
 */
public class ManifestXmlDownloadOperation extends AbstractDynamicContentDownloadOperation
{
	/**
	 * Injected after construction. startDownloads and the success report check _loggingService for
	 * null before using it.
	 */
	@Inject LoggingService _loggingService;
	@Inject ChromeCustomization _chromeCustomization;
	/**
	 * Set by doWork and read by startDownloads, so it stays null until doWork has resolved it.
	 */
	private String _manifestXmlUrl = null;

	/**
	 * Constructor for {@link DynamicContent}.
	 * 
	 * @param dynamicContent
	 *            The {@link DynamicContent} to download.
	 * @param parentCollection
	 *            The parent collection.
	 * @param downloadManager
	 *            The download manager.
	 * @param threadUtils
	 *            The thread utilities.
	 * @param settingsService
	 *            The settings service.
	 * @throws IOException
	 *             if an error occurs.
	 */
	public ManifestXmlDownloadOperation(DynamicContent dynamicContent, Collection parentCollection, DpsDownloadManager downloadManager, ThreadUtils threadUtils,
			SettingsService settingsService) throws IOException
	{
		super(dynamicContent, parentCollection, null, downloadManager, threadUtils, null, settingsService, true);
	}

	@Override
	public void doWork() throws Throwable
	{
		DpsLog.i(DpsLogCategory.PERFORMANCE, "Manifest Download: %s", DpsLog.getName(_dynamicContent));
		checkForInterruption();

		// A null result from createDeliveryUrl stops the operation before anything is marked or
		// persisted.
		_manifestXmlUrl = _settingsService.createDeliveryUrl(_dynamicContent.getManifestHref());

		if (_manifestXmlUrl == null)
		{
			throw new IllegalStateException("Missing manifest xml url. Was an article refresh operation performed?");
		}

		// The initiated state is persisted before the base class work starts, so it is saved even
		// if the download later fails.
		_dynamicContent.setDownloaded(_key, this, DynamicContent.DownloadPart.DOWNLOAD_INITIATED);
		_dynamicContent.persist();

		// The URL must already be assigned at this point, because startDownloads reads it.
		super.doWork();

		DpsLog.i(DpsLogCategory.PERFORMANCE, "Manifest Download Done: %s", DpsLog.getName(_dynamicContent));
	}

	@Override
	protected void startDownloads() throws Exception
	{
		DpsLog.d(DpsLogCategory.CONTENT_DOWNLOAD, "Beginning manifest xml download for %s. name: %s, id: %s, local storage: %s", _dynamicContent.getClass().getSimpleName(),
				DpsLog.getName(_dynamicContent), _dynamicContentId, _dynamicContent.getLocalStorageId());

		// The start report is sent only when logging is available and the content has an id.
		if (_loggingService != null && _dynamicContentId != null)
		{
			new UriUtils().finishStartedReport(_dynamicContentClass, _dynamicContentId, _loggingService, _dynamicContent);
		}

		// The file is saved under the name manifest.xml; the content's temp root and root are
		// passed as the two locations.
		prepareAndStartDownload(_manifestXmlUrl,
				_dynamicContent.getTempRoot(),
				_dynamicContent.getRoot(),
				"manifest.xml",
				null,
				true,
				_dynamicContent,
				_parentCollection,
				false);
	}

	@Override
	protected void onOperationSuccess()
	{
		// The MANIFEST_XML part is marked before persisting. A SQLException is logged and reported
		// by content type but not rethrown, so the success path still completes.
		_dynamicContent.setDownloaded(_key, this, DynamicContent.DownloadPart.MANIFEST_XML);

		try
		{
			if (_loggingService != null && _dynamicContentId != null)
			{
				new UriUtils().finishSuccessReport(_dynamicContentClass, _dynamicContentId, _loggingService, _dynamicContent);
			}

			_dynamicContent.persist();
		}
		catch (SQLException e)
		{
			String errorMessage = "Failed to persist " + _dynamicContent.getClass().getSimpleName() + " changes";
			DpsLog.e(DpsLogCategory.CONTENT_DOWNLOAD, e, errorMessage);

			if (_dynamicContent instanceof Article)
			{
				_loggingService.createLogBuilder().setEntityId(_dynamicContentId).setClientEvent(LoggingService.ClientEvent.ArticleManifestError).setMessage(errorMessage)
						.send();
			}
			else if (_dynamicContent instanceof DynamicBanner)
			{
				_loggingService.createLogBuilder().setEntityId(_dynamicContentId).setClientEvent(LoggingService.ClientEvent.DynamicBannerManifestError).setMessage(errorMessage)
						.send();
			}
			else
			{
				DpsLog.e(DpsLogCategory.CONTENT_DOWNLOAD, "Unexpected DynamicContent type: %s for: %s", _dynamicContent.getClass().getSimpleName(), DpsLog.getName(_dynamicContent));
			}
		}

		DpsLog.d(DpsLogCategory.CONTENT_DOWNLOAD, "Successful manifest xml download for %s: %s", _dynamicContent.getClass().getSimpleName(), DpsLog.getName(_dynamicContent));
	}

	@Override
	protected void onOperationFailure()
	{
		// Failures are logged as a warning and reported with the download error event for the
		// content type; any other type only gets a local error log.
		String errorMessage = "Failed manifest xml download for " + _dynamicContent.getClass().getSimpleName() + ": " + _dynamicContentId;
		DpsLog.w(DpsLogCategory.CONTENT_DOWNLOAD, errorMessage);

		if (_dynamicContent instanceof Article)
		{
			_loggingService.createLogBuilder().setEntityId(_dynamicContentId).setClientEvent(LoggingService.ClientEvent.ArticleDownloadError).setMessage(errorMessage).send();
		}
		else if (_dynamicContent instanceof DynamicBanner)
		{
			_loggingService.createLogBuilder().setEntityId(_dynamicContentId).setClientEvent(LoggingService.ClientEvent.DynamicBannerDownloadError).setMessage(errorMessage).send();
		}
		else
		{
			DpsLog.e(DpsLogCategory.CONTENT_DOWNLOAD, "Unexpected DynamicContent type: %s for: %s", _dynamicContent.getClass().getSimpleName(), DpsLog.getName(_dynamicContent));
		}
	}

	/**
	 * No progress is published for this single-file download.
	 */
	@Override
	protected void updateProgress(OperationProgress progress)
	{
		// for now do nothing
	}

	/**
	 * Returning null means no progress object is built from the pending downloads.
	 */
	@Override
	protected OperationProgress getOperationProgress(HashMap<File, DpsDownloadTask> pendingDownloads)
	{
		// for now do nothing
		return null;
	}
}
