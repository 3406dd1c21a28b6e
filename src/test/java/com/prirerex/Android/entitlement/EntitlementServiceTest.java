/*
 * Exercises the application's EntitlementService through the shared object graph against the local
 * TestServer. One test signs in through AuthenticationModel and watches its change signal: a
 * refused sign-in neither signs in nor signals, and an unknown token fails without ending the
 * session. Another signs delivery requests with EntitlementHelper. The project's access ticket
 * appears in the headers until the account holds the product; then the entitlement's own ticket
 * and signature take over, and the entitlements signal names that product. The last test points
 * the service at an unknown project and checks that nothing is entitled or signed.
 */
package com.prirerex.Android.entitlement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.util.Base64;

import com.prirerex.Android.MainApplication;
import com.prirerex.Android.TestServer;
import com.prirerex.Android.ViewerExceptionCode;
import com.prirerex.Android.auth.AuthenticationModel;
import com.prirerex.Android.operation.OperationState;
import com.prirerex.Android.operation.SignInOperation;
import com.prirerex.Android.signal.PropertyChange;
import com.prirerex.Android.signal.Signal;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import dagger.ObjectGraph;
import okhttp3.Request;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * EntitlementService against the server stand-in (TestServer), whose data holds an account entitled
 * to the premium product and one entitled to nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class EntitlementServiceTest {
    /**
     * The account used here is entitled to PREMIUM only, so OTHER serves as the product it lacks.
     */
    private static final String PREMIUM = "com.example.sample.premium";
    private static final String OTHER = "com.example.sample.other";

    private ObjectGraph _graph;
    private EntitlementService _service;

    @Before
    public void setUp() throws IOException {
        // Makes sure the server is running before the graph's services are used.
        TestServer.get();
        _graph = MainApplication.getApplication().getApplicationGraph();
        _service = _graph.get(EntitlementService.class);
    }

    @Test
    public void signsInWithGoodCredentialsOnly() throws Exception {
        AuthenticationModel model = _graph.get(AuthenticationModel.class);
        final List<Object> signedIn = new ArrayList<>();
        // Collects the new value of every isSignedIn change in each batch the model dispatches.
        Signal.Handler<List<PropertyChange<AuthenticationModel>>> handler = new Signal.Handler<List<PropertyChange<AuthenticationModel>>>() {
            @Override
            public void onDispatch(List<PropertyChange<AuthenticationModel>> changes) {
                for (PropertyChange<AuthenticationModel> change : changes) {
                    if (change.getPropertyName().equals("isSignedIn")) {
                        signedIn.add(change.getNewValue());
                    }
                }
            }
        };
        model.getChangedSignal().add(handler);

        SignInOperation refused = model.signIn("reader@example.com", "wrong");
        // waitForCompletion blocks, so the state and throwable are final when read.
        refused.waitForCompletion();
        assertEquals(OperationState.FAILED, refused.getState());
        EntitlementException error = (EntitlementException) refused.getThrowable();
        assertEquals(ViewerExceptionCode.INVALID_CREDENTIALS, error.getErrorCode());
        // The refusal is marked not temporary, and with no sign-in the handler has heard nothing.
        assertFalse(error.temporary);
        assertFalse(model.isSignedIn());
        assertTrue(signedIn.isEmpty());

        SignInOperation accepted = model.signIn("reader@example.com", "reader-password");
        accepted.waitForCompletion();
        assertEquals(OperationState.COMPLETED, accepted.getState());
        assertTrue(model.isSignedIn());
        assertNotNull(_service.getAssociatedToken());
        // Exactly one isSignedIn change, to true, came with the accepted sign-in.
        assertEquals(Collections.<Object>singletonList(true), signedIn);

        // A token the service doesn't know is refused and leaves the session as it was.
        try {
            _service.authenticateWithToken("no-such-token");
            fail("unknown token accepted");
        } catch (EntitlementException e) {
            assertEquals(ViewerExceptionCode.UNAUTHORIZED, e.getErrorCode());
        }
        // The failed token attempt left the earlier sign-in in place.
        assertTrue(model.isSignedIn());
    }

    @Test
    public void deliveryRequestsCarryProjectTicketUntilEntitled() throws Exception {
        EntitlementHelper helper = _graph.get(EntitlementHelper.class);
        // Signed out, with no entitlement an earlier test may have stored.
        _service.logout();
        final List<String> changed = new ArrayList<>();
        Signal.Handler<List<String>> handler = new Signal.Handler<List<String>>() {
            @Override
            public void onDispatch(List<String> productIds) {
                changed.addAll(productIds);
            }
        };
        _service.getEntitlementsChangedSignal().add(handler);

        // Signed out, the server grants nothing: the project's ticket signs the request.
        Request signedOut = sign(helper, PREMIUM);
        ProjectAccessTicket project = _service.getProjectAccessTicket();
        // The ticket header is the Base64 of the ticket's UTF-8 text on one line; the signature
        // and key id headers carry their values unchanged.
        assertEquals(base64(project.ticket), signedOut.header(EntitlementService.TICKET_HEADER));
        assertEquals(project.signature, signedOut.header(EntitlementService.SIGNATURE_HEADER));
        assertEquals(project.signingKeyId, signedOut.header(EntitlementService.SIGNING_KEY_ID_HEADER));
        // Signed out, PREMIUM gets a non-null entitlement object that is not an entitlement, and
        // no change was signalled.
        assertFalse(_service.getExistingEntitlement(Arrays.asList(PREMIUM)).isEntitlement());
        assertTrue(changed.isEmpty());

        // authenticate reports success as true; afterwards the same request is signed with the
        // entitlement's ticket, which differs from the project's.
        assertTrue(_service.authenticate("reader@example.com", "reader-password", null));
        Request entitled = sign(helper, PREMIUM);
        Entitlement entitlement = _service.getExistingEntitlement(Arrays.asList(PREMIUM));
        assertTrue(entitlement.isEntitlement());
        assertFalse(entitlement.getAccessTicket().equals(project.ticket));
        assertEquals(base64(entitlement.getAccessTicket()), entitled.header(EntitlementService.TICKET_HEADER));
        assertEquals(entitlement.getSignature(), entitled.header(EntitlementService.SIGNATURE_HEADER));
        // The change signal fired for PREMIUM alone.
        assertEquals(Arrays.asList(PREMIUM), changed);

        // A product the account doesn't hold stays on the project ticket.
        assertEquals(base64(project.ticket), sign(helper, OTHER).header(EntitlementService.TICKET_HEADER));
        assertFalse(_service.getExistingEntitlement(Arrays.asList(OTHER)).isEntitlement());
        // A list holding OTHER and PREMIUM counts as entitled, though OTHER alone does not.
        assertTrue(_service.getExistingEntitlement(Arrays.asList(OTHER, PREMIUM)).isEntitlement());
    }

    @Test
    public void unknownIsNotEntitled() throws Exception {
        // Here the lookup for OTHER gives null, not an entitlement object that says no.
        assertNull(_service.getExistingEntitlement(Arrays.asList(OTHER)));
        // A project the service doesn't know: no ticket, no answer, nothing entitled.
        _service.setProjectId("no-such-project");
        // With the unknown id, refreshing leaves no project ticket, and refreshing entitlements
        // then throws IOException.
        _service.refreshProjectInfo();
        assertNull(_service.getProjectAccessTicket());
        try {
            _service.refreshEntitlements(Arrays.asList(OTHER));
            fail("refresh of an unknown project");
        } catch (IOException expected) {
        }
        assertNull(_service.getExistingEntitlement(Arrays.asList(OTHER)));
        try {
            // Signing needs a ticket; with neither an entitlement nor a project ticket,
            // addGetEntityHeaders must throw.
            sign(_graph.get(EntitlementHelper.class), OTHER);
            fail("signed without a ticket");
        } catch (Exception expected) {
        }
    }

    /**
     * Builds a request to a loopback URL that is never sent, only so the helper's headers for the
     * product can be read.
     */
    private static Request sign(EntitlementHelper helper, String productId) throws Exception {
        Request.Builder builder = new Request.Builder().url("http://127.0.0.1/delivery");
        helper.addGetEntityHeaders(builder, Arrays.asList(productId));
        return builder.build();
    }

    /**
     * NO_WRAP keeps the encoded text on one line, so it can equal the header value.
     */
    private static String base64(String text) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}
