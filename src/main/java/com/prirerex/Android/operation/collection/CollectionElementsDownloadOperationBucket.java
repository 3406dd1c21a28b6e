/*
 * Builds the three steps for downloading one filtered collection: its browse page, its dynamic
 * banners and its articles. Each step is created through the injected operation factory. Each item
 * reports whether its step is needed and, when asked to submit, creates the operation, starts it
 * and returns it. Only the articles operation has its progress forwarded to this bucket, through
 * one shared handler. The success and failure hooks do nothing here.
 */
package com.prirerex.Android.operation.collection;

import com.prirerex.Android.model.FilteredCollection;
import com.prirerex.Android.model.joins.CollectionElement;
import com.prirerex.Android.operation.FileListDownloadOperation;
import com.prirerex.Android.operation.FileListDownloadProgress;
import com.prirerex.Android.operation.Operation;
import com.prirerex.Android.operation.OperationBucket;
import com.prirerex.Android.operation.OperationFactory;
import com.prirerex.Android.operation.OperationProgress;
import com.prirerex.Android.signal.Signal;

import javax.inject.Inject;

public class CollectionElementsDownloadOperationBucket extends OperationBucket {

	@Inject OperationFactory _operationFactory;

	/**
	 * One handler instance, added only to the articles operation. It casts that operation's
	 * progress to OperationProgress and passes it to updateProgress.
	 */
	private final Signal.Handler<Operation> _progressHandler = new Signal.Handler<Operation>() {
		@Override public void onDispatch(Operation operation) {
			updateProgress((OperationProgress)operation.getProgress());
		}
	};

	private final CollectionElement _collectionElement;
	private final FilteredCollection _collection;

	public CollectionElementsDownloadOperationBucket(CollectionElement collectionElement, FilteredCollection collection) {
		_collectionElement = collectionElement;
		_collection = collection;
	}

	@Override
	protected OperationBucketItem[] getItems() {
		OperationBucketItem downloadBrowsePage = new OperationBucketItem() {
			@Override
			public boolean needsToPerformOperation() {
				// This step is skipped once the browse page part is already downloaded; the other
				// two items always report true.
				return !_collection.isDownloaded(FilteredCollection.DownloadPart.BROWSE_PAGE);
			}

			@Override
			public Operation submitOperation(FileListDownloadOperation.DownloadTaskProgressListener downloadListener) throws Exception {
				// None of the three items uses the download listener passed to submitOperation.
				Operation op = _operationFactory.createPinCollectionBrowsePageOperation(_collection, null);
				op.start();
				return op;
			}
		};

		OperationBucketItem downloadDynamicBanners = new OperationBucketItem() {
			@Override
			public boolean needsToPerformOperation() {
				return true;
			}

			@Override
			public Operation submitOperation(FileListDownloadOperation.DownloadTaskProgressListener downloadListener) throws Exception {
				Operation op = _operationFactory.createPinCollectionDynamicBannersOperationList(_collection);
				op.start();
				return op;
			}
		};

		OperationBucketItem downloadArticles = new OperationBucketItem() {
			@Override public boolean needsToPerformOperation() {
				return true;
			}

			@Override public Operation submitOperation(FileListDownloadOperation.DownloadTaskProgressListener downloadListener) throws Exception {
				Operation op = _operationFactory.createPinCollectionArticlesOperation(_collectionElement, _collection);
				// The handler is added before start, so progress dispatched as soon as the
				// operation begins reaches updateProgress.
				op.getProgressSignal().add(_progressHandler);
				op.start();
				return op;
			}
		};

		return new OperationBucketItem[]{
			downloadBrowsePage,
			downloadDynamicBanners,
			downloadArticles
		};
	}

	@Override
	protected void onOperationSuccess() {
	}

	@Override
	protected void onOperationFailure() {

	}

	@Override
	protected FileListDownloadProgress getInitialDownloadProgress() {
		return null;
	}

	@Override
	public String getThreadDescription() {
		return _collection.getId();
	}
}
