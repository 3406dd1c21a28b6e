/*
 * Cordova plugin exposing offers, purchases and subscription info to JavaScript. execute
 * dispatches on the action name; getOffers, purchaseOffer and getSubscriptionInfo each hand a
 * Runnable to the injected executor and return true whatever it later does. The Runnable ends by
 * calling success or error on the callback with one of the numeric codes below. getOffers reads
 * the newest collection of the given name and refreshes its offers under a rate limit only when
 * none are stored, while getSubscriptionInfo is rate limited on every call. initialize must run
 * first so the injected services and the web view context are set.
 */
package com.prirerex.Android.extensibility.entitlement;

import com.prirerex.Android.MainApplication;
import com.prirerex.Android.ViewerExceptionCode;
import com.prirerex.Android.debug.log.DpsLog;
import com.prirerex.Android.debug.log.DpsLogCategory;
import com.prirerex.Android.entitlement.EntitlementException;
import com.prirerex.Android.entitlement.EntitlementService;
import com.prirerex.Android.entitlement.Offer;
import com.prirerex.Android.extensibility.CQMCordovaPlugin;
import com.prirerex.Android.extensibility.RateLimiter;
import com.prirerex.Android.model.Collection;
import com.prirerex.Android.operation.OperationState;
import com.prirerex.Android.operation.PurchaseOperation;
import com.prirerex.Android.operation.RefreshOffersOperation;
import com.prirerex.Android.operation.exceptions.OperationException;
import com.prirerex.Android.purchasing.PurchasingService;
import com.prirerex.Android.utils.DatabaseUtils;
import com.prirerex.Android.utils.concurrent.BackgroundExecutor;
import com.google.common.base.Strings;

import java.io.IOException;
import java.util.List;

import javax.inject.Inject;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * Entitlement plugin.
 */
public class CQMEntitlement extends CQMCordovaPlugin {

    /**
     * <p>
     * JavaScript interface to list in-app purchases.
     */
    private static final String GET_OFFERS = "getOffers";

    /**
     * <p>
     * JavaScript interface to purchase an in-app purchase (item or subscription).
     */
    private static final String PURCHASE_OFFER = "purchaseOffer";

    /**
     * <p>
     * JavaScript interface to get subscription information.
     */
    private static final String GET_SUBSCRIPTION_INFO = "getSubscriptionInfo";

    /**
     * <p>
     * JavaScript interface to restore purchases.
     */
    private static final String RESTORE_PURCHASES = "restorePurchases";

    /**
     * <p>
     * Error codes sent back to JavaScript.
     */
    private static final int UNKNOWN_ERROR = 0;
    /**
     * These ints are what JavaScript receives as the error value, so renumbering them changes what
     * callers see.
     */
    private static final int NOT_SUPPORTED_ERROR = 1;
    private static final int INVALID_ARGUMENT_ERROR = 10;
    private static final int NETWORK_ERROR = 41;
    private static final int NETWORK_RATE_LIMIT_EXCEEDED = 42;
    private static final int ENTITY_NOT_FOUND_ERROR = 61;
    private static final int STORE_ERROR = 70;
    private static final int STORE_PAYMENT_CANCELLED_ERROR = 71;
    private static final int STORE_PRODUCT_NOT_AVAILABLE_ERROR = 72;
    private static final int PROJECT_CONFIGURATION_ERROR = 81;

    /**
     * <p>
     * The rate limiter for <code>GET_OFFERS</code>.
     */
    private RateLimiter _getOffersLimiter = new RateLimiter(60, 60);

    /**
     * <p>
     * The rate limiter for <code>GET_SUBSCRIPTION_INFO</code>.
     */
    private RateLimiter _getSubscriptionInfoLimiter = new RateLimiter(60, 60);

    /**
     * <p>
     * Thread executor.
     */
    @Inject
    BackgroundExecutor _executor;

    /**
     * <p>
     * Database utils.
     */
    @Inject
    DatabaseUtils _databaseUtils;

    /**
     * <p>
     * Entitlement service.
     */
    @Inject
    EntitlementService _entitlementService;

    /**
     * <p>
     * Purchasing service.
     */
    @Inject
    PurchasingService _purchasingService;

    // CORDOVA

    @Override
    public void initialize (CordovaInterface cordova, CordovaWebView webView) {

        // Runs before injection so _dpsWebViewContext is set; injection then fills the four
        // @Inject fields used by the actions.
        super.initialize(cordova, webView);

        // Initialize Dagger injected dependencies
        MainApplication.getApplication().getApplicationGraph().inject(this);
    }

    @Override
    public boolean execute (String action, final JSONArray args, final CallbackContext callbackContext) throws JSONException {
        // rc stays true for every known action, including restorePurchases, even when the outcome
        // is an error sent through the callback.
        boolean rc = true;

        if (GET_OFFERS.equals(action)) {
            // The work is handed to _executor as a Runnable and rc is returned regardless of its
            // outcome, so each path inside must complete the callback itself.
            _executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Get collection from database
                        String collectionName = args.getString(0);
                        // args.getString(0) throws JSONException when no first argument is given,
                        // which ends in UNKNOWN_ERROR.
                        Collection c = _databaseUtils.getLatestCollectionByName(collectionName);
                        if (c != null) {
                            // Get offers
                            List<Offer> offers = _entitlementService.getExistingOffers(c);
                            // Null means no offers are stored for this collection yet; an empty
                            // list skips the refresh and reaches JavaScript as an empty array.
                            if (offers == null) {
                                // isLimited both checks and records. With limit 60 and timespan
                                // 60, the 61st refresh attempt within 60 seconds of the oldest
                                // recorded one is refused, and refused attempts are not recorded.
                                // Only refreshes count, since calls that find stored offers never
                                // reach here.
                                if (_getOffersLimiter.isLimited()) {
                                    callbackContext.error(NETWORK_RATE_LIMIT_EXCEEDED);
                                } else {
                                    // Refresh offers in background
                                    RefreshOffersOperation op = c.refreshOffers();
                                    // Waits for the refresh to end before its state is read;
                                    // exceptions from starting or waiting on it go to the catch
                                    // below.
                                    op.waitForCompletion();

                                    // Check completion state
                                    if (op.getState() == OperationState.COMPLETED) {
                                        // Try again getting offers
                                        offers = _entitlementService.getExistingOffers(c);
                                        // A completed refresh that still stores nothing is
                                        // reported as UNKNOWN_ERROR; offers stays null, so the
                                        // success block below is skipped.
                                        if (offers == null) {
                                            callbackContext.error(UNKNOWN_ERROR);
                                            DpsLog.e(DpsLogCategory.PLUGIN_ENTITLEMENT, "Successful refresh but no offers?");
                                        }
                                    } else if (op.getThrowable() instanceof IOException) {
                                        // An IOException as the failure cause maps to
                                        // NETWORK_ERROR; any other cause, including none, maps to
                                        // UNKNOWN_ERROR.
                                        callbackContext.error(NETWORK_ERROR);
                                    } else {
                                        callbackContext.error(UNKNOWN_ERROR);
                                    }
                                }
                            }
                            // Reached with non-null offers either straight from storage or after a
                            // successful refresh. Each error path above leaves offers null, so the
                            // callback is completed only once.
                            if (offers != null) {
                                JSONArray result = new JSONArray();
                                for (Offer offer : offers) {
                                    // offerToJSON returns null for a null entry, which the array
                                    // keeps as a null element.
                                    result.put(offerToJSON(offer));
                                }
                                callbackContext.success(result);
                            }
                        } else {
                            callbackContext.error(ENTITY_NOT_FOUND_ERROR);
                            DpsLog.e(DpsLogCategory.PLUGIN_ENTITLEMENT, "Collection '%s' not found in database", collectionName);
                        }
                    } catch (JSONException | InterruptedException | OperationException e) {
                        callbackContext.error(UNKNOWN_ERROR);
                        DpsLog.e(DpsLogCategory.PLUGIN_ENTITLEMENT, e);
                    }
                }
            });
        } else if (PURCHASE_OFFER.equals(action)) {
            _executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Checks run in order: no purchasing service gives STORE_ERROR, no web
                        // view context gives UNKNOWN_ERROR, and a null or empty product id gives
                        // INVALID_ARGUMENT_ERROR. Only then is a purchase started.
                        if (_purchasingService != null) {
                            if (_dpsWebViewContext != null) {
                                String productId = args.getString(0);
                                if (!Strings.isNullOrEmpty(productId)) {
                                    // Launch purchase and wait for completion
                                    PurchaseOperation op = _purchasingService.purchase(_dpsWebViewContext.getDpsActivity(), productId);
                                    op.waitForCompletion();

                                    // Check completion
                                    if (op.getState() == OperationState.COMPLETED) {
                                        callbackContext.success();
                                    } else {
                                        // The failure cause decides the code: IOException gives
                                        // 41, and EntitlementException is mapped by its error
                                        // code, with PAYMENT_CANCELLED giving 71,
                                        // PRODUCT_NOT_AVAILABLE 72, STORE_ERROR 70,
                                        // PROJECT_CONFIGURATION 81 and NETWORK_UNAVAILABLE 41.
                                        // Anything else gives 0.
                                        Throwable t = op.getThrowable();
                                        if (t instanceof IOException) {
                                            callbackContext.error(NETWORK_ERROR);
                                        } else if (t instanceof EntitlementException) {
                                            EntitlementException e = (EntitlementException) t;
                                            if (e.getErrorCode() == ViewerExceptionCode.PAYMENT_CANCELLED) {
                                                callbackContext.error(STORE_PAYMENT_CANCELLED_ERROR);
                                            } else if (e.getErrorCode() == ViewerExceptionCode.PRODUCT_NOT_AVAILABLE) {
                                                callbackContext.error(STORE_PRODUCT_NOT_AVAILABLE_ERROR);
                                            } else if (e.getErrorCode() == ViewerExceptionCode.STORE_ERROR) {
                                                callbackContext.error(STORE_ERROR);
                                            }else if (e.getErrorCode() == ViewerExceptionCode.PROJECT_CONFIGURATION) {
                                                callbackContext.error(PROJECT_CONFIGURATION_ERROR);
                                            } else if (e.getErrorCode() == ViewerExceptionCode.NETWORK_UNAVAILABLE) {
                                                // NETWORK_UNAVAILABLE is reported the same as an
                                                // IOException, so JavaScript cannot tell the two
                                                // apart.
                                                callbackContext.error(NETWORK_ERROR);
                                            } else {
                                                callbackContext.error(UNKNOWN_ERROR);
                                            }
                                        } else {
                                            callbackContext.error(UNKNOWN_ERROR);
                                        }
                                    }
                                } else {
                                    callbackContext.error(INVALID_ARGUMENT_ERROR);
                                }
                            } else {
                                DpsLog.e(DpsLogCategory.PLUGIN_ENTITLEMENT, "_dpsWebViewContext is NULL");
                                callbackContext.error(UNKNOWN_ERROR);
                            }
                        } else {
                            DpsLog.e(DpsLogCategory.PLUGIN_ENTITLEMENT, "No purchasing configured");
                            callbackContext.error(STORE_ERROR);
                        }
                    } catch (JSONException | InterruptedException | OperationException e) {
                        callbackContext.error(UNKNOWN_ERROR);
                        DpsLog.e(DpsLogCategory.PLUGIN_ENTITLEMENT, e);
                    }
                }
            });
        } else if (GET_SUBSCRIPTION_INFO.equals(action)) {
            _executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Unlike getOffers, every call here passes through the limiter, so the
                        // 61st call within 60 seconds of the oldest recorded one gets
                        // NETWORK_RATE_LIMIT_EXCEEDED.
                        if (_getSubscriptionInfoLimiter.isLimited()) {
                            callbackContext.error(NETWORK_RATE_LIMIT_EXCEEDED);
                        } else {
                            String info = _entitlementService.getSubscriptionInfo();
                            JSONObject result = new JSONObject();
                            // subscriptionOffers is always an empty array here.
                            result.put("subscriptionOffers", new JSONArray());
                            // The service string must parse as a JSON object, otherwise the
                            // JSONException gives UNKNOWN_ERROR; a null string becomes JSON null.
                            result.put("subscriptionState", info != null ? new JSONObject(info) : JSONObject.NULL);
                            callbackContext.success(result);
                        }
                    } catch (JSONException | EntitlementException e) {
                        callbackContext.error(UNKNOWN_ERROR);
                        DpsLog.e(DpsLogCategory.PLUGIN_ENTITLEMENT, e);
                    } catch (IOException e) {
                        // IOException from the service is reported as NETWORK_ERROR, separately
                        // from the JSON and entitlement failures above.
                        callbackContext.error(NETWORK_ERROR);
                        DpsLog.e(DpsLogCategory.PLUGIN_ENTITLEMENT, e);
                    }
                }
            });
        } else if (RESTORE_PURCHASES.equals(action)) {
            // Answered at once with NOT_SUPPORTED_ERROR while rc stays true, so Cordova treats the
            // action as known.
            callbackContext.error(NOT_SUPPORTED_ERROR);
        } else {
            DpsLog.e(DpsLogCategory.PLUGIN_ENTITLEMENT, "Unsupported method: %s", action);
            // false makes Cordova report an invalid action to JavaScript.
            rc = false;
        }

        return rc;
    }

    // PRIVATE

    /**
     * <p>
     * Get JSON object presentation from offer instance.
     *
     * @param offer Offer instance or <code>null</code>.
     * @return     Offer JSON object or <code>null</code> if no offer.
     * @throws JSONException In case of an error.
     */
    private JSONObject offerToJSON(Offer offer) throws JSONException {
        // A null offer yields null rather than an empty object.
        JSONObject json = null;
        if (offer != null) {
            json = new JSONObject();
            // org.json drops the key when the value is null, so a null id leaves no productId; the
            // other text fields use JSONObject.NULL, so their keys are always present.
            json.put("productId", offer.id);
            json.put("label", offer.label != null ? offer.label : JSONObject.NULL);
            json.put("description", offer.description != null ? offer.description : JSONObject.NULL);
            json.put("price", offer.price != null ? offer.price : JSONObject.NULL);
            json.put("offerType", offer.type != null ? offer.type : JSONObject.NULL);
            // subscriptionType is always JSON null.
            json.put("subscriptionType", JSONObject.NULL);
            json.put("isFree", offer.isFree);
        }
        return json;
    }
}
