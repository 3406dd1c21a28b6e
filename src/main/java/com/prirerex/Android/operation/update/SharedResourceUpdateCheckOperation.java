/*
 * Decides whether a shared resource's latest version needs an update and stores the answer in the
 * reference's try-auto-update flag. If the flag is already set, nothing is done. A resource with
 * no last-modified date is flagged at once, and one with no latest-version link is left alone.
 * Otherwise a conditional request is sent with If-Modified-Since: 200 sets the flag, 304 clears
 * it, and any other code throws. The reference is persisted after each decision.
 */
package com.prirerex.Android.operation.update;

import com.prirerex.Android.ViewerExceptionCode;
import com.prirerex.Android.configuration.SettingsService;
import com.prirerex.Android.debug.log.DpsLog;
import com.prirerex.Android.debug.log.DpsLogCategory;
import com.prirerex.Android.entitlement.EntitlementHelper;
import com.prirerex.Android.model.Collection;
import com.prirerex.Android.model.SharedResource;
import com.prirerex.Android.model.joins.UnversionedReference;
import com.prirerex.Android.operation.Operation;
import com.prirerex.Android.operation.exceptions.DistributionException;

import java.io.IOException;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

import okhttp3.ResponseBody;

public class SharedResourceUpdateCheckOperation extends Operation {

    @Inject
    SettingsService _settingsService;
    @Inject
    EntitlementHelper _entitlementHelper;

    private final UnversionedReference<SharedResource> _reference;
    /**
     * Passed along with the resource to performBasicHttpRequest for the request.
     */
    private final Collection _parentCollection;

    public SharedResourceUpdateCheckOperation(UnversionedReference<SharedResource> reference, Collection parentCollection) {
        super(true);

        _reference = reference;
        _parentCollection = parentCollection;
    }

    @Override
    public void doWork() throws IOException, DistributionException, SQLException {
        // An already flagged reference needs no network check.
        if (!_reference.shouldTryAutoUpdate()) {
            SharedResource latest = _reference.getLatest();
            String lastModified = latest.getLastModified();
            if (lastModified == null) {
                DpsLog.d(DpsLogCategory.SHARED_RESOURCE, "Shared resource is missing a last modified date. Needs update. %s", _reference.getEntityId());
                _reference.setTryAutoUpdate(true);
                _reference.persist();
            } else {
                String latestVersionHref = latest.getLatestVersionHref();
                if (latestVersionHref == null) {
                    DpsLog.v(DpsLogCategory.SHARED_RESOURCE, "Shared resource is a legacy type that is missing a latest link. No update necessary. %s", _reference.getEntityId());
                } else {
                    String url = _settingsService.createDeliveryUrl(latestVersionHref);
                    Map<String, String> additionalHeaders = new HashMap<>();
                    // The stored last-modified string is sent verbatim as the header value.
                    additionalHeaders.put("If-Modified-Since", lastModified);
                    EntitlementHelper.TokenResponse tokenResponse = _entitlementHelper.performBasicHttpRequest(url, latest, _parentCollection, additionalHeaders);
                    try {
                        int code = tokenResponse.response.code();

                        // For example, a resource changed since the stored date answers 200 and is
                        // flagged, while an unchanged one answers 304.
                        if (code == 200) {
                            DpsLog.v(DpsLogCategory.SHARED_RESOURCE, "Old version's modified date is %s. Update is available for %s", lastModified, latest.getSelfHref());
                            _reference.setTryAutoUpdate(true);
                        } else if (code == 304) {
                            DpsLog.v(DpsLogCategory.SHARED_RESOURCE, "Most recent version's modified date is %s. Update is not available for %s", lastModified, latest.getSelfHref());
                            _reference.setTryAutoUpdate(false);
                        } else {
                            // Thrown before persist, so the stored flag keeps its earlier value.
                            throw new DistributionException(ViewerExceptionCode.BAD_RESPONSE, "Invalid response", null, tokenResponse.requestUrl, code);
                        }

                        _reference.persist();
                    } finally {
                        // The response body is closed in every case, including after the exception
                        // above.
                        ResponseBody body = tokenResponse.response.body();
                        if (body != null) {
                            body.close();
                        }
                    }
                }
            }
        }
    }
}
