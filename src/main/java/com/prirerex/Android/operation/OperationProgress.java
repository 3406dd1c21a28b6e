/*
 * Progress of an operation as current and maximum counts plus percent.
 */
package com.prirerex.Android.operation;

public interface OperationProgress {
    long getCurrentProgress();
    long getMaxProgress();
    double getProgressPercent();
}
