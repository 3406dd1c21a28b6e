/*
 * Refreshes entitlements for one content element's product ids, but only when the element is not
 * already entitled. Any failure fills a log entry with the element id, an EntitlementUpdateError
 * event and a message, then is rethrown so the operation fails.
 */
package com.prirerex.Android.operation;

import com.prirerex.Android.debug.log.DpsLog;
import com.prirerex.Android.debug.log.DpsLogCategory;
import com.prirerex.Android.entitlement.EntitlementService;
import com.prirerex.Android.logging.LoggingService;
import com.prirerex.Android.model.ContentElement;

import javax.inject.Inject;

/**
 * An operation which refreshes entitlements of a given ContentElement.
 */
public class RefreshEntitlementsOperation extends Operation<OperationProgress> {
    @Inject
    EntitlementService _entitlementService;

    @Inject
    LoggingService _loggingService;

    private final ContentElement<?> _element;

    public RefreshEntitlementsOperation(final ContentElement<?> element) {
        super(true);
        _element = element;
    }

    @Override
    protected void doWork() throws Throwable {
        DpsLog.i(DpsLogCategory.PERFORMANCE, "Refresh Entitlements: %s", DpsLog.getName(_element));
        try {
            // refresh entitlements if necessary
            if (!_element.isEntitled()) {
                // An element that is already entitled skips the refresh but still logs both the
                // start and done messages.
                _entitlementService.refreshEntitlements(_element.getProductIds());
            }
        } catch (Exception e) {
            // The builder receives the element id, the event and the message in that order.
            _loggingService.createLogBuilder().setEntityId(_element.getId())
                    .setClientEvent(LoggingService.ClientEvent.EntitlementUpdateError)
                    .setMessage("Error updating entitlements");
            // The exception is rethrown unchanged, so the completion log below runs only on
            // success.
            throw e;
        }
        DpsLog.i(DpsLogCategory.PERFORMANCE, "Refresh Entitlements Done: %s", DpsLog.getName(_element));
    }
}
