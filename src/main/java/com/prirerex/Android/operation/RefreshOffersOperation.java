/*
 * Refreshes one content element's offers through the injected entitlement service, writing a
 * performance log line naming the element before and after the call, so the two entries bracket
 * how long the refresh took.
 */
package com.prirerex.Android.operation;

import com.prirerex.Android.debug.log.DpsLog;
import com.prirerex.Android.debug.log.DpsLogCategory;
import com.prirerex.Android.entitlement.EntitlementService;
import com.prirerex.Android.model.ContentElement;

import javax.inject.Inject;

/**
 * Operation that refreshes the offers of a content element.
 */
public class RefreshOffersOperation extends Operation<OperationProgress> {

    /**
     * Null until members injection runs, so the operation must be injected before doWork is
     * called.
     */
    @Inject EntitlementService _entitlementService;

    private final ContentElement<?> _element;

    public RefreshOffersOperation(ContentElement<?> element) {
        super(false);
        _element = element;
    }

    @Override
    protected void doWork() throws Throwable {
        DpsLog.i(DpsLogCategory.PERFORMANCE, "Refresh Offers: %s", DpsLog.getName(_element));
        _entitlementService.refreshOffers(_element);
        DpsLog.i(DpsLogCategory.PERFORMANCE, "Refresh Offers Done: %s", DpsLog.getName(_element));
    }
}
