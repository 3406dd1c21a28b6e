/*
 * Runs Operation, OperationList and OperationBucket under Robolectric through small test
 * subclasses whose doWork body each test gives as a lambda. Every operation goes through prepare,
 * which injects a SignalFactory and calls postConstruct before anything is started. Work runs on
 * its own thread while the test thread calls start, pause, resume and cancel, so the tests sync
 * with the work through latches and block on waitForCompletion until it has ended. Lists run their
 * children one after another and stop at the first failure, while buckets start them all and fail
 * only once every child has ended. The owner tests set SignalingHashMap's static SignalFactory by
 * reflection before building an OperationOwnerDelegate.
 */
package com.prirerex.Android.operation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.prirerex.Android.operation.exceptions.OperationException;
import com.prirerex.Android.signal.Signal;
import com.prirerex.Android.signal.SignalFactory;
import com.prirerex.Android.signal.collection.SignalingHashMap;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class OperationTest {
    /**
     * Lets a test give the body of doWork; it receives the operation so the work can call
     * checkForInterruption on it, and throws Throwable so checked exceptions such as IOException
     * or InterruptedException need no wrapping.
     */
    private interface Work {
        void run(TestOperation operation) throws Throwable;
    }

    /** An operation whose work the test gives. */
    private static class TestOperation extends Operation<OperationProgress> {
        private final Work _work;

        TestOperation(boolean isStateChanging, Work work) {
            // True makes the operation state-changing, which ties it to its owner's single
            // state-changing slot in the owner tests; every other test passes false.
            super(isStateChanging);
            _work = work;
            // Marks every test operation as cancelable and pausable, which the cancel and pause
            // tests need.
            _isCancelable = true;
            _isPausable = true;
        }

        @Override
        protected void doWork() throws Throwable {
            // Passes this operation in, so the lambda can reach checkForInterruption, the point
            // where a pause blocks and a cancel ends the work.
            _work.run(this);
        }
    }

    /** Its items resume their child, which starts it, as the project's lists do. */
    private static class TestList extends OperationList {
        private final List<Operation<OperationProgress>> _children;

        TestList(List<Operation<OperationProgress>> children) {
            _children = children;
        }

        @Override
        protected OperationListItem[] getItems() {
            List<OperationListItem> items = new ArrayList<>();
            for (final Operation<OperationProgress> child : _children) {
                items.add(new OperationListItem() {
                    @Override
                    public boolean needsToPerformOperation() {
                        // Never skips a child, so every child is a candidate to run.
                        return true;
                    }

                    @Override
                    public Operation<OperationProgress> submitOperation() {
                        // The child is still INITIALIZED here, and resume is what starts it; a
                        // child whose item is never reached stays INITIALIZED, as the
                        // failing-child test checks.
                        child.resume();
                        return child;
                    }
                });
            }
            // A zero-length array lets toArray allocate one sized to the list.
            return items.toArray(new OperationListItem[0]);
        }
    }

    /** Its items start their child, as the project's buckets do. */
    private static class TestBucket extends OperationBucket {
        private final List<Operation<OperationProgress>> _children;
        /**
         * Set by onOperationFailure and read by the bucket test to show the failure hook ran.
         */
        final AtomicBoolean failureReported = new AtomicBoolean();

        TestBucket(List<Operation<OperationProgress>> children) {
            _children = children;
        }

        @Override
        protected OperationBucketItem[] getItems() {
            List<OperationBucketItem> items = new ArrayList<>();
            for (final Operation<OperationProgress> child : _children) {
                items.add(new OperationBucketItem() {
                    @Override
                    public boolean needsToPerformOperation() {
                        return true;
                    }

                    @Override
                    public Operation<OperationProgress> submitOperation(FileListDownloadOperation.DownloadTaskProgressListener listener) throws Exception {
                        // The download listener is ignored; the child is started at once and
                        // returned.
                        child.start();
                        return child;
                    }
                });
            }
            return items.toArray(new OperationBucketItem[0]);
        }

        @Override
        protected FileListDownloadProgress getInitialDownloadProgress() {
            // No test here reads download progress, so none is given.
            return null;
        }

        @Override
        protected void onOperationSuccess() {
        }

        @Override
        protected void onOperationFailure() {
            failureReported.set(true);
        }
    }

    /** Signals hold their handlers weakly, so the test keeps them here. */
    private final List<Object> _handlers = new ArrayList<>();

    /** As OperationFactory does after construction: inject, then postConstruct. */
    private static <O extends Operation<?>> O prepare(O operation) {
        operation._signalFactory = new SignalFactory();
        operation.postConstruct();
        // Returns its argument typed as its own class, so prepare(new TestList(...)) still gives a
        // TestList and its members.
        return operation;
    }

    /**
     * Builds an operation that is not state-changing, so it needs no owner and no ID.
     */
    private static TestOperation operation(Work work) {
        return prepare(new TestOperation(false, work));
    }

    private static List<Operation<OperationProgress>> children(Operation<OperationProgress>... children) {
        return Arrays.asList(children);
    }

    private static void awaitDone(Operation<?> operation) throws InterruptedException {
        // Polls up to 500 times at 10 ms, about five seconds, then asserts, so an operation that
        // never ends fails the test instead of hanging it.
        for (int i = 0; i < 500 && !operation.isDone(); i++) {
            Thread.sleep(10);
        }
        assertTrue(operation.isDone());
    }

    @Test
    public void listRunsItsChildrenInOrderToCompleted() throws Exception {
        // Synchronized because the children add to it from the threads their work runs on.
        final List<String> ran = Collections.synchronizedList(new ArrayList<String>());
        TestOperation first = operation(op -> ran.add("first"));
        TestOperation second = operation(op -> ran.add("second"));
        TestList list = prepare(new TestList(children(first, second)));
        final List<Object> reported = Collections.synchronizedList(new ArrayList<>());
        // Records each (child, state) pair the list reports; a child may be reported in other
        // states too, so the checks below use contains rather than comparing the whole list.
        OperationChildItemListener listener = (child, state) -> reported.add(Arrays.asList(child, state));
        list.addOperationChildItemListener(this, listener);

        list.start();
        list.waitForCompletion();

        assertEquals(OperationState.COMPLETED, list.getState());
        // The order shows that the second child ran only after the first had finished.
        assertEquals(Arrays.asList("first", "second"), ran);
        assertEquals(OperationState.COMPLETED, first.getState());
        assertEquals(OperationState.COMPLETED, second.getState());
        assertTrue(reported.contains(Arrays.asList(first, OperationState.COMPLETED)));
        assertTrue(reported.contains(Arrays.asList(second, OperationState.COMPLETED)));
    }

    @Test
    public void failingChildFailsTheListWithItsThrowable() throws Exception {
        final IOException boom = new IOException("boom");
        TestOperation failing = operation(op -> {
            throw boom;
        });
        TestOperation after = operation(op -> {});
        TestList list = prepare(new TestList(children(failing, after)));

        list.start();
        list.waitForCompletion();

        assertEquals(OperationState.FAILED, list.getState());
        // The list passes on the very throwable its child threw, not a wrapper, so assertSame
        // holds.
        assertSame(boom, list.getThrowable());
        assertSame(boom, failing.getThrowable());
        // The list stops at the first failure without submitting the next item.
        assertEquals(OperationState.INITIALIZED, after.getState());
    }

    @Test
    public void cancelEndsRunningOperationAndWakesWaiter() throws Exception {
        final CountDownLatch running = new CountDownLatch(1);
        final TestOperation op = operation(o -> {
            running.countDown();
            // The loop ends only when checkForInterruption throws after the cancel; the sleep
            // keeps it from spinning.
            while (true) {
                o.checkForInterruption();
                Thread.sleep(5);
            }
        });
        final CountDownLatch removed = new CountDownLatch(1);
        Signal.Handler<Operation<OperationProgress>> removedHandler = o -> removed.countDown();
        // Kept in _handlers because the signal holds handlers weakly; without it the handler could
        // be collected before the removed signal fires and the latch would never count down.
        _handlers.add(removedHandler);
        op.getRemovedSignal().add(removedHandler);
        op.start();
        // Waits until the work is inside its loop, so the cancel hits a running operation.
        assertTrue(running.await(5, TimeUnit.SECONDS));

        final CountDownLatch woke = new CountDownLatch(1);
        // waitForCompletion blocks, so it runs on another thread; if it threw instead, woke stays
        // at one and the await below fails.
        Thread waiter = new Thread(() -> {
            try {
                op.waitForCompletion();
                woke.countDown();
            } catch (Exception e) {
                // the latch stays up
            }
        });
        waiter.start();

        assertTrue(op.cancel());
        assertTrue(woke.await(5, TimeUnit.SECONDS));
        assertEquals(OperationState.CANCELLED, op.getState());
        assertTrue(removed.await(5, TimeUnit.SECONDS));
        // A second cancel on an operation that is already cancelled returns false.
        assertFalse(op.cancel());
    }

    @Test
    public void pauseBlocksCheckForInterruptionUntilResume() throws Exception {
        final CountDownLatch reached = new CountDownLatch(1);
        final CountDownLatch go = new CountDownLatch(1);
        final CountDownLatch passed = new CountDownLatch(1);
        TestOperation op = operation(o -> {
            reached.countDown();
            // Held until the test has paused the operation, so checkForInterruption is reached
            // only while the state is PAUSED.
            go.await();
            o.checkForInterruption();
            passed.countDown();
        });
        op.start();
        assertTrue(reached.await(5, TimeUnit.SECONDS));

        assertTrue(op.pause());
        assertEquals(OperationState.PAUSED, op.getState());
        go.countDown();
        // For 300 ms the work must not get past checkForInterruption.
        assertFalse(passed.await(300, TimeUnit.MILLISECONDS));

        assertTrue(op.resume());
        assertTrue(passed.await(5, TimeUnit.SECONDS));
        op.waitForCompletion();
        assertEquals(OperationState.COMPLETED, op.getState());
    }

    @Test
    public void startRulesAndWaitingOnAnUnstartedOperation() throws Exception {
        TestOperation op = operation(o -> {});
        try {
            // Waiting before start throws OperationException instead of blocking.
            op.waitForCompletion();
            fail("waited on an operation that was never started");
        } catch (OperationException expected) {
        }

        op.start();
        try {
            op.start();
            fail("started twice");
        } catch (Operation.DoubleStartException expected) {
        }
        op.waitForCompletion();
        assertEquals(OperationState.COMPLETED, op.getState());
        // resume on a completed operation returns false.
        assertFalse(op.resume());
    }

    @Test
    public void stateChangingOperationHoldsItsOwnersKeyOnlyWhileRunning() throws Exception {
        // The static injection the application graph does for the owner's operation map.
        Field signalFactory = SignalingHashMap.class.getDeclaredField("_signalFactory");
        signalFactory.setAccessible(true);
        // The field is static, so null stands for the target object.
        signalFactory.set(null, new SignalFactory());
        final OperationOwnerDelegate owner = new OperationOwnerDelegate(null);
        final AtomicBoolean keyValid = new AtomicBoolean();
        final AtomicReference<Operation<?>> current = new AtomicReference<>();
        TestOperation op = prepare(new TestOperation(true, o -> {
            // Records, from inside the work, whether the owner accepts the key and which operation
            // fills its state-changing slot.
            keyValid.set(owner.validateKey(o._key));
            current.set(owner.getCurrentStateChangingOperation());
        }));
        // The OperationManager gives the ID; no manager is injected here.
        op.setId("op-1");
        op.setOwner(owner);

        op.start();
        op.waitForCompletion();

        assertTrue(keyValid.get());
        assertSame(op, current.get());
        // Once the operation has ended, the owner rejects its key, its slot is empty and it lists
        // no current operations.
        assertFalse(owner.validateKey(op._key));
        assertNull(owner.getCurrentStateChangingOperation());
        assertTrue(owner.getCurrentOperations().isEmpty());
    }

    @Test
    public void refusedStartOnTheMainThreadCanBeRetried() throws Exception {
        Field signalFactory = SignalingHashMap.class.getDeclaredField("_signalFactory");
        signalFactory.setAccessible(true);
        signalFactory.set(null, new SignalFactory());
        OperationOwnerDelegate owner = new OperationOwnerDelegate(null);
        final CountDownLatch release = new CountDownLatch(1);
        // Blocks on release, so the owner's state-changing slot stays taken while next is started.
        TestOperation running = prepare(new TestOperation(true, o -> release.await()));
        running.setId("op-1");
        running.setOwner(owner);
        TestOperation next = prepare(new TestOperation(true, o -> {}));
        next.setId("op-2");
        next.setOwner(owner);

        running.start();
        try {
            // A second state-changing operation on the same owner is refused with
            // IllegalArgumentException while the first runs.
            next.start();
            fail("the owner took a second state-changing operation");
        } catch (IllegalArgumentException expected) {
        }
        release.countDown();
        running.waitForCompletion();

        // The refused start did not mark next as started, so starting it again raises no
        // DoubleStartException and it runs to COMPLETED.
        next.start();
        next.waitForCompletion();
        assertEquals(OperationState.COMPLETED, next.getState());
    }

    @Test
    public void bucketRunsChildrenTogetherAndFailsOnceAllHaveEnded() throws Exception {
        final CountDownLatch release = new CountDownLatch(1);
        TestOperation slow = operation(o -> release.await());
        final IOException boom = new IOException("boom");
        TestOperation failing = operation(o -> {
            throw boom;
        });
        TestBucket bucket = prepare(new TestBucket(children(slow, failing)));

        bucket.start();
        awaitDone(failing);
        // Gives the bucket 100 ms in which it would end early if a failed child ended it; it must
        // still be running while slow waits.
        Thread.sleep(100);
        assertFalse(bucket.isDone());

        release.countDown();
        bucket.waitForCompletion();
        // The failure of one child does not stop the other, which still completes.
        assertEquals(OperationState.COMPLETED, slow.getState());
        assertEquals(OperationState.FAILED, bucket.getState());
        // The bucket reports the failing child's own throwable.
        assertSame(boom, bucket.getThrowable());
        assertTrue(bucket.failureReported.get());
    }
}
