package com.prirerex.Android;

import com.prirerex.stubserver.StubServer;

import java.io.File;
import java.io.IOException;

/**
 * The server stand-in on the port that R.raw.application_settings names, so that the application
 * reaches it as it does when started from the README. Robolectric loads this class again in each
 * sandbox (another SDK or set of shadows), so the server of an earlier sandbox is stopped through a
 * JDK type kept in the system properties before this one takes the port.
 */
public final class TestServer {
    public static final int PORT = 8090;
    private static final String STOP_KEY = "com.prirerex.Android.TestServer.stop";
    private static StubServer _server;

    private TestServer() {
    }

    public static synchronized StubServer get() throws IOException {
        if (_server == null) {
            Object earlier = System.getProperties().get(STOP_KEY);
            if (earlier instanceof Runnable) {
                ((Runnable) earlier).run();
            }
            final StubServer server = StubServer.start(PORT, new File("stubs/com/prirerex/stubserver/data"));
            System.getProperties().put(STOP_KEY, new Runnable() {
                @Override
                public void run() {
                    server.stop();
                }
            });
            _server = server;
        }
        return _server;
    }

    /** Stops the server stand-in; the next get() starts it again. */
    public static synchronized void stop() throws IOException {
        get().stop();
        _server = null;
    }
}
