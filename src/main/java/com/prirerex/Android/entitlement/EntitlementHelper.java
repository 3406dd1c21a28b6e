/*
 * Adds authorization to requests sent to the delivery service and keeps a cached edge auth token
 * on each entity up to date. Content and thumbnail requests carry the entity's token as headers.
 * Metadata requests carry either a token or a signature, signing key id and Base64 access ticket,
 * taken from an entitlement or, failing that, from the project access ticket. When a cached token
 * is missing, expired, out of scope or invalidated, a HEAD metadata request for the entity gets a
 * new one from the response headers. A 401 or 403 answered to a valid token invalidates it and
 * retries the request once, and a per-entity lock serializes token refreshes.
 */
package com.prirerex.Android.entitlement;

import static com.prirerex.Android.ViewerExceptionCode.BAD_RESPONSE;
import static com.prirerex.Android.ViewerExceptionCode.ENTITLEMENT_ERROR;
import static com.prirerex.Android.ViewerExceptionCode.NOT_FOUND;
import static com.prirerex.Android.debug.log.DpsLogCategory.ENTITLEMENT;
import static com.prirerex.Android.model.enums.AccessState.METERED;
import static com.prirerex.Android.model.enums.AccessState.PROTECTED;

import android.util.Base64;

import com.prirerex.Android.MainApplication;
import com.prirerex.Android.configuration.SettingsService;
import com.prirerex.Android.debug.log.DpsLog;
import com.prirerex.Android.debug.log.DpsLogCategory;
import com.prirerex.Android.model.Article;
import com.prirerex.Android.model.Banner;
import com.prirerex.Android.model.Collection;
import com.prirerex.Android.model.DynamicBanner;
import com.prirerex.Android.model.Entity;
import com.prirerex.Android.model.Publication;
import com.prirerex.Android.model.SharedResource;
import com.prirerex.Android.operation.VersionedEntityMimeTypes;
import com.prirerex.Android.operation.exceptions.DistributionException;
import com.prirerex.Android.utils.EntityDeliveryServiceParser;
import com.prirerex.Android.utils.HttpUtils;
import com.prirerex.Android.utils.NetworkUtils;
import com.prirerex.Android.utils.PreferencesService;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import javax.inject.Inject;
import javax.inject.Singleton;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Being a singleton means _entityLocks is shared by every caller, which is what lets the
 * per-entity locks serialize concurrent refreshes.
 */
@Singleton
public class EntitlementHelper {

  /**
   * Simple response class that holds the request url, the {@link okhttp3.Response} and the edge auth token used.
   */
  public static class TokenResponse {

    /**
     * Callers own response and must close its body, as refreshEdgeAuthToken does in its finally
     * block. token is the one used for the request that produced response and may be null; after a
     * retry it is the second attempt's token.
     */
    public final Response response;
    public final EdgeAuthToken token;
    public final String requestUrl;

    public TokenResponse(String requestUrl, Response response, EdgeAuthToken token) {
      this.requestUrl = requestUrl;
      this.response = response;
      this.token = token;
    }
  }
  /**
   * These fields are set by the inject adapter after construction, so none of them may be used
   * inside the constructor.
   */
  @Inject
  EntityDeliveryServiceParser _entityParser;
  @Inject
  SettingsService _settingsService;
  @Inject
  HttpUtils _httpUtils;
  @Inject
  NetworkUtils _networkUtils;
  @Inject
  EntitlementService _entitlementService;
  @Inject
  PreferencesService _preferencesService;
  @Inject
  VersionedEntityMimeTypes _versionedMimeTypes;

  /**
   * Collection of locks per entity.
   */
  private final Map<Entity, Object> _entityLocks = new WeakHashMap<>();

  @Inject
  public EntitlementHelper() {
  }

  /**
   * Thumbnail tokens skip the contents-scope check, so any valid cached token is accepted. For
   * banners and shared resources that is the current publication's token.
   */
  public EdgeAuthToken fetchThumbnailEdgeAuthToken(Entity entity) {
    return fetchEdgeAuthToken(entity, null, true, false);
  }

  /**
   * For an Article this requires a token with the contents scope. On refresh, parentCollection is
   * passed along so a protected article can be signed with the combined entitlement.
   */
  public EdgeAuthToken fetchContentEdgeAuthToken(Entity entity, Collection parentCollection) {
    return fetchEdgeAuthToken(entity, parentCollection, false, false);
  }

  /**
   * Works like the thumbnail fetch, but no refresh is attempted while the device is offline, so
   * null comes back instead of a network attempt.
   */
  public EdgeAuthToken fetchGlideThumbnailEdgeAuthToken(Entity entity) {
    return fetchEdgeAuthToken(entity, null, true, true);
  }

  /**
   * Adds the three signing headers for a request guarded by productIds. It uses a valid existing
   * entitlement, then one obtained after a single refresh, and otherwise the project access
   * ticket, which ensureProjectAccessTicket fetches if absent. Throws DistributionException when
   * the project requires authentication.
   */
  public void addGetEntityHeaders(Request.Builder requestBuilder, List<String> productIds) throws IOException, DistributionException {
    if (_entitlementService.isAuthenticationRequired()) { // authentication required projects are not supported here
      throw new DistributionException(ENTITLEMENT_ERROR, "Authentication required project but code path unimplemented", null, null, -1);
    }

    String signature = null;
    String signingKeyId = null;
    String accessTicket = null;

    // Try to get the existing entitlement
    Entitlement entitlement = _entitlementService.getExistingEntitlement(productIds);

    // If there is none, refresh the entitlements and try again
    if (entitlement == null || !entitlement.isEntitlement()) {
      // The refresh happens only once. A second miss falls through to the project ticket rather
      // than failing.
      _entitlementService.refreshEntitlements(productIds);
      entitlement = _entitlementService.getExistingEntitlement(productIds);
    }

    // If we have an entitlement set the signature/ticket headers from it, otherwise use the project access ticket
    if (entitlement != null && entitlement.isEntitlement()) {
      signature = entitlement.getSignature();
      signingKeyId = entitlement.getSigningKeyId();
      accessTicket = entitlement.getAccessTicket();
    } else {
      ensureProjectAccessTicket();
      ProjectAccessTicket projectAccessTicket = _entitlementService.getProjectAccessTicket();
      signature = projectAccessTicket.signature;
      signingKeyId = projectAccessTicket.signingKeyId;
      accessTicket = projectAccessTicket.ticket;
    }

    requestBuilder.addHeader(EntitlementService.SIGNATURE_HEADER, signature);
    requestBuilder.addHeader(EntitlementService.SIGNING_KEY_ID_HEADER, signingKeyId);
    // The ticket is sent as Base64 of its UTF-8 bytes with NO_WRAP, so the header value stays on
    // one line. The signature and key id are sent unchanged.
    requestBuilder.addHeader(EntitlementService.TICKET_HEADER, Base64.encodeToString(accessTicket.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
  }

  /**
   * Asks the delivery service which product ids guard articleName, authorizing the request as the
   * current publication. Returns an empty list when no href can be built, throws NOT_FOUND on a
   * 404 and BAD_RESPONSE on any other failure.
   */
  public List<String> getArticleProductIds(String articleName) throws IOException, DistributionException {
    DpsLog.d(DpsLogCategory.DELIVERY, "Fetching article product ids for %s", articleName);
    String getArticleProductIdsHref = _httpUtils.createGetArticleProductIdsHref(articleName);
    if (getArticleProductIdsHref == null) {
      return new ArrayList<>(); // no href to request the product ids for articleName
    }
    String url = _settingsService.createDeliveryUrl(getArticleProductIdsHref);
    Request.Builder requestBuilder = _httpUtils.createRequestBuilder();
    requestBuilder.url(url);
    _httpUtils.addMimeType(requestBuilder, VersionedEntityMimeTypes.PRODUCT_IDS);

    Publication currentPublication = MainApplication.getPublication().getCurrent();
    // The Publication branch of fetchMetadataEdgeAuthToken adds either the publication's cached
    // edge token or the project ticket headers.
    EdgeAuthToken edgeAuthToken = fetchMetadataEdgeAuthToken(requestBuilder, currentPublication, null, false);

    Request request = requestBuilder.build();
    Response response = _httpUtils.getHttpClient().newCall(request).execute();
    ResponseBody responseBody = response.body();

    // The retry rebuilds the whole request because the old builder already carries the rejected
    // token header. shouldRetryWithNewAuthToken has already closed the first body. A second auth
    // failure is only logged, and is then reported below as an ordinary failed response.
    if (shouldRetryWithNewAuthToken(url, response, edgeAuthToken, currentPublication)) {
      requestBuilder = _httpUtils.createRequestBuilder();
      requestBuilder.url(url);
      _httpUtils.addMimeType(requestBuilder, VersionedEntityMimeTypes.PRODUCT_IDS);
      edgeAuthToken = fetchMetadataEdgeAuthToken(requestBuilder, currentPublication, null, false);
      request = requestBuilder.build();
      response = _httpUtils.getHttpClient().newCall(request).execute();
      responseBody = response.body();
      if (isResponseEdgeAuthTokenFailure(response, edgeAuthToken)) {
        DpsLog.w(ENTITLEMENT, "Failed getArticleProductIds twice due to authentication. Response code %d. url=\"%s\", publication=\"%s\", scope=%s", response.code(), url, currentPublication.getId(), edgeAuthToken.scope);
      }
    }

    // The finally block closes the body on every path, both after parseProductIds reads the stream
    // and after an error body is copied into the exception.
    try {
      if (!response.isSuccessful()) {
        if (response.code() == 404) {
          throw new DistributionException(NOT_FOUND, "Article product ids request failed",
              new IOException(responseBody.string()), request == null ? null : request.url().toString(), response.code());
        } else {
          throw new DistributionException(BAD_RESPONSE, "Article product ids request failed",
              new IOException(responseBody.string()), request == null ? null : request.url().toString(), response.code());
        }
      }
      return _entityParser.parseProductIds(responseBody.byteStream());
    } finally {
      if (responseBody != null) {
        responseBody.close();
      }
    }
  }

  /**
   * Performs a basic http request for a specific entity against the delivery service.
   *
   * @param urlString    the url.
   * @param entity       the entity for the request.
   * @param parentCollection the entity's collection.
   * @return response
   */
  public TokenResponse performBasicHttpRequest(String urlString, Entity entity, Collection parentCollection) throws IOException, DistributionException {
    // A content request with one retry on auth failure, no extra headers and the standard content
    // token.
    return performHttpRequest(urlString, entity, parentCollection, true, false, false, null, false, null, false);
  }

  /**
   * Performs a basic http request for a specific entity against the delivery service.
   *
   * @param urlString    the url.
   * @param entity       the entity for the request.
   * @return response
   */
  public TokenResponse performBasicHttpRequest(String urlString, Entity entity, Collection parentCollection, Map<String, String> headers) throws IOException, DistributionException {
    return performHttpRequest(urlString, entity, parentCollection, true, false, false, null, false, headers, false);
  }

  /**
   * Performs a glide specific http request for a specific entity against the delivery service.
   *
   * @param urlSting     the url.
   * @param entity       the entity for the request.
   * @return response
   */
  public TokenResponse performGlideHttpRequest(String urlSting, Entity entity, Map<String, String> headers) throws IOException, DistributionException {
    // Uses the thumbnail token path, which skips the contents-scope check and does not refresh
    // while offline.
    return performHttpRequest(urlSting, entity, null, true, false, false, null, false, headers, true);
  }

  public TokenResponse performMetadataHttpRequest(String urlString, Entity entity, String mimeType) throws IOException, DistributionException {
    // Signed through fetchMetadataEdgeAuthToken without requiring the contents scope, with
    // mimeType added as the requested type.
    return performHttpRequest(urlString, entity, null, true, true, false, mimeType, false, null, false);
  }

  /**
   * Performs a http request for a specific entity against the delivery service.
   *
   * @param urlSting                    the url.
   * @param entity                      the entity for the request.
   * @param shouldRetryOnFailure        flag for retry on failure in case we didn't have the proper auth-tokens.
   * @param isMetadataRequest           flag for metadata requests.
   * @param requireContentsScope        flag for requesting with a "contents" scope in the Authorization token (if possible).
   * @param mimeType                    the mime type for the request.
   * @param isHeadRequest               flag for using <code>HEAD</code> request method.
   * @param additionalRequestProperties any request properties that must be set.
   * @param isGlideRequest              flag for is glide request.
   * @return response
   */
  public TokenResponse performHttpRequest(String urlSting, Entity entity, Collection parentCollection, boolean shouldRetryOnFailure, boolean isMetadataRequest,
                                          boolean requireContentsScope, String mimeType, boolean isHeadRequest, Map<String, String> additionalRequestProperties,
                                          boolean isGlideRequest) throws IOException, DistributionException {
    // Auth headers are chosen before the URL is set. Metadata requests get either
    // x-dps-edgeauth-token or the signing headers; content requests get the token's own headers,
    // or none when no token can be had.
    Request.Builder requestBuilder = _httpUtils.createRequestBuilder();

    if (isHeadRequest) {
      requestBuilder.head();
    }

    EdgeAuthToken edgeAuthToken;
    if (isMetadataRequest) {
      edgeAuthToken = fetchMetadataEdgeAuthToken(requestBuilder, entity, parentCollection, requireContentsScope);
      _httpUtils.addMimeType(requestBuilder, mimeType);
    } else {
      if (isGlideRequest) {
        edgeAuthToken = fetchGlideThumbnailEdgeAuthToken(entity);
      } else {
        edgeAuthToken = fetchContentEdgeAuthToken(entity, parentCollection);
      }
      if (edgeAuthToken != null) {
        _httpUtils.setHeaders(requestBuilder, edgeAuthToken.getHeaders());
      }
    }

    // Extra headers are added rather than set, so a key that is already present ends up with a
    // second value.
    if (additionalRequestProperties != null) {
      for (Map.Entry<String, String> entry : additionalRequestProperties.entrySet()) {
        String key = entry.getKey();
        String value = entry.getValue();
        requestBuilder.addHeader(key, value);
      }
    }

    Request request = requestBuilder.url(urlSting).build();
    Response response = _httpUtils.getHttpClient().newCall(request).execute();
    // The recursive call passes shouldRetryOnFailure as false, which caps the work at two
    // requests. The rejected token was invalidated in shouldRetryWithNewAuthToken, so the second
    // attempt either refreshes the token or falls back to signing headers.
    if (shouldRetryOnFailure && shouldRetryWithNewAuthToken(urlSting, response, edgeAuthToken, entity)) {
      TokenResponse tokenResponse = performHttpRequest(urlSting, entity, parentCollection, false, isMetadataRequest, requireContentsScope, mimeType, isHeadRequest, additionalRequestProperties, isGlideRequest);
      if (isResponseEdgeAuthTokenFailure(tokenResponse.response, tokenResponse.token)) {
        DpsLog.w(ENTITLEMENT, "Failed twice due to authentication. Response code %d. url=\"%s\", entity=\"%s\", scope=%s",
            tokenResponse.response.code(), urlSting, entity.getId(), tokenResponse.token.scope);
      }
      return tokenResponse;
    } else {
      // The URL recorded is the one OkHttp parsed, which may differ in form from urlSting.
      return new TokenResponse(request.url().toString(), response, edgeAuthToken);
    }
  }

  /**
   * Acts only when a still-valid token was rejected for authorization. It invalidates the token,
   * closes the failed body and returns true, after which the caller must not read that response.
   */
  private boolean shouldRetryWithNewAuthToken(String urlSting, Response response, EdgeAuthToken edgeAuthToken, Entity entity) {
    if (isResponseEdgeAuthTokenFailure(response, edgeAuthToken)) {
      edgeAuthToken.invalidate();

      // retry one more time
      DpsLog.w(ENTITLEMENT, "Response code was %d. Invalidated the authentication token and retrying. url=\"%s\" entity=\"%s\", scope=%s", response.code(), urlSting, entity.getId(), edgeAuthToken.scope);
      ResponseBody body = response.body();
      if (body != null) {
        body.close();
      }
      return true;
    }

    return false;
  }

  /**
   * Example: a 403 sent with a valid token counts as a failure. A 403 sent with signing headers
   * only (a null token), or a 500 sent with a token, does not, so neither triggers a retry.
   */
  private boolean isResponseEdgeAuthTokenFailure(Response response, EdgeAuthToken edgeAuthToken) {
    // fail if we've had an authorization error and we have a valid edge auth token
    return (!response.isSuccessful() && edgeAuthToken != null && edgeAuthToken.isValid()) && (response.code() == 401 || response.code() == 403);
  }

  /**
   * Picks how to sign a metadata request and returns the edge token it sent, or null when signing
   * headers were sent instead. Publications and articles may use a cached token, an entitled
   * collection uses its own entitlement, and anything still unsigned falls back to the project
   * access ticket.
   */
  private EdgeAuthToken fetchMetadataEdgeAuthToken(Request.Builder requestBuilder, Entity entity, Collection parentCollection, boolean requireContentsScope)
      throws IOException, DistributionException {
    String signature = null;
    String signingKeyId = null;
    String accessTicket = null;

    EdgeAuthToken edgeAuthToken = null;

    if (_entitlementService.isAuthenticationRequired()) {
      throw new DistributionException(ENTITLEMENT_ERROR, "Authentication required project but code path unimplemented", null, null, -1);
    }

    if (entity instanceof Publication) {
      edgeAuthToken = getValidEdgeAuthToken(entity);
    } else if (entity instanceof Collection) {
      Collection collection = (Collection) entity;
      // The collection branch never consults an edge token, so for a collection this method always
      // returns null.
      if (collection.isEntitled()) {
        signature = collection.getEntitlement().getSignature();
        signingKeyId = collection.getEntitlement().getSigningKeyId();
        accessTicket = collection.getEntitlement().getAccessTicket();
      }
    } else if (entity instanceof Article) {
      Article article = (Article) entity;
      edgeAuthToken = getValidEdgeAuthToken(article, requireContentsScope);
      // Runs only when no contents-scoped token exists and a parent is known. A protected article,
      // or a metered one while metering is off, looks up one entitlement over the parent's and the
      // article's product ids combined. A miss is logged and the project ticket is used.
      if (edgeAuthToken == null && requireContentsScope && parentCollection != null) {
        if (article.getAccessState() == PROTECTED || (!_entitlementService.isMeteringEnabled() && article.getAccessState() == METERED)) { // article is protected, get entitlement headers
          Entitlement entitlement = _entitlementService.getExistingEntitlement(Lists.newArrayList(Iterables.concat(parentCollection.getProductIds(), article.getProductIds())));
          if (entitlement != null && entitlement.isEntitlement()) {
            signature = entitlement.getSignature();
            signingKeyId = entitlement.getSigningKeyId();
            accessTicket = entitlement.getAccessTicket();
          } else {
            DpsLog.e(DpsLogCategory.ENTITLEMENT, "Couldn't get required headers for article: %s", entity.getName());
          }
        }
      }
    }

    // This runs whenever no entitlement supplied a signature, including when an edge token was
    // found, so ensureProjectAccessTicket must succeed on that path as well.
    if (signature == null) {
      ensureProjectAccessTicket();
      ProjectAccessTicket projectAccessTicket = _entitlementService.getProjectAccessTicket();
      signature = projectAccessTicket.signature;
      signingKeyId = projectAccessTicket.signingKeyId;
      accessTicket = projectAccessTicket.ticket;
    }

    // An edge token replaces all three signing headers.
    if (edgeAuthToken != null) {
      requestBuilder.addHeader("x-dps-edgeauth-token", edgeAuthToken.token);
    } else {
      requestBuilder.addHeader(EntitlementService.SIGNATURE_HEADER, signature);
      requestBuilder.addHeader(EntitlementService.SIGNING_KEY_ID_HEADER, signingKeyId);
      requestBuilder.addHeader(EntitlementService.TICKET_HEADER, Base64.encodeToString(accessTicket.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
    }

    return edgeAuthToken;
  }

  /**
   * Refreshes project info at most once and throws if the ticket is still absent, so callers can
   * read the fields of getProjectAccessTicket() afterwards.
   */
  private void ensureProjectAccessTicket() throws IOException, DistributionException {
    if (_entitlementService.getProjectAccessTicket() == null) {
      _entitlementService.refreshProjectInfo();
      if (_entitlementService.getProjectAccessTicket() == null) {
        throw new DistributionException(ENTITLEMENT_ERROR, "Couldn't fetch project access ticket", null, null, -1);
      }
    }
  }

  /**
   * Returns the cached token if it is valid; otherwise it refreshes under the entity's lock and
   * reads the token again. Any refresh error is logged and yields null, so callers go on without a
   * token. Banners, dynamic banners and shared resources borrow the current publication's token by
   * recursing with the publication as entity.
   */
  private EdgeAuthToken fetchEdgeAuthToken(Entity entity, Collection parentCollection, boolean isThumbnailRequest, boolean isGlideRequest) {
    EdgeAuthToken edgeAuthToken = null;
    boolean requireContentsScope = true;
    if (entity != null) {
      Object entityLock = getEntityLock(entity);
      // Holding the entity's lock makes concurrent callers for the same entity wait for one
      // refresh and then find its token cached, instead of each sending a HEAD request.
      synchronized (entityLock) {
        if (entity instanceof Article && !isThumbnailRequest) {
          edgeAuthToken = getValidEdgeAuthToken(entity, true);
        } else {
          edgeAuthToken = getValidEdgeAuthToken(entity);
        }
        if (edgeAuthToken == null) {
          if (entity instanceof Banner || entity instanceof DynamicBanner || entity instanceof SharedResource) {
            // The recursion takes the publication's lock while this entity's lock is still held.
            edgeAuthToken = fetchEdgeAuthToken(entity.getPublication().getCurrent(), null, isThumbnailRequest, isGlideRequest);
          } else if (!isGlideRequest || _networkUtils.isOnline()) { // avoid fetching edgeAuthToken for glide requests while offline.
            try {
              requireContentsScope = !isThumbnailRequest && entity instanceof Article;
              refreshEdgeAuthToken(entity, parentCollection, requireContentsScope);
              // This reread has no scope check, so after a contents refresh of an article a token
              // of any scope is returned.
              edgeAuthToken = getValidEdgeAuthToken(entity);
            } catch (Exception e) {
              DpsLog.e(DpsLogCategory.DELIVERY, e, "Failed to refresh edgeAuthToken");
            }
          }
        }
      }
    }
    return edgeAuthToken;
  }

  private EdgeAuthToken getValidEdgeAuthToken(Entity entity) {
    return getValidEdgeAuthToken(entity, false);
  }

  /**
   * Checks, in order, that the token is present, not expired, not issued in the future, of the
   * required scope and not invalidated; times are in seconds. Example: with timestamp 1000 and
   * duration 600, the token is valid from 1000 through 1599 and expired from 1600.
   */
  private EdgeAuthToken getValidEdgeAuthToken(Entity entity, boolean requireContentsScope) {
    EdgeAuthToken edgeAuthToken = entity.getEdgeAuthToken();
    if (edgeAuthToken == null) {
      return null;
    }
    long currentDate = System.currentTimeMillis() / 1000;
    if (currentDate >= edgeAuthToken.timestamp + edgeAuthToken.duration) {
      DpsLog.v(ENTITLEMENT, "Edge auth token expired (%d >= %d + %d) for entity: \"%s\"",
          currentDate, edgeAuthToken.timestamp, edgeAuthToken.duration, entity.getName());
      return null;
    }
    // A device clock set below the issue time rejects the token, which forces a refresh.
    if (edgeAuthToken.timestamp > currentDate) {
      DpsLog.w(ENTITLEMENT, "Edge auth token is not valid because the current system time (%d) is less than the system time when the token was generated (%d). \"%s\"",
          currentDate, edgeAuthToken.timestamp, entity.getName());
      return null;
    }
    if (requireContentsScope && !"contents".equals(edgeAuthToken.scope)) {
      DpsLog.v(ENTITLEMENT, "Edge auth token's scope (%s) is not CONTENT. \"%s\"", edgeAuthToken.scope, entity.getName());
      return null;
    }
    if (!edgeAuthToken.isValid()) {
      DpsLog.v(ENTITLEMENT, "Edge auth token is not valid. We invalidated it somewhere. \"%s\"", entity.getName());
      return null;
    }
    return edgeAuthToken;
  }

  /**
   * Fetches and sets new EdgeAuthToken.
   */
  private void refreshEdgeAuthToken(Entity entity, Collection parentCollection, boolean requireContentsScope) throws IOException, DistributionException {
    // Sends a HEAD metadata request for the entity's self href; the server returns the new token
    // in response headers. A failed response is logged, not thrown.
    String url = _settingsService.createDeliveryUrl(entity.getSelfHref());
    String mimeType = _versionedMimeTypes.getMimeType(entity);
    // shouldRetryOnFailure is false, so an auth rejection here comes back once and is logged below
    // instead of being retried.
    TokenResponse tokenResponse = performHttpRequest(url, entity, parentCollection, false, true, requireContentsScope, mimeType, true, null, false);
    ResponseBody body = tokenResponse.response.body();
    try {
      if (tokenResponse.response.isSuccessful() && _httpUtils.isContentTypeValid(tokenResponse.response, mimeType)) {
        String newToken = tokenResponse.response.header("x-dps-edgeauth-token");
        String expiration = tokenResponse.response.header("x-dps-edgeauth-expires-at");
        String scope = tokenResponse.response.header("x-dps-edgeauth-scope");
        if (newToken != null && expiration != null) {
          // A non-numeric expiry throws NumberFormatException, which the catch in
          // fetchEdgeAuthToken logs.
          long expiresAt = Long.parseLong(expiration);
          long expiresAtFromResponseDate = _httpUtils.getMillisecondsFromDateHeader(tokenResponse.response);
          if (expiresAtFromResponseDate > 0) {
            // The duration is the server's expiry minus the server's Date header, both in seconds,
            // and it is counted from the local clock, so device clock skew does not shift the
            // expiry. Example: expires-at 5000 with a Date of 4400000 ms gives 600 seconds from
            // now.
            EdgeAuthToken edgeAuthToken = new EdgeAuthToken(newToken, System.currentTimeMillis() / 1000, expiresAt - (expiresAtFromResponseDate / 1000), scope);
            entity.setEdgeAuthToken(edgeAuthToken);
            entity.backgroundPersist();
            DpsLog.v(ENTITLEMENT, "Set new edgeAuthToken to entity: %s", entity.getName());
          } else {
            DpsLog.w(ENTITLEMENT, "Failed to process valid Date (%d) from response. \"%s\"", expiresAtFromResponseDate, entity.getName());
          }
        } else {
          DpsLog.w(ENTITLEMENT, "Failed to set edgeAuthToken. Token and expiration must not be null. \"%s\"", entity.getName());
        }
      } else {
        DpsLog.w(ENTITLEMENT, "Failed to set new edgeAuthToken to entity: %s. Response code: %d", entity.getName(), tokenResponse.response.code());
      }
    } finally {
      if (body != null) {
        body.close();
      }
    }
  }

  /**
   * Getting or creating new object lock for an entity.
   *
   * @param entity the entity to load the lock for.
   * @return Object.
   */
  private Object getEntityLock(Entity entity) {
    // The check and insert run under the map's monitor, so two threads can't create different
    // locks for one entity. Weak keys let a lock go once its entity is unreferenced, and lookup
    // uses Entity's equals and hashCode.
    synchronized (_entityLocks) {
      Object lock;
      if (_entityLocks.containsKey(entity)) {
        lock = _entityLocks.get(entity);
      } else {
        lock = new Object();
        _entityLocks.put(entity, lock);
      }
      return lock;
    }
  }
}
