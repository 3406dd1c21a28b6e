/*
 * Pins a collection's articles by asking a CollectionDownloadManager for one download per Article
 * found in the collection's chunks, then blocking until those downloads are done. doWork registers
 * a purge blocker and requests a download for each article, recording every returned operation in
 * _pendingDownloadOperations. Only after that does it size the latch and progress to the map. A
 * removal-signal handler, also invoked once directly per operation, counts the latch down as
 * downloads finish and publishes progress. cancel, pause and resume reach the download manager
 * only when the base state change succeeds.
 */
package com.prirerex.Android.operation.pinning;

import com.prirerex.Android.collectionview.controller.CollectionScrollPositionManager;
import com.prirerex.Android.collectionview.pinning.PinUtils;
import com.prirerex.Android.debug.log.DpsLog;
import com.prirerex.Android.debug.log.DpsLogCategory;
import com.prirerex.Android.model.Article;
import com.prirerex.Android.model.ContentElement;
import com.prirerex.Android.model.FilteredCollection;
import com.prirerex.Android.model.joins.CollectionElement;
import com.prirerex.Android.operation.Operation;
import com.prirerex.Android.operation.OperationProgress;
import com.prirerex.Android.operation.OperationState;
import com.prirerex.Android.operation.download.CollectionDownloadManager;
import com.prirerex.Android.operation.exceptions.DistributionException;
import com.prirerex.Android.operation.purge.PurgeManager;
import com.prirerex.Android.signal.Signal;
import com.prirerex.Android.signal.SignalFactory;
import com.prirerex.Android.signal.collection.ISignalingPagedChunk;
import com.prirerex.Android.utils.ExceptionUtils;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;

/**
 * Downloads the Articles of a Collection for pinning.
 *
 * Instances of this class are not intended to be reused; each operation maps to a single Collection.
 *
 */
public class PinCollectionArticlesOperation extends Operation<OperationProgress>
{
	@Inject PinUtils _pinUtils;
	@Inject PurgeManager _purgeManager;
	@Inject ExceptionUtils _exceptionUtils;

	/**
	 * Maps each requested download operation to its article. The handler removes an entry when
	 * that download is done, and the removal is what keeps the latch count in step; a concurrent
	 * map lets that removal happen while doWork iterates keySet.
	 */
	private final Map<Operation, Article> _pendingDownloadOperations = new ConcurrentHashMap<Operation, Article>();
	/**
	 * Stays null until doWork has requested every download; the handler is attached only after it
	 * is created.
	 */
	private volatile CountDownLatch _latch = null;
	private PinOperationProgress _pinProgress = null;

	private final FilteredCollection _collection;
	private final String _collectionId;
	private final CollectionDownloadManager _downloadManager;

	/**
	 * Lets at most one recoverable failure call purgeAndDestroy, and also serves as the lock for
	 * the failure branch.
	 */
	private AtomicBoolean _aborted = new AtomicBoolean(false);

	public PinCollectionArticlesOperation(CollectionElement startingElement,
									 	  FilteredCollection collection,
									 	  SignalFactory signalFactory)
	{
		super(false);
		_isCancelable = true;
		_isPausable = true;

		_collection = collection;
		_collectionId = _collection.getId();

		CollectionScrollPositionManager positionManager = null;
		// A position manager is built only when a starting element is given; otherwise the
		// download manager gets null.
		if (startingElement != null) {
			positionManager =
				new CollectionScrollPositionManager(startingElement, collection,
													CollectionScrollPositionManager.ScrollPositionManagerMode.PINNING,
													signalFactory, false);
		}
		_downloadManager =
			new CollectionDownloadManager(_collection, false, positionManager, signalFactory);
	}

	@Override
	protected void doWork()
	throws Throwable
	{
		List<ISignalingPagedChunk> chunks = _collection.getChunks().getChunks();
		// The chunks block the download manager while requests are queued; the block is lifted
		// only after every operation has its removal handler.
		_downloadManager.addDownloadBlocker(chunks, false);

		int position;

		for (ISignalingPagedChunk chunk : chunks) {
			List<CollectionElement> chunkElements = chunk.getElementsClone();
			// Position restarts for each chunk and advances only on viewable elements, e.g.
			// viewable article, non-viewable article, viewable article get positions 0, 0, 1.
			position = -1;

			for (CollectionElement element : chunkElements) {
				checkForInterruption();

				if (element.isViewable()) ++position;

				ContentElement ce = element.getContentElement();

				if (ce instanceof Article) {
					Article article = (Article) ce;

					// The purge blocker is registered before the download is requested for that
					// article.
					_purgeManager.registerPurgeBlocker(article, _collection, true);

					Operation opr =
						_downloadManager.requestArticleDownload(_collection, element, article, position, true);
					_pendingDownloadOperations.put(opr, article);
				}
			}
		}

		checkForInterruption();
		// Sized to the distinct operations collected, e.g. 3 articles give a count of 3; with no
		// articles the count is 0 and await returns at once.
		_latch = new CountDownLatch(_pendingDownloadOperations.size());
		_pinProgress = new PinOperationProgress(_pendingDownloadOperations.size());
		updateProgress(_pinProgress);

		for (Operation opr : _pendingDownloadOperations.keySet()) {
			opr.getRemovedSignal().add(_downloadOperationRemovedHandler);
			// The direct call handles a download that finished before the handler was attached;
			// the map removal keeps a signal plus this call from counting one operation twice.
			_downloadOperationRemovedHandler.onDispatch(opr);
		}

		_downloadManager.removeDownloadBlocker(chunks);
		// Blocks doWork until every pending download is done.
		_latch.await();
	}

	private final Signal.Handler<Operation<OperationProgress>> _downloadOperationRemovedHandler =
		new Signal.Handler<Operation<OperationProgress>>()
		{
			@Override
			public void onDispatch(Operation<OperationProgress> opr)
			{
				// A download already removed from the map was handled by an earlier dispatch.
				Article a = _pendingDownloadOperations.get(opr);
				if (a == null) {
					return;
				}
				OperationState state = opr.getState();

				switch (state) {
				// FAILED has no break, so failures also reach the status log below.
				case FAILED:
					Throwable thr = opr.getThrowable();
					if (thr instanceof IOException) {
						// Converting first lets a wrapped IOException reach the
						// DistributionException check.
						thr = _exceptionUtils.convertIOException((IOException) thr);
					}
					
					synchronized (_aborted) {
						// Only a recoverable DistributionException purges, and getAndSet limits
						// that to the first one; any failure still marks this operation FAILED
						// once, keeping the first throwable.
						if ((thr instanceof DistributionException) &&
								_pinUtils.isRecoverableException((DistributionException) thr) &&
								!_aborted.getAndSet(true)) {
							_downloadManager.purgeAndDestroy();
						}

						//note: only transition the state to FAILED if it isn't FAILED already
						if (getState() != OperationState.FAILED) {
							setState(OperationState.FAILED, thr);
						}
					}
				case COMPLETED:
				case CANCELLED:
				case ACTIVE:
				case PAUSED:
					{
						String articleId = a.getId();
						DpsLog.v(DpsLogCategory.PINNING,
								 "Status of pin Operation changed to %s for Article %s",
								 state, articleId);
					}
				}

				// remove returns null when an earlier dispatch already took the entry, so each
				// operation counts down exactly once.
				if (opr.isDone() && _pendingDownloadOperations.remove(opr) != null) {
					_latch.countDown();

					if (opr.getState() == OperationState.COMPLETED) {
						// Progress is max minus remaining, e.g. 4 downloads with 2 left give 2.
						// Failed or cancelled downloads also lower the count, but progress is
						// published only on a completion.
						_pinProgress.setCurrentProgress(_pinProgress.getMaxProgress() - _latch.getCount());
						updateProgress(_pinProgress);
					}
				}
			}
		};

	@Override
	public boolean cancel()
	{
		boolean status = false;

		if (super.cancel()) {
			// Downloads are purged only when the base class accepted the cancel.
			_downloadManager.purgeAndDestroy();
			status = true;
		}

		return status;
	}

	@Override
	public boolean pause()
	{
		boolean status = false;

		if (super.pause()) {
			// This operation becomes a download blocker while paused; resume removes it.
			_downloadManager.addDownloadBlocker(this, false);
			status = true;
		}

		return status;
	}

	@Override
	public boolean resume()
	{
		boolean status = false;

		if (super.resume()) {
			_downloadManager.removeDownloadBlocker(this);
			status = true;
		}

		return status;
	}

	@Override
	public String getThreadDescription()
	{
		return _collectionId;
	}
}
