package com.prirerex.Android.collectionview.pinning;

import android.app.Activity;
import android.net.NetworkInfo;

import com.adobe.creativesdk.foundation.auth.AdobeAuthUserProfile;
import com.adobe.creativesdk.foundation.auth.AdobeUXAuthManager;
import com.prirerex.Android.MainApplication;
import com.prirerex.Android.analytics.CollectionEvents;
import com.prirerex.Android.collectionview.CollectionActivity;
import com.prirerex.Android.debug.log.DpsLog;
import com.prirerex.Android.debug.log.DpsLogCategory;
import com.prirerex.Android.model.FilteredCollection;
import com.prirerex.Android.model.joins.CollectionElement;
import com.prirerex.Android.model.joins.UnversionedReference;
import com.prirerex.Android.operation.Operation;
import com.prirerex.Android.operation.OperationFactory;
import com.prirerex.Android.operation.OperationProgress;
import com.prirerex.Android.operation.OperationState;
import com.prirerex.Android.operation.pinning.PinCollectionOperationList;
import com.prirerex.Android.operation.update.EntityUpdateCheckOperation;
import com.prirerex.Android.signal.PropertyChange;
import com.prirerex.Android.signal.Signal;
import com.prirerex.Android.signal.Signal.Handler;
import com.prirerex.Android.signal.SignalFactory;
import com.prirerex.Android.signal.SignalFactory.SignalImpl;
import com.prirerex.Android.utils.ActivityLifecycleService;
import com.prirerex.Android.utils.DatabaseUtils;
import com.prirerex.Android.utils.ExceptionUtils;
import com.prirerex.Android.utils.NetworkUtils;
import com.prirerex.Android.utils.PreferencesService;
import com.prirerex.Android.utils.concurrent.BackgroundExecutor;
import com.prirerex.Android.utils.concurrent.CalledFromWrongThreadException;
import com.prirerex.Android.utils.concurrent.ThreadUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * A singleton facade class for handling the details of working with
 * PinCollectionOperationList.
 */
@Singleton
public class PinManager {

    /**
     * Pairs PinCollectionOperationList instances to their respective
     * FilteredCollection instances with the FilteredCollection's entityId
     * property serving as the key.
     *
     * This ensures that we never have more than one active
     * PinCollectionOperationList that is running for a FilteredCollection that
     * shares the same entityId. If a pin is requested for a FilteredCollection
     * that shares an entityId with another FilteredCollection that is in the
     * stack, the other version is cancelled and the requested version gets pinned.
     */
    private final Map<String, PinCollectionOperationList> _pendingPinOperationsMap = new HashMap<>();

    /**
     * Tracks the order in which the pin operations were requested. This stack
     * is used to pause and resume downloads in the system according to the most
     * recently user-visible collection.
     */
    private final Stack<CollectionToPin> _pendingCollectionsStack = new Stack<>();

    /**
     * A retry happens only on a transition into a connected state: from null or disconnected to
     * connected. A change between two connected networks does not trigger a retry.
     */
    private final Handler<PropertyChange<NetworkUtils>> _networkChangedHandler = new Handler<PropertyChange<NetworkUtils>>() {
        @Override
        public void onDispatch(PropertyChange<NetworkUtils> change) {
            NetworkInfo oldValue = (NetworkInfo) change.getOldValue();
            NetworkInfo newValue = (NetworkInfo) change.getNewValue();
            if ((oldValue == null || !oldValue.isConnected()) && newValue != null && newValue.isConnected()) {
                DpsLog.d(DpsLogCategory.PINNING, "We're back online. Retrying pinning Operation if necessary.");
                retryPinningIfNecessary();
            }
        }
    };

    private final Handler<Activity> _activityResumedHandler = new Handler<Activity>() {
        @Override
        public void onDispatch(Activity activity) {
            // Only resumes of CollectionActivity trigger a retry. Other activities are ignored.
            if (activity instanceof CollectionActivity) {
                DpsLog.d(DpsLogCategory.PINNING, "Activity resumed. Retrying pinning Operation if necessary.");
                retryPinningIfNecessary();
            }
        }
    };

    private final OperationFactory _operationFactory;
    private final BackgroundExecutor _executor;
    private final DatabaseUtils _databaseUtils;
    private final CollectionEvents _collectionEvents;
    private final ExceptionUtils _exceptionUtils;
    private final PinUtils _pinUtils;

    private final SignalImpl<FilteredCollection> _operationAddedSignal;
    private final NetworkUtils _networkUtils;
    private final PreferencesService _preferenceService;

    private final ThreadUtils _threadUtils;

    /**
     * Standard constructor that is used by Dagger.
     */
    @Inject
    public PinManager(OperationFactory operationFactory,
                      BackgroundExecutor executor,
                      SignalFactory signalFactory,
                      NetworkUtils networkUtils,
                      ActivityLifecycleService activityLifecycleService,
                      DatabaseUtils databaseUtils,
                      PreferencesService preferenceService,
                      CollectionEvents collectionEvents,
                      ExceptionUtils exceptionUtils,
                      PinUtils pinUtils,
                      ThreadUtils threadUtils) {
        _operationFactory = operationFactory;
        _executor = executor;
        _databaseUtils = databaseUtils;
        _collectionEvents = collectionEvents;
        _exceptionUtils = exceptionUtils;
        _pinUtils = pinUtils;

        _networkUtils = networkUtils;
        _networkUtils.getNetworkChangedSignal().add(_networkChangedHandler);

        activityLifecycleService.getActivityResumedSignal().add(_activityResumedHandler);

        _operationAddedSignal = signalFactory.createSignal();
        _preferenceService = preferenceService;

        _threadUtils = threadUtils;

        // In preflight mode with no stored account info, every pin is cleared at startup instead
        // of being resumed. unpinAllCollections then stores the current user's ID, so later starts
        // resume pins normally.
        if (MainApplication.isPreflight() && _preferenceService.getString("PreflightAccountInfo") == null) {
            unpinAllCollections();
        } else {
            // The database scan and the restart of pins run on the background executor, so
            // constructing the singleton does not block.
            _executor.execute(new Runnable() {
                @Override
                public void run() {
                    // Grab a list of all collections that might be in a pin or unpin state.
                    List<FilteredCollection> collectionsInPinnedState = _databaseUtils.getCollectionsWithoutPinState(
                            FilteredCollection.PinState.NONE, "lastAccessedTime" /* sort */, null /* entityId */, true /* reverse */);
                    DpsLog.d(
                            DpsLogCategory.PINNING,
                            "Found %d collection(s) that have a pin state",
                            collectionsInPinnedState.size());
                    // Each pinCollection call pushes onto the stack and pauses the previous top.
                    // The last collection in this list therefore ends up running, and the earlier
                    // ones stay paused below it.
                    for (FilteredCollection collection : collectionsInPinnedState) {
                        // This passes true, the same value checkForUpdateAndPinCollection passes
                        // when offline.
                        if (!collection.isEntitled(true)) {
                            // If the collection isn't entitled, unpin it.
                            unpinCollection(collection);
                        } else if (collection.isPinStateSet(FilteredCollection.PinState.PIN_IN_PROGRESS) ||
                                collection.isPinStateSet(FilteredCollection.PinState.PIN_IN_PROGRESS_SILENT)) {
                            // If the collection has the PIN_IN_PROGRESS state set, the download must have
                            // been interrupted, so we restart the pin operation by adding it to the Operation Map.

                            // We need to honor scroll priority when we resume pinning so we need to pass in the CollectionElement that is furthest into the list
                            // that we're trying to pin.
                            DpsLog.d(DpsLogCategory.PINNING, "Resuming pinning of FilteredCollection %s", collection.getId());
                            List<CollectionElement> collectionElements = _databaseUtils.getCollectionElementsWithContentElement(collection);
                            if (collectionElements.isEmpty()) {
                                // If we can't find a CollectionElement parent, download everything from first to last instead of prioritizing
                                // based off of scroll position.

                                DpsLog.d(DpsLogCategory.PINNING, "Failed to find a CollectionElement parent. Elements will be be downloaded from first to last instead of prioritized based off of scroll position.");
                                // The silent flag is taken from the stored pin state, so a
                                // silently interrupted pin is resumed silently.
                                pinCollection(null, collection, collection.isPinStateSet(FilteredCollection.PinState.PIN_IN_PROGRESS_SILENT));
                            } else {
                                // The first CollectionElement is used as the scroll-priority
                                // anchor. Null means elements download from first to last.
                                pinCollection(collectionElements.get(0), collection, collection.isPinStateSet(FilteredCollection.PinState.PIN_IN_PROGRESS_SILENT));
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Pauses content element download if there is an active download operation.
     */
    public synchronized void pauseDownloads() {
        // Only the top entry is paused. Entries below it were already paused when a newer entry
        // was pushed above them.
        if (!_pendingCollectionsStack.isEmpty()) {
            CollectionToPin av = _pendingCollectionsStack.peek();
            PinCollectionOperationList pinOperation = _pendingPinOperationsMap.get(av.collection.getEntityId());
            // The stack and the map are kept separately, so a missing map entry is only logged.
            if (pinOperation == null) {
                DpsLog.w(DpsLogCategory.PINNING, "Unable to pause pin Operation. Could not locate operation for FilteredCollection %s", av.collection.getId());
            } else {
                DpsLog.d(DpsLogCategory.PINNING, "Pausing pin manager download for FilteredCollection %s", av.collection.getId());
                pinOperation.pause();
            }
        } else {
            DpsLog.v(DpsLogCategory.PINNING, "Pin manager received pause request. Nothing to pause in pin manager.");
        }
    }

    /**
     * Resumes content element download if there is an active download operation.
     */
    public synchronized void resumeDownloads() {
        // Only the top entry is resumed, which matches the entry that pauseDownloads paused.
        if (!_pendingCollectionsStack.isEmpty()) {
            CollectionToPin av = _pendingCollectionsStack.peek();
            PinCollectionOperationList pinOperation = _pendingPinOperationsMap.get(av.collection.getEntityId());
            if (pinOperation == null) {
                DpsLog.w(DpsLogCategory.PINNING, "Unable to resume pin Operation. Could not locate operation for FilteredCollection %s", av.collection.getId());
            } else {
                DpsLog.d(DpsLogCategory.PINNING, "Resuming pin manager download for FilteredCollection %s", av.collection.getId());
                pinOperation.resume();
            }
        } else {
            DpsLog.v(DpsLogCategory.PINNING, "Pin manager received resume request. Nothing to resume in pin manager.");
        }
    }

    /**
     * This blocks on the update check and the entitlement refresh, so it must run off the main
     * thread. It returns null when the collection is not pinnable, the entitlement refresh fails,
     * or the user is not entitled.
     */
    public PinCollectionOperationList checkForUpdateAndPinCollection(CollectionElement collectionElement, UnversionedReference<FilteredCollection> rootCollection, boolean isSilent) {
        if (_threadUtils.isMainThread())
            throw new CalledFromWrongThreadException("We should not perform updates on the main thread.");

        // Check to see if there are any updates available for the Filtered Collection
        EntityUpdateCheckOperation entityUpdateCheckOperation = rootCollection.checkForUpdate();

        // A failed update check is only logged. Pinning continues with whichever version getLatest
        // returns.
        try {
            entityUpdateCheckOperation.resume();
            entityUpdateCheckOperation.waitForCompletion();
        } catch (Exception exception) {
            DpsLog.e(DpsLogCategory.PINNING, exception);
        }

        // We need to get the latest version of the FilteredCollection after the update to ensure that we're working with
        // an up-to-date version...
        FilteredCollection filteredCollection = rootCollection.getLatest();

        // This is checked on the latest version, because the update may have changed pinnability.
        if (!filteredCollection.isPinnable()) {
            DpsLog.e(DpsLogCategory.PINNING, "Attempting to pin a collection which cannot be pinned: %s", filteredCollection.getEntityId());
            return null;
        }

        // The online state is read once here. It selects the entitlement check mode at the
        // isEntitled call below.
        boolean isOnline = _networkUtils.isOnline();
        DpsLog.i(DpsLogCategory.PINNING, "Network Utilities are %s online.", isOnline ? "" : "not");

        if (!filteredCollection.hasEntitlement()) {
            DpsLog.i(DpsLogCategory.PINNING, "Entitlements are not available for collection %s.  Refreshing.", filteredCollection.getEntityId());
            // A null operation, an exception while waiting, or a FAILED state each abort the pin
            // with null.
            Operation operation = filteredCollection.refreshEntitlements();
            if (operation == null) {
                DpsLog.e(DpsLogCategory.PINNING, "Refresh operation was null for entitlement for %s", filteredCollection.getEntityId());
                return null;
            } else {
                try {
                    operation.waitForCompletion();
                } catch (Exception e) {
                    DpsLog.e(DpsLogCategory.PINNING, e);
                    return null;
                }

                if (operation.getState() == OperationState.FAILED) {
                    DpsLog.e(DpsLogCategory.PINNING, "Failed to refresh entitlement for %s", filteredCollection.getEntityId());
                    return null;
                }
            }
        }

        // When offline, this passes true to isEntitled.
        if (!filteredCollection.isEntitled(!isOnline)) {
            DpsLog.e(DpsLogCategory.PINNING, "Attempting to pin a collection (%s) to which the user is not entitled.", filteredCollection.getEntityId());
            return null;
        }

        // Only this call takes the manager's lock. All the blocking work above runs without
        // holding it.
        return pinCollection(collectionElement, filteredCollection, isSilent);
    }


    /**
     * Adds a FilteredCollection to the pin collection queue.
     *
     * In the event that the FilteredCollection shares the same entityId with
     * another FilteredCollection in the queue, we will resume the Operation if
     * it is the same FilteredCollection instance, or cancel the other version
     * and create a new Operation otherwise.
     *
     * @param filteredCollection The FilteredCollection to be added to the pin queue.
     * @return The PinCollectionOperationList that matches the request to the
     * FilteredCollection that was queued.
     */
    public synchronized PinCollectionOperationList pinCollection(final CollectionElement collectionElement, final FilteredCollection filteredCollection, boolean isSilent) {
        final String id = filteredCollection.getId();
        DpsLog.i(DpsLogCategory.PINNING, "Requesting FilteredCollection become pinned: %s", id);

        PinCollectionOperationList operation = null;
        CollectionToPin collectionAv = null;

        int idx;

        // The scan runs from the top of the stack downwards, so removing the entry at idx never
        // shifts the entries still to be visited. An entry with the same entityId but a different
        // instance is dropped from both the stack and the map, and its operation is cancelled.
        // This keeps one pending pin per entityId.
        for (idx = _pendingCollectionsStack.size() - 1; idx >= 0; idx--) {
            CollectionToPin av = _pendingCollectionsStack.get(idx);
            String entityId = av.collection.getEntityId();
            if (entityId != null && entityId.equals(filteredCollection.getEntityId())) {
                // This is an identity comparison. Two equal-looking versions of a collection are
                // still treated as different here.
                if (av.collection == filteredCollection) {
                    DpsLog.d(DpsLogCategory.PINNING, "Found matching FilteredCollection at index %d for FilteredCollection %s", idx, id);
                    collectionAv = av;
                    operation = _pendingPinOperationsMap.get(entityId);
                    if (operation == null) {
                        DpsLog.w(DpsLogCategory.PINNING, "Found a matching FilteredCollection but not a matching Operation when trying to pin FilteredCollection %s", id);
                    }
                    // idx still points at the matching entry. Only entries above it have been
                    // removed, so the remove(idx) call below still hits this entry. Example: with
                    // stack [A, B, C], a match at 0 and C removed at 2, index 0 is still A.
                    break;
                } else {
                    DpsLog.d(DpsLogCategory.PINNING, "We're pinning a different collection that has the same entityId. Cancelling other version before pinning this version. ENTITY_ID:\"%s\", OLD:\"%s\", NEW:\"%s\"", entityId, av.collection.getId(), filteredCollection.getId());
                    _pendingCollectionsStack.remove(idx);
                    Operation extantOperation = _pendingPinOperationsMap.remove(entityId);
                    if (extantOperation != null) {
                        extantOperation.cancel();
                    }
                }
            }
        }

        CollectionToPin currentPinElement;
        boolean resumeOperation = false;
        boolean startCreatedOperation = false;

        FilteredCollection operationToPause = null;

        if (collectionAv != null && operation != null) {
            // If we find a Matching FilteredCollection AND early in the pending stack is the downloading element
            // swap the AVs - this is the content on the screen now.
            currentPinElement = collectionAv;

            // peek cannot fail here because collectionAv was found in the stack during the loop
            // above.
            boolean isCurrentPinElementAtTop = _pendingCollectionsStack.peek().collection == currentPinElement.collection;
            // This is true only when the existing operation is FAILED. In that case a new
            // operation is created and started for the same stack entry, instead of resuming the
            // old one.
            boolean isOperationPinned = operation.getState() == OperationState.FAILED;

            // Move the matching element to the top of the stack if it isn't there already
            if (!isCurrentPinElementAtTop) {
                // The previous top is remembered so its operation can be paused once the matching
                // entry has been moved to the top.
                operationToPause = _pendingCollectionsStack.peek().collection;
                _pendingCollectionsStack.remove(idx);
                _pendingCollectionsStack.push(collectionAv);
            }

            if (isOperationPinned) {
                DpsLog.d(DpsLogCategory.PINNING, "Matching Operation previously failed to pin. Creating a new Operation for collection %s", id);

                // If the pinning operation has failed, we will create a new Operation for it.
                _pendingPinOperationsMap.remove(currentPinElement.collection.getEntityId());
                resumeOperation = true;
                startCreatedOperation = true;
            } else {
                DpsLog.d(DpsLogCategory.PINNING, "Resuming Operation with state %s and was not at the top of the stack for collection %s", operation.getState(), id);
                // A non-failed operation is resumed in place. resumeOperation stays false, so no
                // new operation is created and the existing one is returned.
                operation.resume();
            }
        } else {
            DpsLog.d(
                    DpsLogCategory.PINNING,
                    "Matching Operation was not found in the stack. Starting a new pin Operation for collection %s",
                    id);

            // No matching FilteredCollection was found, so we'll create a new record with a null operation
            currentPinElement = new CollectionToPin(collectionElement, filteredCollection, isSilent);
            if (!_pendingCollectionsStack.isEmpty()) {
                operationToPause = _pendingCollectionsStack.peek().collection;
            }
            _pendingCollectionsStack.push(currentPinElement);
            resumeOperation = true;
            startCreatedOperation = true;

            // Network monitoring starts on every push of a new entry. It stops only when
            // removeCollectionAndBeginNextPinInStack empties the stack.
            _networkUtils.monitorNetworkState(this);
        }

        // Pausing happens after the stack has been reordered, so only the entry that was displaced
        // from the top is paused.
        if (operationToPause != null) {
            PinCollectionOperationList bgOperation = _pendingPinOperationsMap.get(operationToPause.getEntityId());
            if (bgOperation != null) {
                DpsLog.d(DpsLogCategory.PINNING, "Pausing pin Operation from collection %s", bgOperation.getCollection().getId());
                bgOperation.pause();
            } else {
                DpsLog.w(DpsLogCategory.PINNING, "We have a collection to pause but an Operation was not found for collection %s", operationToPause.getId());
            }
        }

        if (resumeOperation) {
            DpsLog.d(DpsLogCategory.PINNING, "Starting a new silent=%b pin Operation for collection %s", isSilent, id);

            // The new operation uses this call's arguments, not the values stored in
            // currentPinElement. When a failed entry is retried, callers pass that entry's own
            // element, collection and silent flag.
            operation = _operationFactory.createPinCollectionOperationList(collectionElement, filteredCollection, isSilent);

            final CollectionToPin newCollectionAvPair = currentPinElement;
            // The handlers are attached before the operation is put in the map and started, so
            // state changes from start() are not missed.
            newCollectionAvPair.setOperation(
                    operation,
                    new Handler<Operation<OperationProgress>>() {
                        @Override
                        public void onDispatch(Operation<OperationProgress> operation) {
                            // This handler reads and changes the map and stack, so it takes the
                            // same lock as the synchronized methods.
                            synchronized (PinManager.this) {
                                // Only the operation currently stored in the map for this entityId
                                // acts here. An operation that was replaced by a retry or already
                                // removed only logs. A retried CollectionToPin keeps its older
                                // handlers registered on the old operation, and those handlers end
                                // up in this branch.
                                if (_pendingPinOperationsMap.get(filteredCollection.getEntityId()) == operation) {
                                    OperationState state = operation.getState();
                                    boolean pinnedWithError = filteredCollection.isPinStateSet(FilteredCollection.PinState.PINNED_WITH_ERROR);

                                    // A FAILED operation without PINNED_WITH_ERROR stays in both
                                    // the map and the stack. retryPinningIfNecessary can then
                                    // recreate it when the network reconnects or a
                                    // CollectionActivity resumes. Every other final state removes
                                    // the entry and advances to the next pin.
                                    if (state == OperationState.FAILED && !pinnedWithError) {
                                        DpsLog.w(DpsLogCategory.PINNING, "Pin Operation failed. Keeping Operation to retry later for collection %s", id);

                                        // Keep the failed operation in the stack so it can be restarted if the
                                        // network comes back online.
                                    } else {
                                        if (pinnedWithError) {
                                            DpsLog.e(DpsLogCategory.PINNING, operation.getThrowable(), "Pin Operation failed with an unrecoverable error. We won't retry this download.");
                                        } else {
                                            DpsLog.d(DpsLogCategory.PINNING, "Pin Operation completed with state %s for collection %s", state, id);
                                        }

                                        // Remove the completed operation from the pending collection map.
                                        removeCollectionAndBeginNextPinInStack(filteredCollection);
                                    }

                                    // Notifications and analytics apply only to non-silent pins. A
                                    // failure notification is shown even when the failed operation
                                    // is kept for a later retry.
                                    if (!newCollectionAvPair.isSilent) {
                                        if (state == OperationState.COMPLETED) {
                                            _collectionEvents.trackDownloadCompleteByPinning(filteredCollection);
                                            _pinUtils.showDownloadCompletedNotification(filteredCollection);
                                        } else if (state == OperationState.FAILED) {
                                            final ExceptionUtils.DownloadFailureType failureType = _exceptionUtils.getDownloadFailureType(operation.getThrowable());
                                            switch (failureType) {
                                                case NETWORK:
                                                    _pinUtils.showDownloadFailedNoInternetNotification(filteredCollection);
                                                    break;
                                                // FULL_DISK shows the same notification as OTHER but
                                                // is tracked as a separate analytics event.
                                                case FULL_DISK:
                                                    _pinUtils.showDownloadFailedContentNotFoundNotification(filteredCollection);
                                                    _collectionEvents.trackDownloadTerminatedByNoStorage(filteredCollection);
                                                    break;
                                                case OTHER:
                                                    _pinUtils.showDownloadFailedContentNotFoundNotification(filteredCollection);
                                                    _collectionEvents.trackDownloadTerminatedByError(filteredCollection);
                                                    break;
                                                default:
                                                    DpsLog.e(DpsLogCategory.PINNING, "Unhandled failure type \"%s\". %s", failureType, id);
                                                    break;
                                            }
                                        }
                                    }
                                } else {
                                    DpsLog.w(DpsLogCategory.PINNING, "Operation completed but was not found in the pending Operations map. %s", id);
                                }

                                // The notification display is refreshed even when the operation
                                // was not found in the map.
                                PinNotificationService.updateNotificationDisplay();
                            }
                        }
                    },
                    new Handler<Operation<OperationProgress>>() {
                        @Override
                        public void onDispatch(Operation<OperationProgress> arg) {
                            OperationState state = arg.getState();
                            switch (state) {
                                // Only transitions into ACTIVE refresh the notification display.
                                // Other states are ignored here.
                                case ACTIVE:
                                    PinNotificationService.updateNotificationDisplay();
                                    break;
                            }
                        }
                    },
                    new Handler<Operation<OperationProgress>>() {
                        @Override
                        public void onDispatch(Operation<OperationProgress> arg) {
                            PinNotificationService.updateNotificationProgress();
                        }
                    });
            // Putting the operation in the map replaces any failed operation for this entityId. It
            // happens before the signal is dispatched, so listeners calling getPinOperation
            // already see the new operation.
            _pendingPinOperationsMap.put(filteredCollection.getEntityId(), operation);
            _operationAddedSignal.dispatch(filteredCollection);

            if (startCreatedOperation) {
                try {
                    operation.start();
                } catch (Operation.DoubleStartException e) {
                    // This should not occur because of the flag we set to execute this code block.
                    DpsLog.wtf(DpsLogCategory.PINNING, "Double starting a newly created Operation.");
                }
            }
        }

        return (resumeOperation ? operation : operation);
    }

    /**
     * Determines whether a collection that was previously in a pin state
     * should be downloaded again.
     *
     * The new FilteredCollection will be pinned if the old one had a pin state
     * AND the new one is pinnable; otherwise the old one is unpinned.
     *
     * @param oldVersion The existing FilteredCollection at the collectionElement
     * @param newVersion The updated version of the FilteredCollection which might be in a pin state
     * @return The Operation that is downloading the changed collection.
     */
    public Operation pinUpdatedCollectionIfNecessary(CollectionElement collectionElement, FilteredCollection oldVersion, FilteredCollection newVersion) {
        // Old version had a pin state
        if (!oldVersion.isPinStateSet(FilteredCollection.PinState.NONE)) {
            DpsLog.d(DpsLogCategory.PINNING, "Old version of the collection had a pin state set. %s - %s", oldVersion.getEntityId(), oldVersion.getLocalStorageId());
            if (newVersion.isPinnable()) {
                DpsLog.d(DpsLogCategory.PINNING, "New version of the collection is pinnable. Pinning new version. %s - %s", newVersion.getEntityId(), newVersion.getLocalStorageId());
                // The new version is pinned silently if the old one was pinning silently or was
                // fully PINNED. A visible PIN_IN_PROGRESS pin stays visible. Example: old PINNED
                // leads to a silent re-download, and old PIN_IN_PROGRESS leads to a re-download
                // with notifications.
                boolean shouldSilentlyPin = (oldVersion.isPinStateSet(FilteredCollection.PinState.PIN_IN_PROGRESS_SILENT) || oldVersion.isPinStateSet(FilteredCollection.PinState.PINNED));
                return pinCollection(collectionElement, newVersion, shouldSilentlyPin);
            } else {
                DpsLog.d(DpsLogCategory.PINNING, "New version of the collection is NOT pinnable. Unpinning old version. newVersion = %s - %s", newVersion.getEntityId(), newVersion.getLocalStorageId());
                unpinCollection(oldVersion);
            }
        }

        // Null is returned both when the old version had no pin state and when the old version was
        // unpinned.
        return null;
    }

    /**
     * Unpins a FilteredCollection. If there is a pin Operation in progress for the
     * FilteredCollection it will be cancelled.
     *
     * Unpin is is asynchronous and will complete in the background.
     *
     * @param filteredCollection The FilteredCollection to unpin.
     * @return The unpin Operation.
     */
    public Operation unpinCollection(final FilteredCollection filteredCollection) {
        DpsLog.i(DpsLogCategory.PINNING, "Requesting collection become unpinned: %s", filteredCollection.getId());

        // Only the map and stack changes are made under the lock. The unpin operation is created
        // and resumed outside it.
        synchronized (this) {
            // The lookup is by entityId, so a pending pin of any version with this entityId is
            // cancelled.
            if (_pendingPinOperationsMap.containsKey(filteredCollection.getEntityId())) {
                PinCollectionOperationList operation = _pendingPinOperationsMap.get(filteredCollection.getEntityId());
                operation.cancel();

                removeCollectionAndBeginNextPinInStack(filteredCollection);
            }
        }

        // The unpin runs whether or not a pin was pending.
        Operation operation = filteredCollection.getOrCreateUnpinOperation();
        operation.resume();

        return operation;
    }

    /**
     * Unpins every version of the given collection.
     *
     * Unpin is asynchronous and will complete in the background.
     *
     * @param collection any version of the collection to unpin
     * @return the unpin operation
     */
    public Operation unpinAllCollectionVersions(final FilteredCollection collection, final boolean isUserInitiated) {
        DpsLog.d(DpsLogCategory.PINNING, "Unpinning requested - for clearing all collections with entityId=%s", collection.getEntityId());
        // This does not touch the pin stack or the map. The operation list handles every version
        // itself.
        Operation unpinAllCollectionVersionsOperation =
                _operationFactory.createUnpinCollectionOperationList(collection, isUserInitiated);
        unpinAllCollectionVersionsOperation.resume();
        return unpinAllCollectionVersionsOperation;
    }

    /**
     * Clears all collections from PinManager and, in preflight mode, stores the
     * current user's Adobe ID in the preferences.
     *
     * Unpin is asynchronous and will complete in the background.
     */
    public void unpinAllCollections() {
        DpsLog.d(DpsLogCategory.PINNING, "Unpinning requested - for clearing all collections");
        // The account info is cleared before the background unpin starts and is set again only
        // after all unpins have been requested. If the process ends in between, the value is still
        // null at the next start, and the constructor unpins everything again.
        _preferenceService.setString("PreflightAccountInfo", null);

        _executor.execute(new Runnable() {
            @Override
            public void run() {
                // Iterate through all database collections and removing any and all collections with a pin state.
                List<FilteredCollection> databaseCollections = _databaseUtils.getCollectionsWithoutPinState(
                        FilteredCollection.PinState.NONE, "lastAccessedTime" /* sort */, null /* entityId */, true /* reverse */);
                for (FilteredCollection filteredCollection : databaseCollections) {
                    // Each collection is checked again for a pin state before it is unpinned.
                    if (!filteredCollection.isPinStateSet(FilteredCollection.PinState.NONE)) {
                        unpinCollection(filteredCollection);
                    }
                }

                if (MainApplication.isPreflight()) {
                    // The constructor only checks whether this value is null. It never compares
                    // the ID.
                    AdobeAuthUserProfile userProfile = AdobeUXAuthManager.getSharedAuthManager().getUserProfile();
                    if (userProfile != null) {
                        _preferenceService.setString("PreflightAccountInfo", userProfile.getAdobeID());
                    }
                }
            }
        });
    }

    public void unpinNonEntitledCollections() {
        DpsLog.d(DpsLogCategory.PINNING, "Unpinning requested - for clearing collections that are not entitled");
        _executor.execute(new Runnable() {
            @Override
            public void run() {
                List<FilteredCollection> databaseCollections = _databaseUtils.getCollectionsWithoutPinState(
                        FilteredCollection.PinState.NONE, "lastAccessedTime" /* sort */, null /* entityId */, true /* reverse */);
                for (FilteredCollection filteredCollection : databaseCollections) {
                    // This uses the no-argument isEntitled, unlike the constructor's
                    // isEntitled(true).
                    if (!filteredCollection.isEntitled()) {
                        unpinCollection(filteredCollection);
                    }
                }
            }
        });
    }

    /**
     * The map entry is removed by entityId, but the stack entry is removed by instance identity.
     */
    private synchronized void removeCollectionAndBeginNextPinInStack(FilteredCollection filteredCollection) {
        _pendingPinOperationsMap.remove(filteredCollection.getEntityId());

        // This is true only if this exact instance was found in the stack.
        boolean closeToRemove = false;
        for (int i = 0; i <= _pendingCollectionsStack.size() - 1; i++) {
            CollectionToPin av = _pendingCollectionsStack.get(i);
            if (av.collection == filteredCollection) {
                _pendingCollectionsStack.remove(av);
                closeToRemove = true;
                break;
            }
        }

        // The new top is restarted through pinCollection only if it has a map operation and a
        // stack entry was actually removed. pinCollection either resumes it or recreates it if it
        // FAILED. Calling pinCollection here is possible because Java monitors are reentrant.
        if (!_pendingCollectionsStack.isEmpty()) {
            CollectionToPin av = _pendingCollectionsStack.peek();
            PinCollectionOperationList nextOperation = _pendingPinOperationsMap.get(av.collection.getEntityId());
            if (nextOperation != null)
            {
                if (closeToRemove) {
                    DpsLog.d(DpsLogCategory.PINNING, "Resuming or retrying next pin operation in the stack for collection %s", av.collection.getId());

                    // Retry the next download in the stack. This will take care of resuming and/or retrying.
                    pinCollection(av.collectionElement, av.collection, av.isSilent);
                } else {
                    DpsLog.d(DpsLogCategory.PINNING, "Not resuming next pin operation in the stack because the collection to remove was not found - collection %s", av.collection.getId());
                }
            } else {
                DpsLog.w(DpsLogCategory.PINNING, "Next operation in the stack did not match an existing Operation - collection %s", av.collection.getId());
            }
        }
        else {
            // An empty stack ends the network monitoring that pinCollection started.
            _networkUtils.stopMonitoringNetworkState(this);
            DpsLog.d(DpsLogCategory.PINNING, "Pin stack is empty. Done downloading pinned collections.");
        }
    }

    public Signal<FilteredCollection> getOperationAddedSignal() {
        return _operationAddedSignal;
    }

    public synchronized PinCollectionOperationList getPinOperation(FilteredCollection filteredCollection) {
        PinCollectionOperationList operation = _pendingPinOperationsMap.get(filteredCollection.getEntityId());

        // _pendingPinOperationsMap is keyed on entityId, but we may only have one version of a collection downloading
        // at a time. If we have a different version, this collection isn't being downloaded so we should return null
        if (operation != null && operation.getCollection() != filteredCollection) {
            operation = null;
        }

        return operation;
    }

    /**
     * If the top entry is silent this returns null, even when non-silent entries lie below it.
     */
    public synchronized CollectionToPin getTopPinCollection() {
        CollectionToPin downloadingCollection = null;

        if (!_pendingCollectionsStack.isEmpty()) {
            downloadingCollection = _pendingCollectionsStack.peek();
            if (downloadingCollection.isSilent) {
                downloadingCollection = null;
            }
        }

        return downloadingCollection;
    }

    /**
     * The stack is copied under the lock so callers can iterate without holding it. The entries
     * are shared, and silent ones are removed from the copy only.
     */
    synchronized Stack<CollectionToPin> getPendingCollectionsClone() {
        Stack<CollectionToPin> clone = (Stack<CollectionToPin>) _pendingCollectionsStack.clone();
        Iterator<CollectionToPin> iterator = clone.iterator();
        while (iterator.hasNext()) {
            CollectionToPin av = iterator.next();
            if (av.isSilent) {
                iterator.remove();
            }
        }
        return clone;
    }

    /**
     * Only the top entry is retried, and only if it FAILED. Failed entries lower down wait until
     * they reach the top through removeCollectionAndBeginNextPinInStack.
     */
    private synchronized void retryPinningIfNecessary() {
        if (!_pendingCollectionsStack.isEmpty()) {
            CollectionToPin av = _pendingCollectionsStack.peek();
            Operation pinOperation = _pendingPinOperationsMap.get(av.collection.getEntityId());
            if (pinOperation != null && pinOperation.getState() == OperationState.FAILED) {
                pinCollection(av.collectionElement, av.collection, av.isSilent);
            }
        }
    }

    public double getDownloadPercent(FilteredCollection filteredCollection) {
        double downloadPercentComplete;
        boolean isCompleted = filteredCollection.isPinStateSet(FilteredCollection.PinState.PINNED) || filteredCollection.isPinStateSet(FilteredCollection.PinState.PINNED_WITH_ERROR);
        // Completed pins report 1, including those pinned with an error. The value is 0 when there
        // is no operation for this exact version or no progress yet.
        if (isCompleted) {
            downloadPercentComplete = 1;
        } else {
            downloadPercentComplete = 0;

            PinCollectionOperationList operation = getPinOperation(filteredCollection);
            if (operation != null) {

                OperationProgress progress = operation.getProgress();
                if (progress != null) {
                    downloadPercentComplete = progress.getProgressPercent();
                }
            }
        }
        return downloadPercentComplete;
    }

    /**
     * Returns the progress state of the pin operation for the
     * given collection.
     * @param filteredCollection the collection being checked
     * @return the progress of the operation for the given collection
     */
    public PinProgressState getProgressState(FilteredCollection filteredCollection) {
        boolean isCompleted = filteredCollection.isPinStateSet(FilteredCollection.PinState.PINNED) || filteredCollection.isPinStateSet(FilteredCollection.PinState.PINNED_WITH_ERROR);
        PinProgressState pinProgressState;
        if (isCompleted) {
            pinProgressState = PinProgressState.DOWNLOAD_COMPLETE;
        } else {
            Operation operation = getPinOperation(filteredCollection);
            if (operation != null) {
                switch (operation.getState()) {
                    case ACTIVE:
                    // COMPLETED still reports active until the pin state becomes PINNED.
                    case COMPLETED:
                        return PinProgressState.DOWNLOAD_ACTIVE;

                    case CANCELLED:
                    case FAILED:
                    case INITIALIZED:
                    case PAUSED:
                        return PinProgressState.DOWNLOAD_PAUSED;
                }
            }

            // The pin state says in progress, but this version has no operation. This happens, for
            // example, after a restart and before the constructor's background task re-pins it.
            // That case is reported as paused.
            boolean pinInProgress = filteredCollection.isPinStateSet(FilteredCollection.PinState.PIN_IN_PROGRESS)
                    || filteredCollection.isPinStateSet(FilteredCollection.PinState.PIN_IN_PROGRESS_SILENT);
            if (pinInProgress) {
                DpsLog.w(DpsLogCategory.PINNING, "Collection download is in progress for a collection that the PinManager has not created an operation for. %s", filteredCollection.getEntityId());
                pinProgressState = PinProgressState.DOWNLOAD_PAUSED;
            } else {
                pinProgressState = PinProgressState.NONE;
            }
        }
        return pinProgressState;
    }

    /**
     * Returns all the collections that can be unpinned.
     * This includes collection version that are in the PinManager stack and
     * collections that are in the database.
     * @return all the collections that can be unpinned.
     */
    public Set<FilteredCollection> getCollectionsThatCanBeUnpinned() {
        return getCollectionVersionsThatCanBeUnpinned(null);
    }

    /**
     * Returns the collections versions with the same entity id that can be unpinned.
     * This includes collection version that are in the PinManager stack and
     * collections that are in the database.
     * @param entityId the entity id of the collection to get all the versions of that can be unpinned.
     * @return all the collections that can be unpinned.
     */
    public Set<FilteredCollection> getCollectionVersionsThatCanBeUnpinned(String entityId) {
        Set<FilteredCollection> unversionedCollections = new HashSet<>();
        // The database query runs without the lock. Only the merge with the stack is synchronized.
        List<FilteredCollection>  databaseCollections = _databaseUtils.getCollectionsWithoutPinState(
                FilteredCollection.PinState.NONE, "lastAccessedTime" /* sort */, entityId /* entityId */, true /* reverse */);
        unversionedCollections.addAll(databaseCollections);
        DpsLog.d(DpsLogCategory.PINNING, "Found %d database collections that can be unpinned. entityId=%s", unversionedCollections.size(), entityId);

        synchronized (this) {
            for (CollectionToPin collectionToPin : _pendingCollectionsStack) {
                // A null entityId includes every stack entry.
                if (entityId != null && !entityId.equals(collectionToPin.collection.getEntityId())) {
                    continue;
                }

                // add returns false for collections the set already holds under
                // FilteredCollection's equality, so stack entries are not double counted.
                if (unversionedCollections.add(collectionToPin.collection)) {
                    DpsLog.d(DpsLogCategory.PINNING, "Added PinManager collection that can be unpinned. id=%s", collectionToPin.collection.getId());
                }
            }
        }

        DpsLog.d(DpsLogCategory.PINNING, "Found %d total collections that can be unpinned. entityId=%s", unversionedCollections.size(), entityId);

        return unversionedCollections;
    }

    /**
     * Helper container for FilteredCollection and operation associated with it
     */
    static class CollectionToPin {
        public final CollectionElement collectionElement;
        public final FilteredCollection collection;
        final boolean isSilent;

        private PinCollectionOperationList _operation = null;

        private Handler<Operation<OperationProgress>> _removedHandler = null;

        private Handler<Operation<OperationProgress>> _stateChangedHandler = null;

        private Handler<Operation<OperationProgress>> _progressChangedHandler = null;

        CollectionToPin(CollectionElement collectionElement, FilteredCollection collection, boolean isSilent) {
            this.collectionElement = collectionElement;
            this.collection = collection;
            this.isSilent = isSilent;
        }

        /**
         * A retry calls this again on the same entry. The fields are overwritten, but the handlers
         * stay registered on the previous operation.
         */
        public synchronized void setOperation(final PinCollectionOperationList operation,
                                              final Handler<Operation<OperationProgress>> removedHandler,
                                              final Handler<Operation<OperationProgress>> stateChangedHandler,
                                              final Handler<Operation<OperationProgress>> progressChangedHandler) {
            _operation = operation;

            _removedHandler = removedHandler;
            _operation.getRemovedSignal().add(_removedHandler);

            _stateChangedHandler = stateChangedHandler;
            _operation.getStateChangeSignal().add(_stateChangedHandler);

            _progressChangedHandler = progressChangedHandler;
            _operation.getProgressSignal().add(_progressChangedHandler);
        }

        public synchronized PinCollectionOperationList getOperation() {
            return _operation;
        }
    }
}
