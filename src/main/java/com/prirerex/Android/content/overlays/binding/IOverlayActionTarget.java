/*
 * Defines how a target receives an overlay action, together with the event type that triggered it
 * and a delegate for reporting the outcome.
 */
package com.prirerex.Android.content.overlays.binding;

import com.prirerex.Android.articlemodel.OnEventOverlayBinding;
import com.prirerex.Android.articlemodel.OverlayAction;

public interface IOverlayActionTarget {
    void executeAction(OverlayAction action, ExecutionDelegate executionDelegate, OnEventOverlayBinding.Type eventType);

    /**
     * Callback through which the target reports that the action finished or was cancelled.
     */
    interface ExecutionDelegate {
        void done();
        void cancel();
    }
}
