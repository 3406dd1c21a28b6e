/*
 * Runs a purchase of one product through PurchasingService, taken from the application's Dagger
 * object graph, and checks that nothing is paid for. The test listens to EntitlementService's
 * change signal and waits for the purchase operation to finish. It then checks that the operation
 * failed with a store error and left no entitlement, receipt or change event, and that the
 * billing-unavailable alert appeared on the host activity.
 */
package com.prirerex.Android.purchasing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import com.prirerex.Android.MainApplication;
import com.prirerex.Android.R;
import com.prirerex.Android.ViewerExceptionCode;
import com.prirerex.Android.entitlement.EntitlementException;
import com.prirerex.Android.entitlement.EntitlementService;
import com.prirerex.Android.operation.OperationState;
import com.prirerex.Android.operation.PurchaseOperation;
import com.prirerex.Android.signal.Signal;
import com.prirerex.Android.utils.DpsActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import dagger.ObjectGraph;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * A purchase goes to the store stand-in, which answers unpaid.
 */
@RunWith(RobolectricTestRunner.class)
public class PurchasingServiceTest {
    /**
     * A bare subclass so Robolectric has a concrete DpsActivity to build as the purchase's host.
     */
    public static class ShopActivity extends DpsActivity {
    }

    @Test
    public void purchaseEndsUnpaidAndGrantsNothing() throws Exception {
        ObjectGraph graph = MainApplication.getApplication().getApplicationGraph();
        EntitlementService entitlementService = graph.get(EntitlementService.class);
        // Collects every product id the entitlement change signal dispatches; it must stay empty
        // when nothing is granted.
        final List<String> changed = new ArrayList<>();
        Signal.Handler<List<String>> handler = new Signal.Handler<List<String>>() {
            @Override
            public void onDispatch(List<String> productIds) {
                changed.addAll(productIds);
            }
        };
        entitlementService.getEntitlementsChangedSignal().add(handler);
        DpsActivity activity = Robolectric.buildActivity(ShopActivity.class).create().get();

        PurchaseOperation purchase = graph.get(PurchasingService.class).purchase(activity, "com.sample.paid");
        // Blocks until the operation completes, so the assertions below see its final state.
        purchase.waitForCompletion();

        assertEquals(OperationState.FAILED, purchase.getState());
        // The failure's throwable is an EntitlementException whose code names the store as the
        // cause.
        assertEquals(ViewerExceptionCode.STORE_ERROR, ((EntitlementException) purchase.getThrowable()).getErrorCode());
        assertNull(entitlementService.getExistingEntitlement(Arrays.asList("com.sample.paid")));
        assertTrue(changed.isEmpty());
        assertTrue(graph.get(PurchasingService.class).getReceipts().isEmpty());

        // The alert is posted to the main looper, so it only exists after idling.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.alert_billing_unavailable), shadowOf(alert).getMessage().toString());
    }
}
