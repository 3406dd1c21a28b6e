package com.prirerex.Android.operation.purge;

import com.prirerex.Android.collectionview.pinning.PinManager;
import com.prirerex.Android.debug.log.DpsLog;
import com.prirerex.Android.debug.log.DpsLogCategory;
import com.prirerex.Android.model.DynamicContent;
import com.prirerex.Android.model.FilteredCollection;
import com.prirerex.Android.model.Purgeable;
import com.prirerex.Android.model.SharedResource;
import com.prirerex.Android.model.joins.CollectionElement;
import com.prirerex.Android.model.joins.DynamicContentSharedResource;
import com.prirerex.Android.operation.OperationFactory;
import com.prirerex.Android.signal.collection.ISignalingPagedChunk;
import com.prirerex.Android.utils.DatabaseUtils;
import com.prirerex.Android.utils.FileUtils;
import com.prirerex.Android.utils.ModificationKey;
import com.prirerex.Android.utils.concurrent.BackgroundExecutor;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import dagger.Lazy;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Keeps the downloaded content on disk within a budget. It tracks the purgeables it is told about
 * (their size and the blockers that hold them: viewers, downloads, pins, dynamic content that uses
 * a shared resource), and from its first size update or full disk on also the content that earlier
 * runs left on disk, held again by the collections that are pinned and the dynamic content that
 * uses a shared resource. When the total grows past the budget or the disk runs full, it purges
 * the least recently accessed unblocked ones through OperationFactory's purge operations.
 */
@Singleton
public class PurgeManager {

    /**
     * The downloaded content kept before a purge pass starts.
     */
    static final long MAX_PURGEABLE_BYTES = 500L * 1024 * 1024;

    @Inject
    OperationFactory _operationFactory;

    @Inject
    FileUtils _fileUtils;

    @Inject
    BackgroundExecutor _executor;

    @Inject
    DatabaseUtils _databaseUtils;

    /**
     * Lazy: PinManager resumes the pins when it is made, which the app does when it shows a
     * collection.
     */
    @Inject
    Lazy<PinManager> _pinManager;

    private final Map<String, Purgeable> _purgeables = new HashMap<String, Purgeable>();
    private final Map<String, Long> _sizes = new HashMap<String, Long>();
    private final Map<String, Set<Object>> _blockers = new HashMap<String, Set<Object>>();
    private final Set<Object> _operationBlockers = new HashSet<Object>();

    /**
     * The size a pending purge pass brings the total down to, or -1 when none is pending.
     */
    private long _pendingPurgeTarget = -1;
    private boolean _isPurging = false;
    private final Object _storedContentLock = new Object();
    private boolean _hasTrackedStoredContent = false;

    @Inject
    public PurgeManager() {
    }

    /**
     * Keeps the purgeable from being purged until the same blocker is unregistered. Pins register
     * persistent blockers.
     */
    public void registerPurgeBlocker(Purgeable purgeable, Object blocker, boolean isPersistent) {
        synchronized (this) {
            track(purgeable);
            Set<Object> blockers = _blockers.get(purgeable.getId());
            if (blockers == null) {
                blockers = new HashSet<Object>();
                _blockers.put(purgeable.getId(), blockers);
            }
            blockers.add(blocker);
        }
        DpsLog.v(DpsLogCategory.FILE_PURGE, "Registered purge blocker on %s (persistent: %b)", purgeable.getId(), isPersistent);
    }

    /**
     * A viewer that lets go of its content also marks it as accessed now.
     */
    public void unregisterPurgeBlocker(Purgeable purgeable, Object blocker, boolean isPersistent, boolean updateAccessedTime) {
        synchronized (this) {
            Set<Object> blockers = _blockers.get(purgeable.getId());
            if (blockers != null) {
                blockers.remove(blocker);
                if (blockers.isEmpty()) {
                    _blockers.remove(purgeable.getId());
                }
            }
        }
        if (updateAccessedTime) {
            try {
                _operationFactory.createUpdateAccessedTimeOperation(purgeable, System.currentTimeMillis()).start(_executor);
            } catch (Exception e) {
                DpsLog.e(DpsLogCategory.FILE_PURGE, e, "Failed to update the accessed time of %s", purgeable.getId());
            }
        }
    }

    /**
     * While any operation blocker is held, no purge pass runs; one asked for meanwhile runs when
     * the last is removed.
     */
    public void addPurgeOperationBlocker(Object blocker) {
        synchronized (this) {
            _operationBlockers.add(blocker);
        }
    }

    public void removePurgeOperationBlocker(Object blocker) {
        synchronized (this) {
            _operationBlockers.remove(blocker);
        }
        startPendingPurge();
    }

    /**
     * Measures the purgeable's files again; a total past the budget starts a purge pass.
     */
    public void updatePurgeableSize(Purgeable purgeable) {
        trackStoredContent();
        if (measure(purgeable) > MAX_PURGEABLE_BYTES) {
            requestPurge(MAX_PURGEABLE_BYTES);
        }
    }

    /**
     * Tracks the purgeable with the size of its files; returns the new total.
     */
    private long measure(Purgeable purgeable) {
        File root = purgeable.getRoot();
        long size = root != null && root.exists() ? _fileUtils.getDirectorySize(root) : 0;
        synchronized (this) {
            track(purgeable);
            _sizes.put(purgeable.getId(), size);
            return getTotalSize();
        }
    }

    /**
     * For a caller that holds the purgeable's modification key.
     */
    public void updateLastAccessedTime(Purgeable purgeable, ModificationKey key) {
        purgeable.setLastAccessedTime(key, System.currentTimeMillis());
        try {
            purgeable.persist();
        } catch (Exception e) {
            DpsLog.e(DpsLogCategory.FILE_PURGE, e, "Failed to persist the accessed time of %s", purgeable.getId());
        }
    }

    /**
     * The shared resources that the dynamic content uses stay while the content is on disk.
     */
    public void updateSharedResourcePurgeBlockers(DynamicContent dynamicContent) {
        List<DynamicContentSharedResource> sharedResources = dynamicContent.getSharedResources();
        if (sharedResources == null) {
            return;
        }
        for (DynamicContentSharedResource join : sharedResources) {
            if (join.getSharedResource() == null) {
                continue;
            }
            SharedResource current = join.getSharedResource().getCurrent();
            if (current != null) {
                registerPurgeBlocker(current, dynamicContent, false);
            }
        }
    }

    /**
     * A write failed for want of space: frees half of the tracked content.
     */
    public void onDiskFullFailure() {
        trackStoredContent();
        long total;
        synchronized (this) {
            total = getTotalSize();
        }
        DpsLog.w(DpsLogCategory.FILE_PURGE, "Disk full, purging down to %d of %d bytes", total / 2, total);
        requestPurge(total / 2);
    }

    /**
     * Once a run, before the first total is taken: the content on disk (the database keeps its
     * root, download flags and last accessed time) is tracked, each collection with a pin state,
     * as PinManager knows it, blocking itself and its elements as its pin did, and each dynamic
     * content the shared resources it uses. A caller meanwhile waits for it.
     */
    private void trackStoredContent() {
        synchronized (_storedContentLock) {
            if (_hasTrackedStoredContent) {
                return;
            }
            _hasTrackedStoredContent = true;
            for (FilteredCollection collection : _pinManager.get().getCollectionsThatCanBeUnpinned()) {
                registerPurgeBlocker(collection, collection, true);
                for (ISignalingPagedChunk chunk : collection.getChunks().getChunks()) {
                    for (CollectionElement element : chunk.getElements()) {
                        if (element.getContentElement() instanceof Purgeable) {
                            registerPurgeBlocker((Purgeable) element.getContentElement(), collection, true);
                        }
                    }
                }
            }
            for (Purgeable purgeable : _databaseUtils.getDownloadedPurgeables()) {
                if (purgeable instanceof DynamicContent) {
                    updateSharedResourcePurgeBlockers((DynamicContent) purgeable);
                }
                measure(purgeable);
            }
        }
    }

    private void track(Purgeable purgeable) {
        _purgeables.put(purgeable.getId(), purgeable);
    }

    private long getTotalSize() {
        long total = 0;
        for (Long size : _sizes.values()) {
            total += size;
        }
        return total;
    }

    private void requestPurge(long target) {
        synchronized (this) {
            _pendingPurgeTarget = _pendingPurgeTarget < 0 ? target : Math.min(_pendingPurgeTarget, target);
        }
        startPendingPurge();
    }

    private void startPendingPurge() {
        final long target;
        synchronized (this) {
            if (_pendingPurgeTarget < 0 || _isPurging || !_operationBlockers.isEmpty()) {
                return;
            }
            target = _pendingPurgeTarget;
            _pendingPurgeTarget = -1;
            _isPurging = true;
        }
        _executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    purge(target);
                } finally {
                    synchronized (PurgeManager.this) {
                        _isPurging = false;
                    }
                    startPendingPurge();
                }
            }
        });
    }

    /**
     * Purges the least recently accessed unblocked purgeables until the tracked total is at most
     * the target.
     */
    private void purge(long target) {
        List<Purgeable> candidates;
        synchronized (this) {
            candidates = new ArrayList<Purgeable>(_purgeables.values());
        }
        Collections.sort(candidates, new Comparator<Purgeable>() {
            @Override
            public int compare(Purgeable a, Purgeable b) {
                long lhs = a.getLastAccessedTime();
                long rhs = b.getLastAccessedTime();
                return lhs < rhs ? -1 : (lhs == rhs ? 0 : 1);
            }
        });

        for (Purgeable purgeable : candidates) {
            AbstractPurgeOperation operation;
            synchronized (this) {
                if (getTotalSize() <= target || !_operationBlockers.isEmpty()) {
                    if (getTotalSize() > target) {
                        _pendingPurgeTarget = _pendingPurgeTarget < 0 ? target : Math.min(_pendingPurgeTarget, target);
                    }
                    return;
                }
                Long size = _sizes.get(purgeable.getId());
                if (size == null || size == 0 || _blockers.containsKey(purgeable.getId())) {
                    continue;
                }
                operation = _operationFactory.createPurgeOperation(purgeable);
            }
            try {
                operation.start(_executor);
                operation.waitForCompletion();
            } catch (Exception e) {
                DpsLog.e(DpsLogCategory.FILE_PURGE, e, "Purge of %s failed", purgeable.getId());
            }
            DpsLog.d(DpsLogCategory.FILE_PURGE, "Purged %d bytes of %s", operation.getBytesPurged(), purgeable.getId());
            File root = purgeable.getRoot();
            synchronized (this) {
                _sizes.put(purgeable.getId(), root != null && root.exists() ? _fileUtils.getDirectorySize(root) : 0L);
                // What the purged content held goes with it.
                for (Set<Object> blockers : _blockers.values()) {
                    blockers.remove(purgeable);
                }
                for (Map.Entry<String, Set<Object>> entry : new HashMap<String, Set<Object>>(_blockers).entrySet()) {
                    if (entry.getValue().isEmpty()) {
                        _blockers.remove(entry.getKey());
                    }
                }
            }
        }
    }
}
