/*
 * Runs real downloads through the application's DpsDownloadManager against an HttpServer bound to
 * a free loopback port that serves one fixed byte array. The download and task helpers create a
 * task that writes to a temp file under the test folder and then to the destination. Each task
 * reports its final status through a blocking queue filled by onTaskDone. The tests cover a
 * checksum that matches, one that doesn't, and two tasks for the same destination where one is
 * paused while the server holds back its answer.
 */
package com.prirerex.Android.downloadmanager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.prirerex.Android.MainApplication;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Downloads through DpsDownloadManager from a file server on this machine.
 */
@RunWith(RobolectricTestRunner.class)
public class DpsDownloadManagerTest {

    /**
     * Served by every handler and compared byte for byte with what lands on disk.
     */
    private static final byte[] CONTENT = "The content of a downloaded file.".getBytes();

    @Rule
    public TemporaryFolder _folder = new TemporaryFolder();

    private HttpServer _server;
    private DpsDownloadManager _manager;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, which task reads back through getAddress; a
        // backlog of 0 takes the system default.
        _server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        _server.createContext("/file.bin", exchange -> {
            // The exact length is sent before the body, and closing the body through
            // try-with-resources ends the exchange.
            exchange.sendResponseHeaders(200, CONTENT.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(CONTENT);
            }
        });
        _server.start();
        _manager = MainApplication.getApplication().getApplicationGraph().get(DpsDownloadManager.class);
    }

    @After
    public void tearDown() {
        // Stops with no delay, so the port is released for the next test.
        _server.stop(0);
    }

    /**
     * Starts one task and waits up to 20 seconds for its final status; a null from poll means no
     * onTaskDone came, which fails the test. The queue holds one status, so a second onTaskDone
     * for the same task would make add throw.
     */
    private DpsDownloadTaskStatus download(File to, String md5) throws Exception {
        final BlockingQueue<DpsDownloadTaskStatus> done = new ArrayBlockingQueue<>(1);
        task("/file.bin", to, md5, done).start();
        DpsDownloadTaskStatus status = done.poll(20, TimeUnit.SECONDS);
        assertNotNull("The download didn't end", status);
        return status;
    }

    private DpsDownloadTask task(String path, File to, String md5, final BlockingQueue<DpsDownloadTaskStatus> done) throws Exception {
        // The temp path uses the destination's file name, so two tasks for the same destination
        // also share a temp file.
        URL url = new URL("http://127.0.0.1:" + _server.getAddress().getPort() + path);
        // Only onTaskDone does anything; the nulls and false fill createDownload's remaining
        // parameters.
        return _manager.createDownload(url, new File(_folder.getRoot(), "temp/" + to.getName()), to, md5,
                null, null, null, false, new IDpsDownloadTaskResponse() {
                    @Override
                    public void onTaskStarted(DpsDownloadTask task) {
                    }

                    @Override
                    public void onTaskProgress(DpsDownloadTask task, long readBytes, long totalBytes) {
                    }

                    @Override
                    public void onTaskDone(DpsDownloadTask task, DpsDownloadTaskStatus status, Throwable err) {
                        done.add(status);
                    }
                });
    }

    @Test
    public void fileLandsWithTheRightMd5() throws Exception {
        StringBuilder md5 = new StringBuilder();
        // Builds lower-case hex, two digits per byte; masking with 0xff stops negative bytes from
        // sign-extending, so a byte of -1 becomes ff.
        for (byte b : MessageDigest.getInstance("MD5").digest(CONTENT)) {
            md5.append(String.format("%02x", b & 0xff));
        }
        File to = new File(_folder.getRoot(), "dest/good.bin");

        assertEquals(DpsDownloadTaskStatus.SUCCEEDED, download(to, md5.toString()));
        assertArrayEquals(CONTENT, Files.readAllBytes(to.toPath()));
    }

    @Test
    public void pausingOneOfTwoTasksOfAFileTellsItWhileTheOtherGoesOn() throws Exception {
        // The latch keeps the server from answering /held.bin until the test counts it down, so
        // both tasks are still waiting when one is paused.
        final CountDownLatch answer = new CountDownLatch(1);
        _server.createContext("/held.bin", exchange -> {
            try {
                answer.await(20, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            exchange.sendResponseHeaders(200, CONTENT.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(CONTENT);
            }
        });
        File to = new File(_folder.getRoot(), "dest/held.bin");
        // Each task gets its own queue, sized two so that an extra status would not make add
        // throw.
        BlockingQueue<DpsDownloadTaskStatus> pausedDone = new ArrayBlockingQueue<>(2);
        BlockingQueue<DpsDownloadTaskStatus> otherDone = new ArrayBlockingQueue<>(2);
        DpsDownloadTask paused = task("/held.bin", to, null, pausedDone);
        DpsDownloadTask other = task("/held.bin", to, null, otherDone);
        paused.start();
        other.start();

        paused.pause();
        // poll without a timeout returns null at once, so this passes only if pause reports PAUSED
        // before it returns.
        assertEquals(DpsDownloadTaskStatus.PAUSED, pausedDone.poll());
        answer.countDown();
        // Once the server is released, the unpaused task still finishes and writes the whole
        // content.
        assertEquals(DpsDownloadTaskStatus.SUCCEEDED, otherDone.poll(20, TimeUnit.SECONDS));
        assertArrayEquals(CONTENT, Files.readAllBytes(to.toPath()));
    }

    @Test
    public void wrongMd5Fails() throws Exception {
        File to = new File(_folder.getRoot(), "dest/bad.bin");

        // Besides the FAILED status, a checksum mismatch must leave neither the destination nor
        // the temp file behind.
        assertEquals(DpsDownloadTaskStatus.FAILED, download(to, "00000000000000000000000000000000"));
        assertFalse(to.exists());
        assertFalse(new File(_folder.getRoot(), "temp/bad.bin").exists());
    }
}
