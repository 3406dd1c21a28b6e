package com.prirerex.Android.operation.download;

import com.prirerex.Android.MainApplication;
import com.prirerex.Android.collectionview.controller.CollectionScrollPositionManager;
import com.prirerex.Android.debug.log.DpsLog;
import com.prirerex.Android.debug.log.DpsLogCategory;
import com.prirerex.Android.model.Article;
import com.prirerex.Android.model.Collection;
import com.prirerex.Android.model.CollectionScrollPosition;
import com.prirerex.Android.model.Entity;
import com.prirerex.Android.model.joins.CollectionElement;
import com.prirerex.Android.operation.Operation;
import com.prirerex.Android.operation.OperationFactory;
import com.prirerex.Android.operation.OperationProgress;
import com.prirerex.Android.signal.PropertyChange;
import com.prirerex.Android.signal.Signal;
import com.prirerex.Android.signal.SignalFactory;
import com.prirerex.Android.signal.collection.ISignalingPagedChunk;
import com.prirerex.Android.utils.concurrent.BackgroundExecutor;
import com.prirerex.Android.utils.concurrent.TaskQueue;
import com.prirerex.Android.utils.concurrent.TaskScheduler;
import com.prirerex.Android.utils.concurrent.ThreadUtils;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import javax.inject.Inject;

/**
 * CollectionDownloadManager schedules article download operations from a collection.
 * It gives priority to downloading those articles which are closest to the focus
 * index of the collection's viewport.
 * Utilizes a TreeMap to hold pending download tasks, sorted by
 * the article viewable index of the collection.
 */
public class CollectionDownloadManager extends AbstractEntityDownloadManager
    implements TaskQueue<ArticleDownloadFutureTask>
{
    /** Utility object instances */
    @Inject
    BackgroundExecutor _executor;
    @Inject
    OperationFactory _operationFactory;
    @Inject
    ThreadUtils _threadUtils;

    /** Current articles with in-flight download operations */
    private final Map<CollectionElement, ArticleDownloadFutureTask> _pendingArticleTasks =
        new ConcurrentHashMap<CollectionElement, ArticleDownloadFutureTask>();
    /** Tasks that need to be canceled */
    private final Map<CollectionElement, ArticleDownloadFutureTask> _operationTasksToCancel =
        new ConcurrentHashMap<CollectionElement, ArticleDownloadFutureTask>();
    /** Pending download tasks, sorted by viewable index */
    private final TreeMap<Integer, ArticleDownloadFutureTask> _operationTree =
        new TreeMap<Integer, ArticleDownloadFutureTask>();

    /** Collection being managed. */
    private final Collection _collection;
    /** Indicates whether running operations may be paused to reprioritize downloads. */
    private final boolean _allowImmediateReprioritization;

    /** Scheduler for article download operations */
    private final TaskScheduler<ArticleDownloadFutureTask> _downloadScheduler;
    /** Scroll position manager for the collection view */
    private final CollectionScrollPositionManager _scrollPositionManager;
    /** Viewable position snapshot. */
    private volatile CollectionScrollPosition _scrollPosition = null;
    /** Objects that prevent downloads from launching. */
    private final Set<Object> _downloadBlockers = new HashSet<Object>();

    /** An event handler for the position changed signal. */
    private final Signal.Handler<PropertyChange<CollectionScrollPositionManager>> _collectionScrollPositionChangeHandler =
        new Signal.Handler<PropertyChange<CollectionScrollPositionManager>>()
        {
            @Override
            public void onDispatch(PropertyChange<CollectionScrollPositionManager> change)
            {
                // Only the "scrollPosition" property is acted on; changes to any other property of
                // the position manager are ignored.
                if ("scrollPosition".equals(change.getPropertyName()))
                {
                    // Both values are cast to CollectionScrollPosition. The new value goes into
                    // the volatile snapshot, so the priority lookups on other threads read the
                    // latest focus index.
                    CollectionScrollPosition oldPosition = (CollectionScrollPosition)change.getOldValue();
                    _scrollPosition = (CollectionScrollPosition)change.getNewValue();

                    // Reprioritization is only requested when the focus index moves. A scroll that
                    // keeps the same focus index only refreshes the snapshot.
                    if (oldPosition.getFocusIndex() != _scrollPosition.getFocusIndex())
                    {
                        // reprioritize the downloads once the focus has dwelt for a while
                        long dwellTimeMs = 400;

                        // The same runnable is used for every focus change and is delayed by the
                        // 400 ms dwell, so quick scrolling does not pause downloads on every step.
                        _threadUtils.postOnUiThread(_reprioritizeRunnable, dwellTimeMs, true);
                    }
                }
            }
        };

    private final Runnable _reprioritizeRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            // When pausing was not allowed at construction, this runnable does nothing at all.
            // Requests queued by cancelDownloadRequest are then never processed here.
            if (_allowImmediateReprioritization)
            {
                // Pause the scheduler first, so that no task is polled while the tree is edited
                // and running tasks are compared.
                _downloadScheduler.pause();

                synchronized (CollectionDownloadManager.this)
                {
                    // remove and cancel any pending tasks that we have been asked to cancel
                    for (ArticleDownloadFutureTask task : _operationTasksToCancel.values())
                    {
                        DpsLog.v(DpsLogCategory.CONTENT_DOWNLOAD, "Cancelling article operation list task after dwell %s", task.request.article);

                        // Cancelling fires the operation's CANCELLED state, whose handler also
                        // drops the element from _pendingArticleTasks and the tree.
                        task.request.operation.cancel();
                        _operationTree.remove(task.request.viewableIndex);
                    }

                    // Cleared only after the loop, so every queued request is handled once per
                    // dwell.
                    _operationTasksToCancel.clear();
                }

                // Take the running set before clearRunningTasks below, because it is still needed
                // to pause those operations.
                Set<ArticleDownloadFutureTask> runningTasks = _downloadScheduler.getRunningTasks();

                Map.Entry<Integer, ArticleDownloadFutureTask> highestPriorityEntry = getHighestPriorityEntry();

                ArticleDownloadFutureTask highestPriorityTask = highestPriorityEntry == null ? null : highestPriorityEntry.getValue();

                // Nothing is paused when the tree is empty or nothing is running; the scheduler
                // simply resumes and polls in the usual order.
                if (highestPriorityTask != null && !runningTasks.isEmpty())
                {
                    // Only pause and re-prioritize if the next item to be downloaded is of *HIGHER* priority than any of the currently running tasks.
                    if (isTaskHigherPriority(highestPriorityTask, runningTasks))
                    {
                        DpsLog.d(DpsLogCategory.CONTENT_DOWNLOAD, "Clearing download task queue so we can reprioritize. We will pause the currently running operation.");
                        // pause individual download tasks
                        _downloadScheduler.clearRunningTasks();

                        // Each paused operation reaches the PAUSED case of its state handler. That
                        // case schedules a clone, which re-enters the tree through add() and
                        // competes with the higher-priority task.
                        for (ArticleDownloadFutureTask task : runningTasks)
                        {
                            // Pause the operation that was running. A paused operation gets
                            // re-scheduled by its state change handler.
                            task.request.operation.pause();
                        }
                    }
                    else
                    {
                        DpsLog.v(DpsLogCategory.CONTENT_DOWNLOAD, "Not reprioritizing download operations. Highest priority task did not change.");
                    }
                }
                else
                {
                    DpsLog.v(DpsLogCategory.CONTENT_DOWNLOAD, "Not reprioritizing download operations. Nothing to reprioritize.");
                }

                // resume only if nothing blocks the downloads
                if (_downloadBlockers.isEmpty())
                {
                    // While any blocker is present, the scheduler stays paused. The last
                    // removeDownloadBlocker resumes it.
                    _downloadScheduler.resume();
                }
            }
        }
    };

    /**
     * Create a DownloadManager.
     *
     * @param collection                       Collection being managed.
     * @param allowOperationPause              If true, running operations may be paused when a
     *                                         higher priority operation is pending. If false,
     *                                         operations will continue.
     * @param positionManager                  Position manager for the collection view.
     * @param signalFactory                    Signal factory.
     */
    public CollectionDownloadManager(Collection collection, boolean allowOperationPause,
                                     CollectionScrollPositionManager positionManager,
                                     SignalFactory signalFactory)
    {
        super(signalFactory);

        // Injection must run before _executor is handed to the scheduler below; otherwise that
        // field is still null.
        MainApplication.getApplication().getApplicationGraph().inject(this);
        _collection = collection;
        _allowImmediateReprioritization = allowOperationPause;
        // The manager passes itself as the scheduler's TaskQueue, so the order of queued tasks
        // comes from add() and poll().
        _downloadScheduler = new TaskScheduler<ArticleDownloadFutureTask>(_executor, this, 1);
        _scrollPositionManager = positionManager;

        if (_scrollPositionManager != null)
        {
            // Seed the snapshot before subscribing, so _scrollPosition is never null when the
            // handler or poll() reads it.
            _scrollPosition = positionManager.getScrollPosition();
            _scrollPositionManager.getPositionChangedSignal().add(_collectionScrollPositionChangeHandler);
        }
        else
        {
            // just get something, so the scroll position is not null
            ISignalingPagedChunk leadingChunk = _collection.getChunks().getLeadingChunk();
            // Without a position manager, a fixed position with focus index 0 is built from the
            // leading chunk. It never changes afterwards, so priority is simply nearest to index
            // 0.
            LinkedList<CollectionElement> viewableElements = leadingChunk.getViewableElements();

            // The first article name is null when the leading chunk has no viewable elements.
            String firstArticleName = !viewableElements.isEmpty() ? viewableElements.getFirst().getContentElement().getName() : null;

            _scrollPosition = new CollectionScrollPosition(0, 0, 0, firstArticleName, leadingChunk, viewableElements);
        }
    }

    /**
     * Adds an object which blocks downloads from being launched. Adding multiple download blockers is
     * supported and the download scheduler is only paused when the first element is added.
     * @param blocker Download blocker to add.
     * @param cancelActiveOperations If true, cancel all active operations.
     */
    @Override
    public void addDownloadBlocker(Object blocker, boolean cancelActiveOperations)
    {
        // remove listener for scroll position updates for the duration of the block
        synchronized(_downloadBlockers)
        {
            // Only the first blocker unsubscribes from scroll updates and pauses the scheduler.
            // Later blockers just join the set. A blocker added twice is stored once, so a single
            // removal releases it.
            if (_downloadBlockers.isEmpty())
            {
                if (_scrollPositionManager != null)
                {
                    _scrollPositionManager.getPositionChangedSignal().remove(_collectionScrollPositionChangeHandler);
                }

                // pause scheduled downloading
                _downloadScheduler.pause();
            }

            _downloadBlockers.add(blocker);
        }

        // cancel actively downloading articles
        if (cancelActiveOperations)
        {
            //Cancel running tasks
            Set<ArticleDownloadFutureTask> tasks = _downloadScheduler.getRunningTasks();
            // Clear the scheduler's running set before cancelling, so it no longer tracks
            // operations that are being cancelled.
            _downloadScheduler.clearRunningTasks();

            for (ArticleDownloadFutureTask task : tasks)
            {
                // Each cancel leads to the CANCELLED case of the operation's state handler, which
                // removes the element from the pending map.
                task.request.operation.cancel();
            }
        }
    }

    /**
     * Removes a download blocker. The download queue is resumed when the last object is removed &
     * scroll event listener is re-registered.
     */
    @Override
    public void removeDownloadBlocker(Object blocker)
    {
        synchronized(_downloadBlockers)
        {
            // Removing a blocker that was never added leaves the set unchanged.
            _downloadBlockers.remove(blocker);

            // Scroll updates and downloads are restored only when the set becomes empty. This
            // mirrors the first-blocker branch in addDownloadBlocker.
            if (_downloadBlockers.isEmpty())
            {
                if (_scrollPositionManager != null)
                {
                    _scrollPositionManager.getPositionChangedSignal().add(_collectionScrollPositionChangeHandler);
                }
                // resume scheduled downloading
                _downloadScheduler.resume();
            }
        }
    }

    @Override
    Entity getEntity()
    {
        return _collection;
    }

    /**
     * Resets the property indicating if we have pending downloads.
     */
    private synchronized void updateHasPendingDownloads()
    {
        // This is derived from _pendingArticleTasks, not the tree, so tasks already running still
        // count as pending downloads.
        setHasPendingDownloads(!_pendingArticleTasks.isEmpty());
    }

    /**
     * Adds the task to the pending tasks, keyed by its viewable index.
     * @param task Task to add.
     * @return Always true.
     */
    @Override
    public synchronized boolean add(ArticleDownloadFutureTask task)
    {
        ArticleDownloadRequest request = task.request;

        // The tree holds one task per viewable index. Adding a task at an index already in use
        // replaces the earlier task in the tree, but that task stays in _pendingArticleTasks.
        DpsLog.v(DpsLogCategory.CONTENT_DOWNLOAD, "Adding download for article:%s", request.article.getId());

        // store the task by viewableIndex
        _operationTree.put(request.viewableIndex, task);

        return true;
    }

    /**
     * Uses the current collection scroll position and updates the download operation priorities.
     * Does not update download operation order or priority if the scroll position manager is null.
     */
    public synchronized void updateDownloadPriority()
    {
        // Without a position manager the snapshot is fixed, so the stored indices already match
        // it.
        if (_scrollPositionManager == null)
        {
            DpsLog.d(DpsLogCategory.CONTENT_DOWNLOAD, "Not re-indexing download priorities. Scroll position manager is null.");
            return;
        }

        DpsLog.d(DpsLogCategory.CONTENT_DOWNLOAD, "Re-indexing download priorities");

        // Paused so that poll() cannot run against the half-rebuilt tree.
        _downloadScheduler.pause();

        // sort in-flight operations
        // make a copy of our tree. We need to get and update articles in the tree while iterating.
        TreeMap<Integer, ArticleDownloadFutureTask> operationTreeToUpdate = (TreeMap<Integer, ArticleDownloadFutureTask>)_operationTree.clone();
        // The clone is shallow: the tasks are shared, and their requests are updated in place
        // below.
        _operationTree.clear();

        // Reads the manager's current position directly rather than the cached _scrollPosition
        // snapshot.
        final CollectionScrollPosition scrollPosition = _scrollPositionManager.getScrollPosition();

        for (Map.Entry<Integer, ArticleDownloadFutureTask> entry : operationTreeToUpdate.entrySet())
        {
            ArticleDownloadFutureTask value = entry.getValue();
            String articleName = value.request.article.getName();

            // get the viewable index from the latest collection snapshot
            int viewableIndex = scrollPosition.getViewablePosition(articleName);

            DpsLog.d(DpsLogCategory.CONTENT_DOWNLOAD, "Updating download viewable index from %d to %d for article %s", value.request.viewableIndex, viewableIndex, articleName);
            // The request's own index is updated too, because the completion handler removes the
            // tree entry by request.viewableIndex. If two articles map to the same index, the one
            // visited later replaces the earlier one in the tree.
            value.request.viewableIndex = viewableIndex;
            _operationTree.put(viewableIndex, value);
        }

        // Resume only if nothing blocks downloads; otherwise the last removed blocker resumes.
        if (_downloadBlockers.isEmpty())
        {
            _downloadScheduler.resume();
        }
    }

    /**
     * Purges all pending downloads and blocks any further downloads.
     */
    public void purgeAndDestroy()
    {
        DpsLog.d(DpsLogCategory.CONTENT_DOWNLOAD, "Purging article download queue.");

        // The manager registers itself as a blocker, which pauses the scheduler and cancels
        // running tasks. This class never removes that blocker, so downloads stay stopped.
        addDownloadBlocker(this, true);

        // remove individual download tasks
        synchronized (CollectionDownloadManager.this)
        {
            // Queued tasks and pending cancel requests are dropped. _pendingArticleTasks is left
            // for the cancel handlers to drain.
            _operationTree.clear();
            _operationTasksToCancel.clear();

            // cancel individual downloads
            for (ArticleDownloadFutureTask task : _pendingArticleTasks.values())
            {
                // Each cancel fires CANCELLED, whose handler removes the entry from
                // _pendingArticleTasks. It can take this same lock on the calling thread because
                // synchronized is reentrant, and the concurrent map allows removal during this
                // iteration.
                task.request.operation.cancel();
            }
        }
    }

    /**
     * Retrieves and removes the highest priority task of the tree for in-flight download operations.
     * Priority is given to the tasks that are closest to the focus index of the collection.
     */
    @Override
    public synchronized ArticleDownloadFutureTask poll()
    {
        // Determine which download operation to start next. Using the current collection snapshot, get
        // the task with the highest priority.
        Map.Entry<Integer, ArticleDownloadFutureTask> entry = getHighestPriorityEntry();
        ArticleDownloadFutureTask task;

        // A null result tells the scheduler that the queue is empty.
        if (entry == null)
        {
            DpsLog.d(DpsLogCategory.CONTENT_DOWNLOAD, "Start entry was null. No items remaining to download.");

            task = null;
        }
        else
        {
            task = entry.getValue();
            DpsLog.v(DpsLogCategory.CONTENT_DOWNLOAD, "Next task article:%s, type:%s, index:%d", task.request.article.getId(), task.request.type, entry.getKey());
            // Remove by key so the task cannot be polled twice.
            _operationTree.remove(entry.getKey());
        }

        return task;
    }


    /**
     * Determines if the task being compared is of a higher priority than one of the tasks it is being compared to.
     * A task is higher priority than another task if it is closer to the focus index of the viewport.
     * If the task is the same distance from the focus index as another task, task type is used
     * for comparison.
     *
     * @param task Task being evaluated for priority.
     * @param otherTasks Tasks that <code>task</code> is being compared to.
     * @return True if <code>task</code> is of a higher priority than any of the tasks contained in <code>otherTasks</code>. False if all
     * of the tasks contained in <code>otherTasks</code> are of equal or higher priority than <code>task</code>.
     */
    private boolean isTaskHigherPriority(ArticleDownloadFutureTask task, Set<ArticleDownloadFutureTask> otherTasks)
    {
        // The task wins if it beats any one of the other tasks, not all of them. Example: focus
        // 10, task at 12 (distance 2), running tasks at 9 (distance 1) and 15 (distance 5): 2 < 5
        // gives true.
        boolean isHigherPriority = false;
        int taskDistance = getTaskDistance(task);

        for (ArticleDownloadFutureTask otherTask : otherTasks)
        {
            int otherTaskDistance = getTaskDistance(otherTask);

            // On equal distance, the lower DownloadTaskType ordinal wins. An empty otherTasks set
            // gives false.
            if (taskDistance < otherTaskDistance)
            {
                isHigherPriority = true;
                break;
            }
            else if (taskDistance == otherTaskDistance && task.request.type.ordinal() < otherTask.request.type.ordinal())
            {
                isHigherPriority = true;
                break;
            }
        }

        return isHigherPriority;
    }

    /**
     * Returns the distance that the specified task is from the collection focus index.
     *
     * @param task Task to retrieve distance for.
     * @return Distance between the viewable index for this task and the focus index.
     */
    private int getTaskDistance(ArticleDownloadFutureTask task)
    {
        // Example: focus index 10 and viewable index 7 give a distance of 3. Uses the volatile
        // snapshot, not the position manager.
        int articleDistance = Math.abs(_scrollPosition.getFocusIndex() - task.request.viewableIndex);

        return articleDistance;
    }

    /**
     * Returns the closest download operation to the focus index. If two operations are the
     * same distance from the focus index, priority is given to the DownloadTaskType with the
     * lower ordinal.
     *
     * @return The entry containing the operation with the highest priority and the index it stored in,
     *         or null if there are no operations.
     */
    private synchronized Map.Entry<Integer, ArticleDownloadFutureTask> getHighestPriorityEntry()
    {
        // Find the closest operation to the start index, according to the viewable index in the downloader.
        final int articleFocusIndex = _scrollPosition.getFocusIndex();
        // The start entry is the one closest to the focus. The right-hand search begins at the
        // start entry itself, and the left-hand search at the entry just below it.
        Map.Entry<Integer, ArticleDownloadFutureTask> startEntry = getHighestPriorityEntry(_operationTree, articleFocusIndex);

        if (startEntry != null)
        {
            final int startIndex = startEntry.getKey();

            DpsLog.v(DpsLogCategory.CONTENT_DOWNLOAD, "getHighestPriorityEntry focusIndex:%d:, startIndex:%d", articleFocusIndex, startIndex);

            // the starting entry and the next lower entry in the tree
            Map.Entry<Integer, ArticleDownloadFutureTask> nextEntryRight = startEntry;
            // lowerEntry is strictly below startIndex, so the start entry is never counted on both
            // sides.
            Map.Entry<Integer, ArticleDownloadFutureTask> nextEntryLeft = _operationTree.lowerEntry(startIndex);

            // The MAX_VALUE sentinel makes the first distance found on each side always accepted.
            int nextDistanceRight = Integer.MAX_VALUE;
            int nextDistanceLeft = Integer.MAX_VALUE;

            Map.Entry<Integer, ArticleDownloadFutureTask> matchRight = null;
            Map.Entry<Integer, ArticleDownloadFutureTask> matchLeft = null;

            // The right side always has an entry here, because startEntry is non-null.
            boolean doneSearchingRight = nextEntryRight == null;
            boolean doneSearchingLeft = nextEntryLeft == null;

            // locate operations on both sides of the focus index. Once a side is done, it is not searched again.
            while (!doneSearchingRight || !doneSearchingLeft)
            {
                DpsLog.v(DpsLogCategory.CONTENT_DOWNLOAD,
                         "doneSearchingRight:%b, nearestRight:%s, right:%s, doneSearchingLeft:%b, nearestLeft:%s, left:%s",
                         doneSearchingRight, matchRight, nextEntryRight, doneSearchingLeft, matchLeft, nextEntryLeft);

                // Every type handled here is ARTICLE, so each side stops at its first entry and
                // the loop finishes in one pass.
                if (!doneSearchingRight)
                {
                    ArticleDownloadFutureTask.DownloadTaskType type = nextEntryRight.getValue().request.type;

                    switch (type)
                    {
                        case ARTICLE:
                        {
                            // once we find an article download operation on this side, we stop searching this side.
                            int distance = Math.abs(nextEntryRight.getKey() - articleFocusIndex);
                            if (distance <= nextDistanceRight)
                            {
                                nextDistanceRight = distance;
                                matchRight = nextEntryRight;
                            }
                            doneSearchingRight = true;

                            DpsLog.v(DpsLogCategory.CONTENT_DOWNLOAD, "Right type was an article download. articleDistance:%d", distance);
                            break;
                        }
                        default:
                        {
                            // Any new DownloadTaskType needs a case on both sides, or poll() will
                            // throw for it.
                            throw new IllegalStateException("Unhandled task type: " + type);
                        }
                    }
                }

                if (!doneSearchingLeft)
                {
                    ArticleDownloadFutureTask.DownloadTaskType type = nextEntryLeft.getValue().request.type;
                    switch (type)
                    {
                        case ARTICLE:
                        {
                            // once we find an article download operation on this side, we stop searching this side.
                            int distance = Math.abs(nextEntryLeft.getKey() - articleFocusIndex);
                            if (distance <= nextDistanceLeft)
                            {
                                nextDistanceLeft = distance;
                                matchLeft = nextEntryLeft;
                            }

                            doneSearchingLeft = true;

                            DpsLog.v(DpsLogCategory.CONTENT_DOWNLOAD, "Left type was an article download. articleDistance:%d", distance);
                            break;
                        }
                        default:
                        {
                            throw new IllegalStateException("Unhandled task type: " + type);
                        }
                    }
                }
            }

            // if we have found one or two matches, pick the next download operation to execute
            if (matchRight != null && matchLeft != null)
            {
                // if the index difference on either side of the focus index is the same, return the operation with the highest priority
                if (nextDistanceRight == nextDistanceLeft)
                {
                    // Example: focus 10, keys 8 and 12. The start entry is 12 (a tie goes to the
                    // higher key), and the left entry is 8; both distances are 2. With equal
                    // ordinals, the right match 12 is kept.
                    if (matchRight.getValue().request.type.ordinal() > matchLeft.getValue().request.type.ordinal())
                    {
                        //If ordinal for matchRight is greater than ordinal for matchLeft, set to matchLeft, giving priority to object with the smaller ordinal (higher priority).
                        matchRight = matchLeft;
                    }
                }
                // otherwise return the operation that is closer to articleFocusIndex
                else if (nextDistanceRight < nextDistanceLeft)
                {
                    //Otherwise if matchRight distance from articleFocusIndex is lower, return matchRight.
                }
                else
                {
                    //Otherwise return matchLeft
                    matchRight = matchLeft;
                }
            }
            else if (matchRight == null)
            {
                // If only the left match was found, return it.
                if (matchLeft != null)
                {
                    matchRight = matchLeft;
                }
                else
                {
                    // Only reachable if the right side found no match, which the ARTICLE case
                    // never allows.
                    throw new IllegalStateException("If we have a starting entry, we should always have a task to return. Otherwise, the download operation tree should be empty.");
                }
            }

            return matchRight;
        }
        else
        {
            // A null result means the tree is empty.
            return null;
        }
    }

    /**
     * Given a tree and a start index, finds the operation entry closest to that index.
     *
     * @param operationTree Tree of operations, sorted by viewable index.
     * @param startIndex Initial index to search for an operation entry.
     * @return Stored entry that is closest to the startIndex, or null if the tree is empty.
     */
    private Map.Entry<Integer, ArticleDownloadFutureTask> getHighestPriorityEntry(TreeMap<Integer, ArticleDownloadFutureTask> operationTree, int startIndex)
    {
        // ceilingEntry and floorEntry both include startIndex, so an exact key comes back from
        // both and is chosen with a difference of 0.
        Map.Entry<Integer, ArticleDownloadFutureTask> closestHigherEntry = operationTree.ceilingEntry(startIndex);
        Map.Entry<Integer, ArticleDownloadFutureTask> closestLowerEntry = operationTree.floorEntry(startIndex);
        Map.Entry<Integer, ArticleDownloadFutureTask> startEntry;

        if (closestHigherEntry != null && closestLowerEntry != null)
        {
            // if they are the same distance, or if the climbing side wins, start there.
            int distanceDiff = Math.abs(closestHigherEntry.getKey() - startIndex) - Math.abs(closestLowerEntry.getKey() - startIndex);

            // Ties go to the higher key. Example: start 10, keys 7 and 13 give 3 − 3 = 0, so 13 is
            // chosen; keys 8 and 13 give 3 − 2 = 1, so 8 is chosen.
            if (distanceDiff <= 0)
            {
                startEntry = closestHigherEntry;
            }
            else
            {
                startEntry = closestLowerEntry;
            }
        }
        else if (closestHigherEntry != null)
        {
            startEntry = closestHigherEntry;
        }
        else if (closestLowerEntry != null)
        {
            startEntry = closestLowerEntry;
        }
        else
        {
            startEntry = null;
        }

        return startEntry;
    }

    /**
     * Requests a download operation for the specified collection, collection entry, and article. The
     * operation is scheduled by the download scheduler. Will return an existing operation if a
     * download operation is already in progress.
     *
     * @param collection The collection.
     * @param collectionElement The element.
     * @param article The article to download and parse.
     * @param viewableIndex The index of the article in the collection at the time of the request.
     * @param checkForUpdate True if we should check for an update before download and parse.
     * @return An operation object wrapping data and state associated with the operation.
     */
    public Operation requestArticleDownload(final Collection collection,
                                            final CollectionElement collectionElement,
                                            final Article article,
                                            int viewableIndex,
                                            final boolean checkForUpdate)
    {
        // A negative index is rejected before any lookup or operation is created.
        if (viewableIndex < 0)
        {
            throw new IllegalArgumentException("Viewable index was " + viewableIndex + " for article " + article.getName());
        }

        Operation<OperationProgress> operation;

        // return an existing in-flight download if one exists
        Operation<OperationProgress> pendingOperation = getPendingOperation(collectionElement);
        // This is a fast path for the common case. It is checked again under the lock below,
        // because another thread may register the same element between these two checks.
        if (pendingOperation != null)
        {
            return pendingOperation;
        }

        DpsLog.d(DpsLogCategory.CONTENT_DOWNLOAD, "Requested download and parse for index: %d, article: %s", viewableIndex, article.getId());

        // create download and parse operation
        Operation<OperationProgress> rootOperation;

        // checkForUpdate selects the update-and-download operation list; otherwise a
        // download-and-parse bucket is created.
        if (checkForUpdate)
        {
            rootOperation = _operationFactory.createDynamicContentUpdateAndDownloadOperationList(collection, collectionElement, article, false);
        }
        else
        {
            rootOperation = _operationFactory.createDynamicContentDownloadAndParseOperationBucket(article, collectionElement, false);
        }

        operation = rootOperation;
        // Requests built here are always of type ARTICLE, which is the only type the priority
        // search handles.
        final ArticleDownloadRequest request = new ArticleDownloadRequest(ArticleDownloadFutureTask.DownloadTaskType.ARTICLE,
                                                                          collectionElement, article, viewableIndex, operation);

        //Create a task for this operation
        final ArticleDownloadFutureTask task = ArticleDownloadFutureTask.create(request);

        final Signal.Handler<Operation<OperationProgress>> stateChangedHandler = new Signal.Handler<Operation<OperationProgress>>()
        {
            @Override
            public void onDispatch(Operation<OperationProgress> data)
            {
                switch (data.getState())
                {
                    // Terminal states remove the element from the pending map and the tree under
                    // the manager lock, then refresh the pending-downloads flag.
                    case COMPLETED:
                    case FAILED:
                    case CANCELLED:
                    {
                        synchronized (CollectionDownloadManager.this)
                        {
                            _pendingArticleTasks.remove(collectionElement);
                            // Removal uses the request's current index, which
                            // updateDownloadPriority may have changed since scheduling.
                            _operationTree.remove(request.viewableIndex);
                            updateHasPendingDownloads();
                        }
                        break;
                    }
                    // handle when an article operation has been paused, in order to update download priorities
                    case PAUSED:
                    {
                        // PAUSED is caused by the reprioritize runnable. The old future is
                        // cancelled and a clone is scheduled, which goes back through add() and
                        // waits for poll() to pick the closest task.
                        DpsLog.d(DpsLogCategory.CONTENT_DOWNLOAD, "Download operation was paused for article: %s", article.getId());

                        // cancel the paused task
                        task.cancel(true);

                        // reschedule a clone of the task. This is a different instance that hasn't been
                        // "marked for cancel", so it can run.
                        _downloadScheduler.schedule(task.clone());

                        break;
                    }
                    default:
                        break;
                }
            }
        };

        request.setStateChangedHandler(stateChangedHandler);

        // The handler is attached before the task is scheduled, so no state change of the
        // operation is missed.
        rootOperation.getStateChangeSignal().add(stateChangedHandler);

        synchronized (this)
        {
            // Insure we are not creating two operations for the same collection element. If one exists, make sure to cancel the operation we started
            pendingOperation = getPendingOperation(collectionElement);
            // Another request for the same element won the race. The new operation is cancelled
            // and the existing one is returned, keeping one entry per element.
            if (pendingOperation != null)
            {
                // cancel the new operation so that it does *NOT* get run.
                rootOperation.getStateChangeSignal().remove(stateChangedHandler);
                rootOperation.cancel();

                return pendingOperation;
            }

            // The put happens under the same lock as the recheck, so a second request cannot slip
            // in between them.
            _pendingArticleTasks.put(collectionElement, task);
            updateHasPendingDownloads();
        }

        // Scheduling happens outside the manager lock. The posted runnable then checks after the
        // 400 ms dwell whether the new task should pause a running one.
        _downloadScheduler.schedule(task);
        _threadUtils.postOnUiThread(_reprioritizeRunnable, 400, true);

        return request.operation;
    }

    /**
     * @param collectionElement Collection element of the article.
     * @return Operation that is downloading the article, or null if there is no pending operation.
     */
    private synchronized Operation<OperationProgress> getPendingOperation(CollectionElement collectionElement)
    {
        // Synchronized so that containsKey and get see the same state as writers holding the
        // manager lock.
        return _pendingArticleTasks.containsKey(collectionElement) ? _pendingArticleTasks.get(collectionElement).request.operation : null;
    }

    /**
     * If an article operation has been requested for the specified collectionElement, the operation is
     * marked to be cancelled on the next reprioritization.
     * @param collectionElement Collection element for the operation requested.
     */
    public synchronized void cancelDownloadRequest(CollectionElement collectionElement)
    {
        // This only marks the task. The reprioritize runnable cancels it after the next dwell, and
        // only if pausing is allowed.
        ArticleDownloadFutureTask articleTask = _pendingArticleTasks.get(collectionElement);
        // Only ARTICLE tasks are marked. An element with no pending request is ignored.
        if (articleTask != null && articleTask.request.type == ArticleDownloadFutureTask.DownloadTaskType.ARTICLE)
        {
            _operationTasksToCancel.put(collectionElement, _pendingArticleTasks.get(collectionElement));
        }
    }
}
