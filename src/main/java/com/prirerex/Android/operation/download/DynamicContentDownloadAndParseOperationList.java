/*
 * Ensures one DynamicContent has its manifest downloaded and parsed and, outside prefetch, its
 * pre-downloaded assets downloaded and parsed. getItems returns three items in that order. Each
 * item checks the content's current state and, when work remains, asks OperationFactory for the
 * operation and starts it. pause, resume and cancel log the content's class name and id before
 * delegating to OperationList.
 */
package com.prirerex.Android.operation.download;

import com.prirerex.Android.debug.log.DpsLog;
import com.prirerex.Android.debug.log.DpsLogCategory;
import com.prirerex.Android.model.Article;
import com.prirerex.Android.model.DynamicContent;
import com.prirerex.Android.model.joins.CollectionElement;
import com.prirerex.Android.operation.FileListDownloadOperation;
import com.prirerex.Android.operation.Operation;
import com.prirerex.Android.operation.OperationFactory;
import com.prirerex.Android.operation.OperationList;
import com.prirerex.Android.operation.OperationProgress;

import java.io.IOException;

/**
 * An OperationList ensuring that an Article's (or other dynamic type) manifest.xml and preDownloadedAssets are downloaded and parsed.
 */

public class DynamicContentDownloadAndParseOperationList extends OperationList {


	private final CollectionElement _collectionElement;
	private final DynamicContent _dynamicContent;
	private final String _dynamicCardClass;
	private final String _dynamicContentId;
	private final FileListDownloadOperation.DownloadTaskProgressListener _progressListener;
	private final boolean _isPrefetch;
	private final OperationFactory _operationFactory;

	
	public DynamicContentDownloadAndParseOperationList(DynamicContent dynamicContent, CollectionElement collectionElement, FileListDownloadOperation.DownloadTaskProgressListener progressListener, boolean isPrefetch, OperationFactory operationFactory) {
		_collectionElement = collectionElement;
		_dynamicContent = dynamicContent;
		// The class name and id are captured once at construction for the log messages in cancel,
		// pause and resume.
		_dynamicCardClass = dynamicContent.getClass().getSimpleName();
		_dynamicContentId = dynamicContent.getId();
		_progressListener = progressListener;
		_isPrefetch = isPrefetch;
		_operationFactory = operationFactory;

	}
	
	@Override
	protected OperationListItem[] getItems() {
		
				
		OperationListItem manifestDownload = new OperationListItem() {
			
			@Override
			public boolean needsToPerformOperation() {
				
				// Checks the MANIFEST_XML part only; the item is skipped once that part is marked
				// downloaded.
				return !_dynamicContent.isDownloaded(DynamicContent.DownloadPart.MANIFEST_XML);

			}
			
			@Override
			public Operation<OperationProgress> submitOperation() throws IOException, Operation.DoubleStartException{
				
				// Downloads against the element's collection, so _collectionElement must be
				// non-null when this item runs.
				Operation op = _operationFactory.createManifestXmlDownload(_dynamicContent, _collectionElement.getCollection());
				op.start();
				
				return op;

			}
		};
		
		
		OperationListItem manifestParse = new OperationListItem() {
			
			@Override
			public boolean needsToPerformOperation() {
				
				// Skipped when a manifest is already loaded, and always skipped for an Article in
				// legacy folio format, which this list never parses.
				return _dynamicContent.getManifest()==null && !(_dynamicContent instanceof Article && ((Article)_dynamicContent).isLegacyFolioFormat());

			}
			
			@Override
			public Operation<OperationProgress> submitOperation() throws Operation.DoubleStartException{
				
				Operation op = _operationFactory.createManifestXmlParse(_dynamicContent);
				op.start();
				
				return op;

			}
		};
		
		
		OperationListItem articleDownloadAndParse = new OperationListItem() {
			
			@Override
			public boolean needsToPerformOperation() {
				
				// A prefetch never runs this item; otherwise it runs when the pre-downloaded
				// assets are missing or the content is not parsed. Example: with prefetch false,
				// assets downloaded and isParsed false, the result is true.
				return !_isPrefetch && (!_dynamicContent.isDownloaded(DynamicContent.DownloadPart.PRE_DOWNLOADED_ASSETS) || !_dynamicContent.isParsed());

			}
			
			@Override
			public Operation<OperationProgress> submitOperation() throws IOException, Operation.DoubleStartException{
				
				Operation op = _operationFactory.createDynamicContentDownloadAndParse(_dynamicContent, _collectionElement.getCollection(), _progressListener);
				op.start();
				
				return op;

			}
		};

		
		// The manifest download is listed before its parse, and both before the asset step.
		return new OperationListItem[] { manifestDownload, manifestParse, articleDownloadAndParse };
	}

	@Override
	public String getThreadDescription() {
		return _dynamicContent.getId();
	}
	
	@Override
	public boolean cancel() {
		DpsLog.v(DpsLogCategory.CONTENT_DOWNLOAD, "Cancelling download and parse OperationList for %s: %s", _dynamicCardClass, _dynamicContentId);
		return super.cancel();
	}
	
	@Override
	public boolean pause() {
		DpsLog.v(DpsLogCategory.CONTENT_DOWNLOAD, "Pausing download and parse OperationList for %s: %s", _dynamicCardClass, _dynamicContentId);
		return super.pause();
	}
	
	@Override
	public boolean resume() {
		DpsLog.v(DpsLogCategory.CONTENT_DOWNLOAD, "Resuming download and parse OperationList for %s: %s", _dynamicCardClass, _dynamicContentId);
		return super.resume();
	}

}
