/*
 * Buys a product through the purchasing service and, on success, registers the receipt with the
 * entitlement service. It then clears non-entitlements and refreshes entitlements for that
 * product. An ITEM_ALREADY_OWNED response without a receipt falls back to searching getReceipts()
 * for a receipt whose product id matches. Every failure path ends in an EntitlementException or a
 * rethrown exception, some after showing a dialog through alert() on the activity's UI thread.
 */
package com.prirerex.Android.operation;

import android.app.AlertDialog;

import com.prirerex.Android.MainApplication;
import com.prirerex.Android.R;
import com.prirerex.Android.ViewerExceptionCode;
import com.prirerex.Android.debug.log.DpsLog;
import com.prirerex.Android.debug.log.DpsLogCategory;
import com.prirerex.Android.entitlement.EntitlementException;
import com.prirerex.Android.entitlement.EntitlementService;
import com.prirerex.Android.purchasing.PurchasingService;
import com.prirerex.Android.purchasing.PurchasingService.PurchaseResponse;
import com.prirerex.Android.purchasing.PurchasingService.Response;
import com.prirerex.Android.purchasing.Receipt;
import com.prirerex.Android.utils.DpsActivity;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import javax.inject.Inject;

/**
 * An Operation which purchases a product, registers its receipt with the entitlement service, and
 * refreshes entitlements.
 */
public class PurchaseOperation extends Operation<Void> {

    /**
     * Both services are filled in by the members injector after construction. Only the purchasing
     * service is checked for null in doWork.
     */
    @Inject
    PurchasingService _purchasingService;

    @Inject
    EntitlementService _entitlementService;

    private final String _productId;
    private final DpsActivity _activity;

    /**
     * Instantiates an {@link PurchaseOperation} to buy the specified Entitlement.
     *
     * @param productId to purchase.
     */
    protected PurchaseOperation(String productId, DpsActivity activity) {
        super(true);
        _productId = productId;
        _activity = activity;
    }

    @Override
    protected void doWork() throws Throwable {
        if (_purchasingService == null) {
            throw new IllegalStateException("Attempting to purchase without a purchasing service");
        }

        // A null response is treated as a store error and reported before any entitlement work
        // starts.
        PurchaseResponse purchase = _purchasingService.doPurchase(_activity, _productId);
        if (purchase == null) {
            throw new EntitlementException(ViewerExceptionCode.STORE_ERROR, "Null purchase response");
        }

        // Both accepted responses share the receipt registration below; only ITEM_ALREADY_OWNED
        // first needs the receipt lookup.
        if (purchase.response == Response.ITEM_ALREADY_OWNED || purchase.response == Response.OK) {

            if (purchase.response == Response.ITEM_ALREADY_OWNED) {
                // ITEM_ALREADY_OWNED indicates that no store receipt has
                // been provided; if available, retrieve receipt data through
                // getReceipts() as another validation attempt
                DpsLog.w(DpsLogCategory.PURCHASING, "Item already owned but no store receipt yet. Calling getReceipts()...");
                List<Receipt> receipts = _purchasingService.getReceipts();
                if (receipts != null) {
                    for (Receipt receipt : receipts) {
                        // The first receipt whose productId equals the requested id wins, and the
                        // loop stops there.
                        if (_productId.equals(receipt.productId)) {
                            purchase.receipt = receipt;
                            DpsLog.d(DpsLogCategory.PURCHASING, "Found receipt for %s after ITEM_ALREADY_OWNED response", _productId);
                            break;
                        }
                    }
                }

                // When no matching receipt is found, the user is alerted and the operation fails
                // with STORE_ERROR and the response name as its message.
                if (purchase.receipt == null) {
                    DpsLog.e(DpsLogCategory.ENTITLEMENT, "No receipt found for %s", _productId);
                    alert(MainApplication.getResourceString(R.string.alert_no_receipt));
                    throw new EntitlementException(ViewerExceptionCode.STORE_ERROR, purchase.response.toString());
                }
            }

            try {
                _entitlementService.addReceipt(purchase.receipt);
            } catch (EntitlementException e) {

                // If the receipt is invalid, alert the user under some common error conditions
                switch (e.getErrorCode()) {
                // These two codes show the exception's own user-facing message; every other code
                // shows the generic invalid-purchase text.
                case INVALID_PURCHASE:
                case PROJECT_CONFIGURATION:
                    alert(e.getUserFacingErrorMessage());
                    break;
                default:
                    alert(MainApplication.getResourceString(R.string.alert_invalid_purchase));
                    break;
                }

                // The exception is rethrown after the alert so the operation still fails, and the
                // refresh below is skipped.
                throw e;
            } catch (IOException e) {
                alert(MainApplication.getResourceString(R.string.alert_invalid_purchase));
                throw e;
            }

            // Clear out everything that is not an entitlement and refresh
            // entitlements.
            _entitlementService.clearNonEntitlements();
            // The refresh happens only after the receipt has been added and non-entitlements
            // cleared, and it covers just the purchased product id.
            _entitlementService.refreshEntitlements(Arrays.asList(_productId));
        } else {
            // Maps the store response to an error code. For example, USER_CANCELLED becomes
            // PAYMENT_CANCELLED, and any unlisted response falls back to STORE_ERROR.
            ViewerExceptionCode errorCode;
            if (purchase.response == Response.ITEM_UNAVAILABLE) {
                errorCode = ViewerExceptionCode.PRODUCT_NOT_AVAILABLE;
            } else if (purchase.response == Response.USER_CANCELLED) {
                errorCode = ViewerExceptionCode.PAYMENT_CANCELLED;
            } else if (purchase.response == Response.SERVICE_UNAVAILABLE) {
                errorCode = ViewerExceptionCode.NETWORK_UNAVAILABLE;
            } else if (purchase.response == Response.BILLING_UNAVAILABLE) {
                errorCode = ViewerExceptionCode.STORE_ERROR;
                // Of the rejected responses, only BILLING_UNAVAILABLE also shows a dialog before
                // throwing.
                alert(MainApplication.getResourceString(R.string.alert_billing_unavailable));
            } else {
                errorCode = ViewerExceptionCode.STORE_ERROR;
            }

            throw new EntitlementException(errorCode, purchase.response.toString());
        }
    }

    @Override
    protected String getThreadDescription() {
        // For a product id of "abc", this yields "product#abc".
        return "product#" + _productId;
    }

    /**
     * A null message shows nothing. Otherwise the dialog is posted to the activity's UI thread and
     * has only an OK button with no listener.
     */
    private void alert(final String message) {
        if (message != null) {
            _activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new AlertDialog.Builder(_activity)
                            .setMessage(message)
                            .setPositiveButton(R.string.alert_ok, null)
                            .show();
                }
            });
        }
    }
}
