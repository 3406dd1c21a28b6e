/*
 * Injectable singleton that builds OverlayActionTaskScheduler instances, passing the caller's
 * executor and concurrency limit straight through.
 */
package com.prirerex.Android.content.overlays.binding;

import java.util.concurrent.Executor;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class BindingsFactory {
    @Inject
    public BindingsFactory() {}

    /**
     * A maxSimultaneousTasks below 1 makes the scheduler constructor throw
     * IllegalArgumentException.
     */
    OverlayActionTaskScheduler getOverlayActionTaskScheduler(
        final Executor backgroundExecutor,
        final int maxSimultaneousTasks
    ) {
        return new OverlayActionTaskScheduler(backgroundExecutor, maxSimultaneousTasks);
    }
}
