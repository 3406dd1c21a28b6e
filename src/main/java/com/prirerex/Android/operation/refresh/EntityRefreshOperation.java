/*
 * Fetches an entity's current metadata from the delivery service, parses it into a descriptor and
 * folds it into the local model. doWork builds the URL and sends the request through the
 * entitlement helper. It rejects unsuccessful or wrongly typed responses with a logged
 * DistributionException and attaches edge auth token data from the response headers. It then calls
 * the processDependencies hook, which subclasses override. A descriptor of the same version
 * updates the entity in place; a different one becomes a separate persisted entity that the
 * unversioned reference is pointed at.
 */
package com.prirerex.Android.operation.refresh;

import com.prirerex.Android.MainApplication;
import com.prirerex.Android.ViewerExceptionCode;
import com.prirerex.Android.configuration.SettingsService;
import com.prirerex.Android.debug.log.DpsLog;
import com.prirerex.Android.debug.log.DpsLogCategory;
import com.prirerex.Android.entitlement.EntitlementHelper;
import com.prirerex.Android.logging.LoggingService;
import com.prirerex.Android.model.Collection;
import com.prirerex.Android.model.Entity;
import com.prirerex.Android.model.Publication;
import com.prirerex.Android.model.factory.EntityFactory;
import com.prirerex.Android.model.joins.UnversionedReference;
import com.prirerex.Android.model.vo.DynamicContentDescriptor;
import com.prirerex.Android.model.vo.EntityDescriptor;
import com.prirerex.Android.operation.Operation;
import com.prirerex.Android.operation.OperationProgress;
import com.prirerex.Android.operation.VersionedEntityMimeTypes;
import com.prirerex.Android.operation.exceptions.DistributionException;
import com.prirerex.Android.utils.EntityDeliveryServiceParser;
import com.prirerex.Android.utils.HttpUtils;
import com.prirerex.Android.utils.PerformanceLogger;

import javax.inject.Inject;

import okhttp3.Response;
import okhttp3.ResponseBody;

public class EntityRefreshOperation extends Operation<OperationProgress>
{
  private final Entity _entity;
  @Inject HttpUtils _httpUtils;
  @Inject SettingsService _settingsService;
  @Inject LoggingService _loggingService;
  @Inject EntityFactory _entityFactory;
  @Inject VersionedEntityMimeTypes _versionedMimeTypes;
  @Inject EntitlementHelper _entitlementHelper;
  @Inject EntityDeliveryServiceParser _entityParser;

  public EntityRefreshOperation(Entity entity)
  {
    super(true);
    _entity = entity;
  }

  @Override protected void doWork() throws Throwable
  {
    DpsLog.i(DpsLogCategory.PERFORMANCE, "Refresh Started: %s", DpsLog.getName(_entity));
    DpsLog.i(DpsLogCategory.CONTENT_UPDATE, "Refresh Started: %s", DpsLog.getName(_entity));

    // Performance timers are keyed by the same concatenated label here and after the response, so
    // both blocks must build identical strings for start and end to pair up.
    if(MainApplication.isPerformance())
    {
      if(_entity instanceof Publication)
      {
        PerformanceLogger.startTimeStamp("PUBLICATION", "Publication Request" + PerformanceLogger.ENTITY_ID + _entity.getEntityId() + _entity.getId());
      }
      else
        PerformanceLogger.startTimeStamp("ENTITY_REQUEST", "Entity Request" + PerformanceLogger.ENTITY_ID + _entity.getEntityId() + _entity.getId());
    }

    String href = _entity.getSelfHref();
    String latestHref = _entity.getLatestVersionHref();
    // Collections ask for the newest version when a latest href is known; every other entity
    // always refreshes from its own self href.
    if (_entity instanceof Collection && latestHref != null)
    {
      href = latestHref;
    }
    // Captured before the request is sent. It is later passed, with the response's Date header in
    // milliseconds, to the edge auth expiration conversion.
    long requestTimestampMillis = System.currentTimeMillis();
    final String url = _settingsService.createDeliveryUrl(href);
    String mimeType = _versionedMimeTypes.getMimeType(_entity);
    EntitlementHelper.TokenResponse tokenResponse = _entitlementHelper.performMetadataHttpRequest(url, _entity, mimeType);

    DpsLog.i(DpsLogCategory.PERFORMANCE, "Refresh Response: %s", DpsLog.getName(_entity));
    DpsLog.i(DpsLogCategory.CONTENT_UPDATE, "Refresh Response: %s", DpsLog.getName(_entity));
    if(MainApplication.isPerformance())
    {
      if(_entity instanceof Publication)
      {
        PerformanceLogger.endTimeStamp("PUBLICATION", "Publication Request" + PerformanceLogger.ENTITY_ID + _entity.getEntityId() + _entity.getId());
      }
      else
        PerformanceLogger.endTimeStamp("ENTITY_REQUEST", "Entity Request" + PerformanceLogger.ENTITY_ID + _entity.getEntityId() + _entity.getId());
    }

    // The body is taken outside the try so the finally closes it on every path, including the
    // validation and parsing failures below.
    ResponseBody body = tokenResponse.response.body();

    try
    {
      if (!tokenResponse.response.isSuccessful() || !_httpUtils.isContentTypeValid(tokenResponse.response, mimeType)) {
        throw createDistributionException(tokenResponse.requestUrl, tokenResponse.response);
      }

      // A null descriptor skips every model change, and the operation still ends normally.
      EntityDescriptor desc = _entity.jsonToDescriptor(body.byteStream());

      DpsLog.i(DpsLogCategory.PERFORMANCE, "Refresh Done Parsing: %s", DpsLog.getName(_entity));
      DpsLog.i(DpsLogCategory.CONTENT_UPDATE, "Refresh Parsed: %s", DpsLog.getName(_entity));
      if (desc != null)
      {
        desc.edgeAuthToken = tokenResponse.response.header("x-dps-edgeauth-token");
        String edgeAuthExpiresAt = tokenResponse.response.header("x-dps-edgeauth-expires-at");
        if (edgeAuthExpiresAt != null)
        {
          // A non-numeric expiration header makes Long.valueOf throw NumberFormatException, which
          // leaves doWork after the body is closed.
          desc.edgeAuthTokenExpiration = Long.valueOf(edgeAuthExpiresAt);
        }
        desc.edgeAuthTokenScope = tokenResponse.response.header("x-dps-edgeauth-scope");
        _entityParser.convertEdgeAuthTokenExpirationToTimestampAndDuration(desc, requestTimestampMillis, _httpUtils.getMillisecondsFromDateHeader(tokenResponse.response));

        // Runs before any persist, so a subclass that throws here leaves the stored entity
        // unchanged. SearchRefreshOperation does this for zero results.
        processDependencies(desc);
        // && binds tighter than ||. The entity is updated in place when the descriptor is the same
        // version, or when the entity is a search collection whatever the version.
        if (_entity.isSame(desc) || _entity instanceof Collection && ((Collection) _entity).isSearch())
        {
          _entity.updateWith(_key, this, desc, false);
          _entity.persist();
        }
        else
        {
          // A dynamic content descriptor of another version is not turned into a new entity; it is
          // reported as a bad response instead.
          if (desc instanceof DynamicContentDescriptor)
          {
            throw createDistributionException(tokenResponse.requestUrl, tokenResponse.response);
          }
          Entity entity = _entityFactory.getOrCreateEntity(desc);
          entity.persist();

          // The reference is looked up by entity id. One is created only for an unversioned new
          // entity, so a versioned entity with no existing reference is persisted without being
          // linked.
          UnversionedReference<Entity> reference = (UnversionedReference<Entity>) UnversionedReference.getDao().queryForId(_entity.getEntityId());
          if (reference == null && !entity.isVersioned()) {
            reference = _entityFactory.getOrCreateUnversionedReference(_entity.getEntityId(), _entity);
          }
          if (reference != null) {
            reference.setLatest(entity);
          }
        }
      }
    }
    finally
    {
      if (body != null) {
        body.close();
      }
    }

    DpsLog.i(DpsLogCategory.PERFORMANCE, "Refresh Done: %s", DpsLog.getName(_entity));
    DpsLog.i(DpsLogCategory.CONTENT_UPDATE, "Refresh Done: %s", DpsLog.getName(_entity));
  }

  /**
   * Sends an UpdateError client event with the HTTP status and the response text, then returns the
   * exception for the caller to throw. Both failure throws in doWork go through here.
   */
  private DistributionException createDistributionException(String requestUrl, Response response)
  {
    String errorMessage = "Invalid EDS response: " + response.toString();
    LoggingService.ClientEventPayload clientEventPayload = new LoggingService.ClientEventPayload();
    clientEventPayload.httpStatusCode = Integer.toString(response.code());
    clientEventPayload.message = errorMessage;
    _loggingService.createLogBuilder()
                   .setEntityId(_entity.getId())
                   .setClientEvent(LoggingService.ClientEvent.UpdateError)
                   .setClientEventErrorType(LoggingService.ClientEventErrorType.unexpectedResponse)
                   .setPayload(clientEventPayload)
                   .send();
    return new DistributionException(ViewerExceptionCode.BAD_RESPONSE, errorMessage, null, requestUrl, response.code());
  }

  /**
   * Empty hook called with each parsed descriptor before it is applied. Overrides may update
   * related records or throw to abort.
   */
  protected void processDependencies(EntityDescriptor newDesc) throws Throwable
  {
  }

  @Override public String getThreadDescription()
  {
    return _entity.toString();
  }
}
