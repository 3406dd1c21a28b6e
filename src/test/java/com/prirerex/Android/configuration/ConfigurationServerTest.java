/*
 * Runs a StubServer on data from the stubs folder around each test and follows the app's local
 * settings to it. The test keeps only the path of the configured ConfigurationService URI, joins
 * it to the running server's base URL, parses the viewer role's endpoint document with
 * ConfigurationParser, then fetches the publication from the edge endpoint. It also expects a 404
 * for the producer role.
 */
package com.prirerex.Android.configuration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.prirerex.stubserver.StubServer;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The app's settings lead to the server stand-in, whose endpoints document ConfigurationParser
 * reads, and whose delivery endpoint serves the publication the settings name.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ConfigurationServerTest {
    private StubServer _server;

    @Before
    public void startServer() throws Exception {
        // Port 0 is passed here, and the address in use is read back through getBaseUrl everywhere
        // the test builds a URL.
        _server = StubServer.start(0, new File("stubs/com/prirerex/stubserver/data"));
    }

    @After
    public void stopServer() {
        _server.stop();
    }

    @Test
    public void settingsLeadToEndpointsAndPublication() throws Exception {
        Map<String, Object> settings = new LocalSettingsReader(RuntimeEnvironment.getApplication()).getSettings();
        URI configuration = new URI((String) settings.get("Endpoints/ConfigurationService"));
        assertEquals("127.0.0.1", configuration.getHost());

        // The setting names the port the README starts the server on; the test's server has its own.
        HttpURLConnection config = open(_server.getBaseUrl() + configuration.getPath() + "/1?role=viewer");
        Map<String, String> endpoints;
        try (InputStream in = config.getInputStream()) {
            endpoints = new ConfigurationParser().parseViewerRoles(in);
        }
        assertEquals(_server.getBaseUrl() + "/delivery", endpoints.get("edge"));
        assertEquals(_server.getBaseUrl() + "/entitlement", endpoints.get("entitlement"));
        assertTrue(endpoints.containsKey("logging") && endpoints.containsKey("amas") && endpoints.containsKey("preview_edge"));

        // ProjectId from the same settings names the publication, and deviceSegment asks for the
        // phone Android variant.
        HttpURLConnection publication = open(endpoints.get("edge") + "/publication/" + settings.get("ProjectId") + "?deviceSegment=phone_android");
        assertEquals(200, publication.getResponseCode());
        assertEquals("application/vnd.adobe.publication+json; version=1", publication.getContentType());
        assertEquals(404, open(_server.getBaseUrl() + configuration.getPath() + "/1?role=producer").getResponseCode());
    }

    private static HttpURLConnection open(String url) throws Exception {
        // openConnection doesn't connect yet; the request goes out at getInputStream or
        // getResponseCode.
        return (HttpURLConnection) new URL(url).openConnection();
    }
}
