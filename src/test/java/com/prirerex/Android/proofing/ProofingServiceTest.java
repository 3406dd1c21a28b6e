/*
 * Starts ProofingService in Robolectric and talks to the socket it advertises over network service
 * discovery, one text line per command and one line per answer. enableProofingAsProducer sets the
 * device make and model and a signed-in user, then sends the enabling intent. advertisedPort reads
 * the port back from the shadow NSD manager, and ask sends a single command on a fresh connection.
 * Further tests check that the disabling intent stops the service and closes its socket, and that
 * its foreground notification opens ProofingActivity.
 */
package com.prirerex.Android.proofing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.adobe.creativesdk.foundation.auth.AdobeAuthUserProfile;
import com.adobe.creativesdk.foundation.internal.auth.AdobeAuthManager;
import com.prirerex.Android.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ConnectException;
import java.net.Socket;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowNsdManager;

@RunWith(RobolectricTestRunner.class)
public class ProofingServiceTest {
    @After
    public void signOut() {
        // The signed-in user is static, so it is cleared after each test to keep the next one
        // signed out.
        AdobeAuthManager.setSignedIn(null, null);
    }

    @Test
    public void advertisedSocketAnswersDeviceNameAndAccount() throws Exception {
        enableProofingAsProducer();

        int port = advertisedPort();
        // The device name joins the manufacturer, first letter capitalised, a space, and the model
        // set in enableProofingAsProducer.
        assertEquals("Acme Phone 7", ask(port, "getDeviceName"));
        // The account answer is the profile's user id, not its name or email.
        assertEquals("producer-1", ask(port, "getAccount"));
    }

    @Test
    public void oneConnectionAnswersEachCommandItSends() throws Exception {
        enableProofingAsProducer();

        try (Socket socket = new Socket("127.0.0.1", advertisedPort())) {
            // A ten-second read timeout makes a silent server fail the test instead of hanging it.
            socket.setSoTimeout(10000);
            // Auto-flush sends each println at once; without it the command could sit in the
            // buffer while readLine waits.
            PrintWriter out = new PrintWriter(socket.getOutputStream(), true);
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
            // Both commands go over one open connection, so the server must keep reading after its
            // first answer.
            out.println("getDeviceName");
            assertEquals("Acme Phone 7", in.readLine());
            out.println("getAccount");
            assertEquals("producer-1", in.readLine());
        }
    }

    @Test
    public void disablingStopsTheServiceAndClosesTheSocket() throws Exception {
        ServiceController<ProofingService> controller = Robolectric.buildService(ProofingService.class,
                new Intent("dps.action.ENABLE_PROOFING")).create().startCommand(0, 1);
        int port = advertisedPort();

        controller.withIntent(new Intent("dps.action.DISABLE_PROOFING")).startCommand(0, 2);

        // The service must stop itself rather than wait for a caller to stop it.
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
        // The socket closes for good once the listener's blocked accept has returned.
        for (int i = 0; i < 100; i++) {
            try {
                new Socket("127.0.0.1", port).close();
            } catch (ConnectException closed) {
                return;
            }
            Thread.sleep(50);
        }
        fail("the proofing socket still accepts connections");
    }

    @Test
    public void notificationOpensProofingActivity() {
        // Created without any intent, the service already posts a foreground notification.
        ProofingService service = Robolectric.buildService(ProofingService.class).create().get();
        Notification notification = shadowOf(service).getLastForegroundNotification();
        // The content intent's saved intent names the screen that a tap opens.
        Intent opened = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(ProofingActivity.class.getName(), opened.getComponent().getClassName());

        ProofingActivity activity = Robolectric.buildActivity(ProofingActivity.class, opened).setup().get();
        // The activity's only content is a TextView showing the notification's subtext string,
        // while the title string becomes the activity title.
        View content = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(activity.getString(R.string.proofing_notification_subtext), ((TextView) content).getText().toString());
        assertEquals(activity.getString(R.string.proofing_notification_title), activity.getTitle().toString());
    }

    /**
     * A signed-in producer enables proofing on an Acme Phone 7.
     */
    private static void enableProofingAsProducer() {
        // These Build values are what the service reads to answer getDeviceName.
        ShadowBuild.setManufacturer("acme");
        ShadowBuild.setModel("Phone 7");
        AdobeAuthManager.setSignedIn(new AdobeAuthUserProfile("producer-1", "Pat Producer", "producer@example.com"), "token");
        Robolectric.buildService(ProofingService.class, new Intent("dps.action.ENABLE_PROOFING")).create().startCommand(0, 1);
    }

    private static int advertisedPort() {
        // The shadow finds the registration listener from an info with the service name and type
        // the service registered under; that listener's registered info carries the listening
        // port.
        NsdServiceInfo advertised = new NsdServiceInfo();
        advertised.setServiceName("DPS Preflight");
        advertised.setServiceType("_http._tcp.");
        ShadowNsdManager nsd = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(Context.NSD_SERVICE));
        NsdManager.RegistrationListener listener = nsd.getRegistrationListener(advertised);
        return nsd.getRegisteredServiceInfo(listener).getPort();
    }

    private static String ask(int port, String command) throws Exception {
        // Each call opens its own connection and closes it after reading the single reply line.
        try (Socket socket = new Socket("127.0.0.1", port)) {
            socket.setSoTimeout(10000);
            new PrintWriter(socket.getOutputStream(), true).println(command);
            return new BufferedReader(new InputStreamReader(socket.getInputStream())).readLine();
        }
    }
}
