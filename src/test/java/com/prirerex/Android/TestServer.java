package com.prirerex.Android;

import com.prirerex.stubserver.StubServer;

import java.io.File;
import java.io.IOException;

/**
 * The server stand-in on the port that R.raw.application_settings names, started once for the
 * whole test run, so that the application reaches it as it does when started from the README.
 */
public final class TestServer {
    public static final int PORT = 8090;
    private static StubServer _server;

    private TestServer() {
    }

    public static synchronized StubServer get() throws IOException {
        if (_server == null) {
            _server = StubServer.start(PORT, new File("stubs/com/prirerex/stubserver/data"));
        }
        return _server;
    }
}
