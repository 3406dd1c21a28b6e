/*
 * Holds the mutable status of one entity that a PeekabooView reads when it draws: its controller,
 * collection size, download flag and timing, operation, window location and lifecycle state.
 */
package com.prirerex.Android.placeholder.peekaboo;

import com.prirerex.Android.collectionview.controller.AbstractEntityViewController;
import com.prirerex.Android.collectionview.controller.WindowLocation;
import com.prirerex.Android.content.delegates.IContentLifecycle;
import com.prirerex.Android.operation.Operation;
import com.prirerex.Android.operation.OperationProgress;

public class PeekabooInfo {

    public AbstractEntityViewController viewController = null;
    public int currentCollectionSize = 0;
    public boolean downloaded = false;
    public Long downloadStartTime = 0l;
    /**
     * PeekabooView shows a duration of 0 as "N/A".
     */
    public Long downloadDuration = 0l;
    public Operation<OperationProgress> operation = null;
    public WindowLocation location = null;
    public IContentLifecycle.LifecycleState state = null;
}
