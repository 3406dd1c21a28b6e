/*
 * Parses sign-in XML with DirectEntitlementParser and builds the credentials payload. The response
 * code and error come from attributes on result and the token from authToken, while the payload
 * escapes XML characters on the way out.
 */
package com.prirerex.Android.entitlement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Runs on a plain Application instead of the app's own application class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DirectEntitlementParserTest {
    private final DirectEntitlementParser _parser = new DirectEntitlementParser();

    private DirectEntitlementResponse parse(String xml) throws IOException {
        return _parser.parseSignInResponse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    public void signInResponseGivesTokenAndCode() throws IOException {
        // Unknown elements such as extra are skipped without disturbing the token.
        DirectEntitlementResponse response = parse(
            "<result httpResponseCode=\"200\"><authToken>abc123</authToken><extra><x/></extra></result>");
        assertEquals(200, response.httpResponseCode);
        assertEquals("abc123", response.token);
        assertNull(response.errorCode);
    }

    @Test
    public void refusedSignInKeepsErrorCode() throws IOException {
        DirectEntitlementResponse response = parse("<result httpResponseCode=\"401\" errorCode=\"InvalidCredentials\"/>");
        assertEquals(401, response.httpResponseCode);
        assertEquals("InvalidCredentials", response.errorCode);
        assertNull(response.token);
    }

    @Test
    public void credentialsAreEscaped() {
        // &, < and > become entities, and a null email or password gives an empty element.
        assertEquals("<credentials><emailAddress>a&amp;b</emailAddress><password>&lt;p&gt;</password></credentials>",
            _parser.createCredentialsPayload("a&b", "<p>"));
        assertEquals("<credentials><emailAddress></emailAddress><password></password></credentials>",
            _parser.createCredentialsPayload(null, null));
    }
}
