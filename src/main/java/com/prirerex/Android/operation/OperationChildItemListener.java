package com.prirerex.Android.operation;

/**
 * Told of each state change of the children that an OperationList or OperationBucket runs.
 */
public interface OperationChildItemListener {
    void onOperationChildItemStateChange(Operation<OperationProgress> operation, OperationState state);
}
