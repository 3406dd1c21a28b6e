package com.prirerex.Android.operation;

/**
 * Builds an operation when an OperationTaskQueue gets to its request.
 */
public interface OperationCreator {
    /**
     * @return the new operation, or null when there is nothing to do.
     */
    Operation create();

    String getStringForLogging();
}
