/*
 * Checks that AndroidServiceExecutor runs a task handed to it straight after construction, once
 * its bound service connects. The test gives Robolectric the service's binder for the bind intent,
 * then queues a task that counts down a latch. It runs the main looper so the connection callback
 * fires, and waits for the latch.
 */
package com.prirerex.Android.service;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AndroidServiceExecutorTest {
    @Test
    public void firstTaskOnANewExecutorRunsOnceTheServiceIsBound() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        // Robolectric starts no service on bind; hand it the service's binder as the host would.
        Intent intent = new Intent(application, AndroidServiceExecutor.AndroidService.class);
        // Maps the bind intent to the binder of a created AndroidService, so the executor's
        // bindService gets a connection.
        shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(),
                Robolectric.buildService(AndroidServiceExecutor.AndroidService.class).create().get().onBind(intent));

        CountDownLatch ran = new CountDownLatch(1);
        // The task is queued before any connection exists, so the executor must hold it until the
        // service is bound.
        new AndroidServiceExecutor(application).execute(ran::countDown);
        // Connection callbacks go through the main looper; without idling, the queued task would
        // not be released.
        shadowOf(Looper.getMainLooper()).idle();

        // Waits up to five seconds because the task may run on a thread other than the test's.
        assertTrue(ran.await(5, TimeUnit.SECONDS));
    }
}
