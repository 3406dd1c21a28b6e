package com.prirerex.Android.operation;

/**
 * This is the current state of an Operation.
 */
public enum OperationState {
    /**
     * This Operation has been initialized and is ready to start running.
     */
    INITIALIZED,

    /**
     * This state holds when an operation has been paused. No work is being done and it may
     * be resumed at a later point in time.
     */
    PAUSED,

    /**
     * This state holds when the operation is actively running and is currently doing work.
     */
    ACTIVE,

    /**
     * This state holds when the work for the operation has been completed.
     */
    COMPLETED,

    /**
     * This state holds when an operation has failed.
     */
    FAILED,

    /**
     * This state holds when an operation has been cancelled before it completed.
     */
    CANCELLED
}
