package com.prirerex.Android.operation;

import java.util.concurrent.TimeUnit;

/**
 * Different tasks requested by library consumers which are queued up for execution.
 */
public enum OperationTaskType {

    /**
     * Arguments are throttle duration, enabled, low priority and retry of failures, in that order.
     * 70 seconds is 70,000,000,000 ns.
     */
    CARD_PREFETCH(TimeUnit.SECONDS.toNanos(70), true, true, false),
    COLLECTION_SHARED_RESOURCE_UPDATE_CHECK(TimeUnit.SECONDS.toNanos(10), true, true, false),
    SHARED_RESOURCE_UPDATE_CHECK(TimeUnit.SECONDS.toNanos(30), true, true, false),
    /**
     * A zero duration disables throttling in OperationTaskQueue, so repeat requests are only
     * merged while one is pending. This is the only type here that retries failures.
     */
    DYNAMIC_BANNER_DOWNLOAD(0, true, false, true),;

    /**
     * True if tasks of this type are enabled and should be queued for execution; otherwise, false.
     */
    private final boolean _isEnabled;

    /**
     * True if tasks of this type should be prioritized at a lower rate.
     */
    private final boolean _isLowPriority;

    /**
     * True if tasks removed from the queue with failure status should be retried; otherwise, false.
     */
    private final boolean _isRetryNonTerminalFailuresEnabled;

    /**
     * The duration for which this OperationTaskType can throttle requests for the same task - in
     * nanoseconds
     */
    private volatile long _throttleDurationNs;

    /**
     * Represents a type of tasks queued for execution by the operation service.
     *
     * @param throttleDurationNs                  the duration for which this OperationTaskType can throttle requests for
     *                                            the same task - in nanoseconds
     * @param isEnabled                           True if tasks of this type are enabled and should be queued for execution; otherwise, false.
     * @param isLowPriority                       True if tasks of this type should be prioritized at a lower rate.
     * @param isRetryNonTerminalFailuresEnabled True if tasks removed from the queue with failure status should be retried; otherwise, false.
     */
    OperationTaskType(final long throttleDurationNs,
                      final boolean isEnabled,
                      final boolean isLowPriority,
                      final boolean isRetryNonTerminalFailuresEnabled) {
        // The throttle duration is also read by queues to decide whether throttling is on at all:
        // only a value above zero enables it.
        _throttleDurationNs = throttleDurationNs;
        _isEnabled = isEnabled;
        _isLowPriority = isLowPriority;
        _isRetryNonTerminalFailuresEnabled = isRetryNonTerminalFailuresEnabled;
    }

    /**
     * True if tasks of this type are enabled and should be queued for execution; otherwise, false.
     * 
     * @return an indication that this task type is enabled or disabled for execution.
     */
    public boolean isEnabled() {
        return _isEnabled;
    }

    /**
     * True if tasks of this type should be prioritized at a lower rate.
     * 
     * @return an indication that this task type is low priority.
     */
    public boolean isLowPriority() {
        return _isLowPriority;
    }

    /**
     * True if tasks removed from the queue with failure status should be retried; otherwise, false.
     * If true, this allows queued operations that did not complete successfully to be dispatched again
     * at a later time. Most task types have this behaviour disabled as it can bypass throttling rules.
     * 
     * @return an indication that this task type will retry non-terminal failures.
     */
    public boolean isRetryNonTerminalFailuresEnabled() {
        return _isRetryNonTerminalFailuresEnabled;
    }

    /**
     * Gets the length of time that an {@link OperationTaskQueue} should prevent duplicate operations
     * from executing.
     * 
     * @return the current throttle duration in nanoseconds.
     */
    public long getThrottleDurationNs() {
        return _throttleDurationNs;
    }
}
