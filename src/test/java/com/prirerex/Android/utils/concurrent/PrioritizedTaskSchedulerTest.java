package com.prirerex.Android.utils.concurrent;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Executor;

import org.junit.Test;

/**
 * One task runs at a time; the waiting ones run highest priority first.
 */
public class PrioritizedTaskSchedulerTest {

    /**
     * Holds what the scheduler hands over until the test runs it.
     */
    private final LinkedList<Runnable> _handedOver = new LinkedList<>();
    private final Executor _executor = new Executor() {
        @Override
        public void execute(Runnable command) {
            _handedOver.add(command);
        }
    };
    private final List<String> _ran = new ArrayList<>();

    private Runnable task(final String name) {
        return new Runnable() {
            @Override
            public void run() {
                _ran.add(name);
            }
        };
    }

    private void runHandedOverTasks() {
        while (!_handedOver.isEmpty()) {
            _handedOver.poll().run();
        }
    }

    @Test
    public void waitingTasksRunByPriorityAndRescheduleMovesThem() {
        PrioritizedTaskScheduler<Integer, Runnable> scheduler = new PrioritizedTaskScheduler<>(_executor, 1);
        Runnable first = task("first"), low = task("low"), middle = task("middle"), high = task("high");

        scheduler.schedule(first, 0);
        scheduler.schedule(low, 1);
        scheduler.schedule(middle, 5);
        scheduler.schedule(high, 9);
        // Scheduled again, the low task moves above the others.
        scheduler.schedule(low, 10);
        // A running task is not queued a second time.
        scheduler.schedule(first, 20);

        runHandedOverTasks();
        assertEquals(Arrays.asList("first", "low", "high", "middle"), _ran);
    }
}
