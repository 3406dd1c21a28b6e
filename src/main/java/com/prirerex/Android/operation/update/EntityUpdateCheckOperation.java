/*
 * Checks the delivery service for a newer version of the entity held by an UnversionedReference
 * and records what it finds. doWork calls getLatestVersion, which fetches and validates the
 * entity's metadata and parses it into a descriptor carrying the edge-auth token headers. If the
 * descriptor is the same version, only the current entity's token is refreshed. If it is neither
 * the same nor similar, processDependencies runs when the factory lacks that entity, and a new
 * version is created, persisted and set as the reference's latest. The reference is then marked as
 * updated and persisted. Dagger must inject the fields before doWork runs.
 */
package com.prirerex.Android.operation.update;

import com.prirerex.Android.ViewerExceptionCode;
import com.prirerex.Android.configuration.SettingsService;
import com.prirerex.Android.debug.log.DpsLog;
import com.prirerex.Android.debug.log.DpsLogCategory;
import com.prirerex.Android.entitlement.EdgeAuthToken;
import com.prirerex.Android.entitlement.EntitlementHelper;
import com.prirerex.Android.model.Entity;
import com.prirerex.Android.model.enums.EntityType;
import com.prirerex.Android.model.factory.EntityFactory;
import com.prirerex.Android.model.joins.UnversionedReference;
import com.prirerex.Android.model.vo.EntityDescriptor;
import com.prirerex.Android.operation.Operation;
import com.prirerex.Android.operation.OperationProgress;
import com.prirerex.Android.operation.VersionedEntityMimeTypes;
import com.prirerex.Android.operation.exceptions.DistributionException;
import com.prirerex.Android.utils.EntityDeliveryServiceParser;
import com.prirerex.Android.utils.EntityDeliveryServiceParserException;
import com.prirerex.Android.utils.HttpUtils;
import com.google.common.base.Strings;

import java.io.IOException;

import javax.inject.Inject;

import okhttp3.ResponseBody;

public class EntityUpdateCheckOperation<T extends Entity> extends Operation<OperationProgress> {

    /**
     * Holds the current version, and after a successful check also the latest one; doWork and
     * getLatestVersion read everything through it.
     */
    private UnversionedReference<T> _reference;

    @Inject
    HttpUtils _httpUtils;
    @Inject
    SettingsService _settingsService;
    @Inject
    EntityFactory _entityFactory;
    @Inject
    VersionedEntityMimeTypes _versionedMimeTypes;
    @Inject
    EntitlementHelper _entitlementHelper;
    @Inject
    EntityDeliveryServiceParser _entityParser;

    /**
     * The reference must already have a current entity, because the log call dereferences it at
     * construction.
     */
    public EntityUpdateCheckOperation(UnversionedReference<T> entity) {
        super(true);
        _reference = entity;
        DpsLog.i(DpsLogCategory.CONTENT_UPDATE, "Update Initialized: %s", DpsLog.getName(_reference.getCurrent()));
    }

    @Override
    protected void doWork() throws Throwable {
        // Captured once, so the later log lines still name the old version even after setLatest
        // switches the reference.
        T current = _reference.getCurrent();

        DpsLog.i(DpsLogCategory.PERFORMANCE, "Update Requested: %s", DpsLog.getName(current));
        DpsLog.i(DpsLogCategory.CONTENT_UPDATE, "Update Requested: %s", DpsLog.getName(current));
        EntityDescriptor desc = getLatestVersion();
        DpsLog.i(DpsLogCategory.PERFORMANCE, "Update Response: %s", DpsLog.getName(current));
        DpsLog.i(DpsLogCategory.CONTENT_UPDATE, "Update Response: %s", DpsLog.getName(current));

        // A null descriptor, possible only from an overriding getLatestVersion, leaves the
        // versions alone, but the reference is still marked as updated.
        if (desc != null) {
            if (current.isSame(desc)) {
                // The token uses the timestamp and duration that getLatestVersion derived, not the
                // raw expiration header.
                current.setEdgeAuthToken(new EdgeAuthToken(desc.edgeAuthToken, desc.edgeAuthTokenTimestamp, desc.edgeAuthTokenDuration, desc.edgeAuthTokenScope));
                current.backgroundPersist();
            } else if (!current.isSimilar(desc)){
                // Dependencies are processed only for an entity the factory has not seen yet. An
                // exception from the hook aborts before any new version is created.
                if( !_entityFactory.hasEntity(desc)){
                    processDependencies(desc);
                }
                // getOrCreateEntity may return an existing instance. The cast to T is unchecked
                // and relies on the descriptor being of the reference's type.
                T newVersion = (T) _entityFactory.getOrCreateEntity(desc);
                // The new version is persisted before the reference is switched to point at it.
                newVersion.persist();
                _reference.setLatest(newVersion);
            }
        }

        // Reached on every path that does not throw. An exception anywhere above skips marking the
        // reference as updated.
        _reference.setUpdateCompleted();
        _reference.persist();

        DpsLog.i(DpsLogCategory.PERFORMANCE, "Update Done: %s", DpsLog.getName(current));
        DpsLog.i(DpsLogCategory.CONTENT_UPDATE, "Update Done: %s", DpsLog.getName(current));
    }

    /**
     * Hook that does nothing by default. Subclasses override it to fetch what a new version needs
     * before it is created.
     */
    protected void processDependencies(EntityDescriptor newDesc) throws Throwable {

    }

    /**
     * Returns the parsed descriptor. It throws DistributionException for a non-success status or
     * an unexpected content type, and lets IO and parser exceptions propagate.
     */
    protected EntityDescriptor getLatestVersion() throws IOException, EntityDeliveryServiceParserException, DistributionException {

        //check for update
        String latestVersionHref = _reference.getCurrent().getLatestVersionHref();

        // With no stored latest-version link, the href is built from the entity type, its name and
        // the configured segment.
        if (Strings.isNullOrEmpty(latestVersionHref)) {
            latestVersionHref = _httpUtils.createGetEntityHref(EntityType.parse(_reference.getCurrent()), _reference.getCurrent().getName(), _settingsService.getSegmentName());
        }

        // Taken before the request so that the expiration conversion is measured from when the
        // request was sent.
        long requestTimestampMillis = System.currentTimeMillis();

        String url = _settingsService.createDeliveryUrl(latestVersionHref);
        String mimeType = _versionedMimeTypes.getMimeType(_reference.getCurrent());
        EntitlementHelper.TokenResponse tokenResponse = _entitlementHelper.performMetadataHttpRequest(url, _reference.getCurrent(), mimeType);

        // The body is read before the try so that the finally block closes it whether parsing
        // succeeds or throws.
        ResponseBody body = tokenResponse.response.body();
        EntityDescriptor desc = null;

        try {
            if (!tokenResponse.response.isSuccessful() || !_httpUtils.isContentTypeValid(tokenResponse.response, mimeType)) {
                // The exception carries both the request URL and the status code, for example 404,
                // even when the status was fine and only the content type failed.
                throw new DistributionException(ViewerExceptionCode.BAD_RESPONSE, "Invalid EDS response", null, tokenResponse.requestUrl, tokenResponse.response.code());
            }

            desc = _reference.getCurrent().jsonToDescriptor(body.byteStream());

            // A missing header yields null, leaving that token field null.
            desc.edgeAuthToken = tokenResponse.response.header("x-dps-edgeauth-token");
            // Raw value as received from the header, in string format
            String edgeAuthTokenExpirationRawValue = tokenResponse.response.header("x-dps-edgeauth-expires-at");
            if (edgeAuthTokenExpirationRawValue != null) {
                // The header is parsed as a plain long; a non-numeric value throws
                // NumberFormatException out of this method.
                desc.edgeAuthTokenExpiration = Long.valueOf(edgeAuthTokenExpirationRawValue);
            }
            desc.edgeAuthTokenScope = tokenResponse.response.header("x-dps-edgeauth-scope");
            // Combines the expiration with the request time and the response Date header in
            // milliseconds to fill in the descriptor's token timestamp and duration.
            _entityParser.convertEdgeAuthTokenExpirationToTimestampAndDuration(desc, requestTimestampMillis, _httpUtils.getMillisecondsFromDateHeader(tokenResponse.response));
        } finally {
            if (body != null) {
                body.close();
            }
        }

        return desc;
    }

    @Override
    public String getThreadDescription() {
        // Threads running this operation are labelled with the reference's string form.
        return _reference.toString();
    }
}
