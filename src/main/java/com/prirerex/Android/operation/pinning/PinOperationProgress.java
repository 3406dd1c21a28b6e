package com.prirerex.Android.operation.pinning;

import com.prirerex.Android.operation.OperationProgress;

/**
 * Holds a fixed maximum and a current value set by its owner; the current value is volatile, so a
 * reader on another thread sees the latest set.
 */
public class PinOperationProgress implements OperationProgress
{
    private final long _maxProgress;
    private volatile long _currentProgress;

    public PinOperationProgress(long maxProgress)
    {
        _maxProgress = maxProgress;
    }

    @Override
    public long getMaxProgress()
    {
        return _maxProgress;
    }

    @Override
    public long getCurrentProgress()
    {
        return _currentProgress;
    }

    @Override
    public double getProgressPercent()
    {
        // Returns a fraction, not a percentage: 50 of 200 gives 0.25.
        return (double)_currentProgress / (double)_maxProgress;
    }

    public void setCurrentProgress(long currentProgress)
    {
        _currentProgress = currentProgress;
    }
}
