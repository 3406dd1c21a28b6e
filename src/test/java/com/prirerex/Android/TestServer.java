package com.prirerex.Android;

import com.prirerex.stubserver.StubServer;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

/**
 * The server stand-in on the port that R.raw.application_settings names, so that the application
 * reaches it as it does when started from the README. Robolectric loads this class again in each
 * sandbox (another SDK or set of shadows), so the server of an earlier sandbox is stopped through a
 * JDK type kept in the system properties before this one takes the port. It serves the sample
 * publication, or the data folder that -Dstub.data names, until a test hands it another folder.
 */
public final class TestServer {
    public static final int PORT = 8090;
    private static final String STOP_KEY = "com.prirerex.Android.TestServer.stop";
    public static final File SAMPLE = new File(System.getProperty("stub.data", "stubs/com/prirerex/stubserver/data"));
    private static StubServer _server;
    private static Runnable _stopper;
    private static File _data = SAMPLE;

    private TestServer() {
    }

    public static synchronized StubServer get() throws IOException {
        // A test of another sandbox since has stopped this one's server and taken the port.
        if (_server != null && System.getProperties().get(STOP_KEY) != _stopper) {
            _server = null;
        }
        if (_server == null) {
            Object earlier = System.getProperties().get(STOP_KEY);
            if (earlier instanceof Runnable) {
                ((Runnable) earlier).run();
            }
            final StubServer server = StubServer.start(PORT, _data);
            _stopper = new Runnable() {
                @Override
                public void run() {
                    server.stop();
                }
            };
            System.getProperties().put(STOP_KEY, _stopper);
            _server = server;
        }
        return _server;
    }

    /** Stops the server stand-in; the next get() starts it again. */
    public static synchronized void stop() throws IOException {
        get().stop();
        _server = null;
    }

    /** Serves the data folder from now on, on the same port. */
    public static synchronized StubServer serve(File data) throws IOException {
        if (_server != null) {
            stop();
        }
        _data = data;
        return get();
    }

    /** A copy of the sample publication's data in a new temporary folder, for a test to change. */
    public static File copyOfSample() throws IOException {
        Path to = Files.createTempDirectory("stub-data");
        try (Stream<Path> files = Files.walk(SAMPLE.toPath())) {
            for (Path from : (Iterable<Path>) files::iterator) {
                Files.copy(from, to.resolve(SAMPLE.toPath().relativize(from).toString()), StandardCopyOption.REPLACE_EXISTING);
            }
        }
        return to.toFile();
    }

    /** Changes a file of a data folder, as the publisher changes a published entity. */
    public static void replace(File file, String from, String to) throws IOException {
        String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        Files.write(file.toPath(), text.replace(from, to).getBytes(StandardCharsets.UTF_8));
    }
}
