/*
 * Keeps a foreground progress notification for pinned collections in step with PinManager. Other
 * code calls the two static methods, which send explicit intents back to this service.
 * onStartCommand turns each action into either a full refresh (updateOperation) or a progress-only
 * refresh (updateProgress), and it also handles a tap on the notification by navigating to that
 * collection. Both refresh paths read the collection at the top of the pin stack and stop the
 * service when there is none or when its operation has ended. Otherwise they update the shared
 * builder and repost it under the id that startForeground used. Fields cache the last title,
 * pending titles and progress, so the notification is reposted only when something shown has
 * changed.
 */
package com.prirerex.Android.collectionview.pinning;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.prirerex.Android.MainApplication;
import com.prirerex.Android.R;
import com.prirerex.Android.collectionview.CollectionActivity;
import com.prirerex.Android.debug.log.DpsLog;
import com.prirerex.Android.debug.log.DpsLogCategory;
import com.prirerex.Android.operation.OperationProgress;
import com.prirerex.Android.operation.OperationState;
import com.prirerex.Android.operation.pinning.PinCollectionOperationList;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Stack;

import javax.inject.Inject;

public class PinNotificationService extends Service {
    /**
     * Evaluated when the class loads, so the application context must already exist by then.
     * Together with CANONICAL_CLASS_NAME it addresses the explicit intents that reach this
     * service.
     */
    static final String PACKAGE_NAME = MainApplication.getAppContext().getPackageName();
    static final String CANONICAL_CLASS_NAME = PinNotificationService.class.getCanonicalName();
    public static final CharSequence NOTIFICATION_CHANNEL_NAME = "FCM Notifications Channel";

    /**
     * The constructor's graph injection fills _pinManager for each instance. The static _pinUtils
     * is assigned by the static injection class, and it must be set before onCreate or either
     * static sender runs.
     */
    @Inject     PinManager _pinManager;
    @Inject static PinUtils _pinUtils;

    private final String NOTIFICATION_SUBTEXT = MainApplication.getResourceString(R.string.downloading);
    /**
     * Upper bound on pending titles listed in the expanded view; any titles beyond it collapse
     * into one extra line.
     */
    private final int MAX_LARGE_NOTIFICATION_LINES = 4;

    /**
     * Created once in onCreate and reused: each refresh changes it and posts a fresh build().
     */
    private NotificationCompat.Builder _notificationBuilder = null;
    private String _title = null;
    /**
     * A value of -1 in both progress fields means indeterminate progress is showing. Both fields
     * start at 0, so a first reading of 0 of 0 counts as no change.
     */
    private long _maxProgress = 0;
    private long _currentProgress = 0;
    /**
     * Titles of the pending collections as last shown, in stack index order. The field is null
     * until the first refresh, so the first comparison always counts as changed.
     */
    private List<String> _pendingCollections = null;

    public PinNotificationService() {
        // Fills _pinManager from the application graph at construction, before onCreate uses it.
        MainApplication.getApplication().getApplicationGraph().inject(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        DpsLog.i(DpsLogCategory.PINNING, "Pin notification service %d created.", hashCode());
        _notificationBuilder = _pinUtils.createNotificationBuilder(this);
        _notificationBuilder.setOngoing(true);
        _notificationBuilder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        _notificationBuilder.setCategory(NotificationCompat.CATEGORY_PROGRESS);
        _notificationBuilder.setPriority(NotificationCompat.PRIORITY_LOW);
        _notificationBuilder.setSmallIcon(android.R.drawable.stat_sys_download);
        _notificationBuilder.setTicker("");
        _notificationBuilder.setContentText(NOTIFICATION_SUBTEXT);

        // Runs before the first startForeground, so the initial notification already has its
        // title, list and progress. If there is nothing to show, this only requests stopSelf, and
        // startForeground below still runs.
        updateOperation();
        // Up to API 25 no channel is needed. From API 26 the builder must name an existing
        // channel, so the channel is created first, and creating one that already exists does not
        // duplicate it.
        if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
            startForeground(111, _notificationBuilder.build());
        } else {
            _notificationBuilder.setChannelId("notification_channel_id");
            NotificationChannel channel = new NotificationChannel("notification_channel_id", NOTIFICATION_CHANNEL_NAME,
                    NotificationManager.IMPORTANCE_DEFAULT);
            // Configure the notification channel.
            channel.setDescription("");
            // No channel sound, so repeated progress reposts stay silent.
            channel.setSound(null, null);
            NotificationManager _notificationManager = getSystemService(NotificationManager.class);
            _notificationManager.createNotificationChannel(channel);
            startForeground(111, _notificationBuilder.build());
        }
    }

    /**
     * Static so any caller can trigger a full refresh; it goes through startService, which also
     * starts the service if it is not running.
     */
    public static void updateNotificationDisplay() {
        // Updates the notification title, pending list and progress
        _pinUtils.sendServiceAction("dps.action.UPDATE_PIN_DISPLAY", PACKAGE_NAME, CANONICAL_CLASS_NAME);
    }

    /**
     * Cheaper than the display refresh: onStartCommand routes this action to updateProgress, which
     * leaves the title, tap intent and list untouched.
     */
    public static void updateNotificationProgress() {
        // Updates indeterminate or determinate progress only.
        _pinUtils.sendServiceAction("dps.action.UPDATE_PIN_PROGRESS", PACKAGE_NAME, CANONICAL_CLASS_NAME);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is driven only by start intents.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        String action = intent.getAction();

        DpsLog.v(DpsLogCategory.PINNING, "Pin notification service %d received action %s", hashCode(), action);

        // Each action maps to exactly one branch, and an unknown action is only logged.
        if ("dps.action.UPDATE_PIN_DISPLAY".equals(action)) {
            updateOperation();
        } else if ("dps.action.UPDATE_PIN_PROGRESS".equals(action)) {
            updateProgress();
        } else if ("dps.action.NAVTO".equals(action)) {
            // The tap intent built in updateOperation carries the navto URI from
            // PinUtils.getNavToIntent as its data.
            Uri navtoUri = intent.getData();
            DpsLog.d(DpsLogCategory.PINNING, "Pin notification service received %s", navtoUri);
            Activity activity = MainApplication.getCurrentActivity();
            // A CollectionActivity already in front handles the URI in place. Otherwise a fresh
            // CollectionActivity starts in a new task that clears any existing one; a service has
            // no task of its own, so NEW_TASK is required.
            if (activity instanceof CollectionActivity) {
                DpsLog.v(DpsLogCategory.PINNING, "Current activity is a CollectionActivity. Calling navto method on it.");
                ((CollectionActivity)activity).navigateTo(navtoUri);
            } else {
                DpsLog.v(DpsLogCategory.PINNING, "Current activity is not a CollectionActivity. Starting a new activity for the navto.");
                intent = new Intent(this, CollectionActivity.class);
                intent.setAction("dps.action.NAVTO");
                intent.setData(navtoUri);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
            }
        } else {
            DpsLog.e(DpsLogCategory.PINNING, "Unhandled intent action: %s", action);
        }

        // If the process is killed, the system does not recreate the service to redeliver
        // anything; the next static send starts it again.
        return Service.START_NOT_STICKY;
    }

    /**
     * Full refresh: compares title, pending list and progress with the cached values, and posts
     * the notification once if any of them differ.
     */
    private void updateOperation() {

        PinCollectionOperationList operation = null;
        PinManager.CollectionToPin topPinCollection = _pinManager.getTopPinCollection();

        if (topPinCollection != null) {
            operation = topPinCollection.getOperation();
        }

        // The cached title is cleared here so that a later refresh rebuilds the tap intent, even
        // if the same collection returns to the top.
        if (topPinCollection == null || operation == null) {
            // Can't do anything - collection/operation at top of stack is null. Dismiss notification.
            _title = null;
            stopSelf();
            DpsLog.d(DpsLogCategory.PINNING, "Collection or operation at top of pin stack is null. Dismissing persistent pin notification.");
            return;
        }

        boolean notificationChanged = false;
        OperationState state = operation.getState();

        // Only these three end states stop the service; any other state falls through and is
        // displayed.
        switch (state) {
            case COMPLETED:
            case CANCELLED:
            case FAILED:
                // Pin operation was completed, failed, or cancelled. Dismiss notification.
                DpsLog.d(DpsLogCategory.PINNING, "Pin operation cancelled, completed, or failed. Dismissing persistent pin notification.");
                stopSelf();
                return;
        }

        // A null title is shown as an empty string. Because _title starts as null, the first
        // refresh always counts as a title change.
        String collectionTitle = topPinCollection.collection.getTitle()==null ? "" : topPinCollection.collection.getTitle();

        if (!collectionTitle.equals(_title)) {
            // Title has changed - the operation at the top of the stack is different now.
            Intent navToIntent = _pinUtils.getNavToIntent(topPinCollection.collection);
            // The tap is routed back to this service, where onStartCommand handles the NAVTO
            // action.
            navToIntent.setClassName(PACKAGE_NAME, CANONICAL_CLASS_NAME);
            PendingIntent pendingIntent = PendingIntent.getService(this, 0, navToIntent, 0);
            _notificationBuilder.setContentIntent(pendingIntent);
            _title = collectionTitle;
            _notificationBuilder.setContentTitle(_title);
            notificationChanged = true;
        }

        Stack<PinManager.CollectionToPin> pendingCollections = _pinManager.getPendingCollectionsClone();
        // A different size alone marks the list as changed; equal sizes are then compared title by
        // title at each position.
        boolean pendingCollectionsChanged = _pendingCollections == null || !(pendingCollections.size() == _pendingCollections.size());

        if (!pendingCollectionsChanged) {
            // Sizes match - now check that each pending collection title is unchanged
            for (int i = 0; i < pendingCollections.size(); i++) {
                // Objects.equals lets null titles compare without throwing. The loop continues
                // after a mismatch, but the outcome is the same.
                if (!Objects.equals(_pendingCollections.get(i), pendingCollections.get(i).collection.getTitle())) {
                    pendingCollectionsChanged = true;
                }
            }
        }

        if (pendingCollectionsChanged) {
            // The list of pending collections doesn't match what was there before, so update it
            _pendingCollections = new ArrayList<>();
            for (PinManager.CollectionToPin collectionToPin : pendingCollections) {
                _pendingCollections.add(collectionToPin.collection.getTitle());
            }

            // Expandable notification text
            NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
            // Lines list titles in reverse index order, starting from the second-to-last entry.
            // The last entry is left out, and at most four lines appear plus one overflow line.
            // With 7 titles, firstIndexToShow = max(0, 7-1-4) = 2, so indexes 5, 4, 3 and 2 are
            // listed, then "..." stands for indexes 1 and 0. With 6 titles it is 1, so indexes 4
            // to 1 are listed and index 0 is added as is. With 3 titles, indexes 1 and 0 are
            // listed.
            if (_pendingCollections.size() > 1) {
                inboxStyle.setSummaryText(NOTIFICATION_SUBTEXT);
                int firstIndexToShow = Math.max(0, _pendingCollections.size() - 1 -MAX_LARGE_NOTIFICATION_LINES);
                for (int i = _pendingCollections.size() - 2; i >= firstIndexToShow; i--) {
                    inboxStyle.addLine(_pendingCollections.get(i));
                }
                // One remaining item is shown as is, more than one is replaced with an ellipsis
                if (firstIndexToShow == 1) {
                    inboxStyle.addLine(_pendingCollections.get(0));
                } else if (firstIndexToShow > 1) {
                    inboxStyle.addLine("...");
                }
            }
            // With one or no pending titles, an InboxStyle with no lines and no summary is set.
            _notificationBuilder.setStyle(inboxStyle);

            // The count shows the number of pending titles only when there are at least two;
            // otherwise it is set to 0.
            if(_pendingCollections.size() > 1){
                _notificationBuilder.setNumber(_pendingCollections.size());
            } else {
                _notificationBuilder.setNumber(0);
            }

            notificationChanged = true;
        }

        // Check if progress amount has changed. If so, notification was changed.
        boolean progressChanged = updateProgress(operation);

        // updateProgress(operation) both updates the builder and reports whether progress moved.
        // It always runs, so the build below carries current progress even when only the title or
        // list changed.
        if (progressChanged) {
            notificationChanged = true;
        }

        if (notificationChanged) {
            // Cancels the separate finished or failed notification for this collection, which is
            // posted under its entity id hash, so it does not sit beside the active download.
            _pinUtils.dismissSwipeableDownloadNotification(topPinCollection.collection);
            NotificationManager manager = _pinUtils.getNotificationManager(this);
            // Posting under the same id as startForeground replaces the foreground notification
            // instead of adding a second one.
            manager.notify(111, _notificationBuilder.build());
            DpsLog.d(DpsLogCategory.PINNING, "Pin notification changed. Updating pin notification with new text and state \"%s\" - \"%s\"", collectionTitle, state);
        }
    }

    /**
     * Progress-only refresh with the same null and end-state checks as updateOperation. It reposts
     * only when progress moved, and unlike updateOperation it does not clear _title when stopping.
     */
    private void updateProgress() {

        PinCollectionOperationList operation = null;
        PinManager.CollectionToPin topPinCollection = _pinManager.getTopPinCollection();

        if (topPinCollection != null) {
            operation = topPinCollection.getOperation();
        }

        if (topPinCollection == null || operation == null) {
            // Can't do anything - collection/operation at top of stack is null. Dismiss notification.
            DpsLog.d(DpsLogCategory.PINNING, "Collection or operation at top of pin stack is null. Dismissing persistent pin notification.");
            stopSelf();
            return;
        }

        switch (operation.getState()) {
            case COMPLETED:
            case CANCELLED:
            case FAILED:
                // Pin operation was completed, failed, or cancelled. Dismiss notification.
                DpsLog.d(DpsLogCategory.PINNING, "Pin operation cancelled, completed, or failed. Dismissing persistent pin notification.");
                stopSelf();
                return;
        }

        if (updateProgress(operation)) {
            NotificationManager notificationManager = _pinUtils.getNotificationManager(this);
            notificationManager.notify(111, _notificationBuilder.build());
        }
    }

    /**
     * Copies the operation's progress into the builder and returns true only when what is shown
     * changes. Null progress switches the bar to indeterminate once, tracked by the -1/-1 pair:
     * from 30 of 100, a null progress sets -1/-1 and returns true, and a second null returns
     * false. With real progress, 30 of 100 followed by 45 of 100 updates both fields and returns
     * true, while 45 of 100 again returns false.
     */
    private boolean updateProgress(PinCollectionOperationList operation) {

        OperationProgress progress = operation.getProgress();

        if (progress == null) {
            // A FAILED operation with no progress leaves the bar as it was.
            if (operation.getState() == OperationState.FAILED || (_maxProgress == -1 && _currentProgress == -1)) {
                // Failed, or progress is already indeterminate - no need to set it again
                return false;
            }
            _maxProgress = -1;
            _currentProgress = -1;
            _notificationBuilder.setProgress(0, 0, true);
            DpsLog.v(DpsLogCategory.PINNING, "Pin notification progress changed to indeterminate. %s", operation.getState());
            return true;
        } else {
            // Check if progress amount has changed. If so, notification was changed.
            long maxProgress = progress.getMaxProgress();
            long currentProgress = progress.getCurrentProgress();
            if (maxProgress == _maxProgress && currentProgress == _currentProgress) {
                // No progress change since last update
                return false;
            }
            _maxProgress = maxProgress;
            _currentProgress = currentProgress;
            // setProgress takes ints, so both longs are narrowed by the casts; false selects a
            // determinate bar.
            _notificationBuilder.setProgress((int)_maxProgress, (int)_currentProgress, false);
            DpsLog.v(DpsLogCategory.PINNING, "Pin notification progress changed to %d / %d.", _currentProgress, _maxProgress);
            return true;
        }

    }
}
