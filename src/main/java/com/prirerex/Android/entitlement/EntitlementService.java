/*
 * Talks to the entitlement service over HTTP and keeps what it learns in memory: the project's
 * access ticket and sign-in settings, the auth token (kept in preferences), per-product
 * entitlements and "not entitled" answers, per-element offers and the article preview policy.
 * Every request goes through send, which adds the app id, version and device id as query
 * parameters plus the token header, reads the whole body as JSON, and signs the user out when the
 * current token is refused. Stored entitlements come from the database once, on first use, through
 * ensureEntitlementsLoaded; applyEntitlements persists new answers and logout unpersists them.
 * Listeners learn of changes through three signals: sign-in state, changed product ids and
 * depleted previews.
 */
package com.prirerex.Android.entitlement;

import com.prirerex.Android.ViewerExceptionCode;
import com.prirerex.Android.analytics.AnalyticsTracker;
import com.prirerex.Android.auth.AuthenticationProvider;
import com.prirerex.Android.configuration.SettingsService;
import com.prirerex.Android.debug.log.DpsLog;
import com.prirerex.Android.debug.log.DpsLogCategory;
import com.prirerex.Android.model.ContentElement;
import com.prirerex.Android.purchasing.Receipt;
import com.prirerex.Android.signal.PropertyChange;
import com.prirerex.Android.signal.Signal;
import com.prirerex.Android.signal.SignalFactory;
import com.prirerex.Android.utils.DeviceUtils;
import com.prirerex.Android.utils.HttpUtils;
import com.prirerex.Android.utils.NameValuePair;
import com.prirerex.Android.utils.PreferencesService;
import com.google.common.base.Objects;
import com.google.common.base.Strings;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.inject.Inject;
import javax.inject.Singleton;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Client of the entitlement service (the "entitlement" endpoint of the configuration service) and
 * the app's authentication provider. It keeps the project access ticket, the user's auth token,
 * the known entitlements and non-entitlements, offers and the article preview (metering) policy.
 * The wire format is described in the README. Anything unknown, or not reachable, counts as not
 * entitled.
 */
@Singleton
public class EntitlementService implements AuthenticationProvider
{
   /** Delivery request header holding the Base64 access ticket. */
   public static final String TICKET_HEADER = "x-dps-ticket";

   /** Delivery request header holding the ticket's signature. */
   public static final String SIGNATURE_HEADER = "x-dps-signature";

   /** Delivery request header holding the id of the key that signed the ticket. */
   public static final String SIGNING_KEY_ID_HEADER = "x-dps-signing-key-id";

   /** Entitlement service request header holding the user's auth token. */
   static final String AUTH_TOKEN_HEADER = "x-dps-auth-token";

   /**
    * The token is held only in preferences under this key, never in a field; a null value there
    * means signed out.
    */
   private static final String AUTH_TOKEN_PREFERENCE = "EntitlementAuthToken";

   /**
    * Content type of the JSON bodies sent with POST requests.
    */
   private static final MediaType CONTENT_TYPE_JSON = MediaType.parse("application/json; charset=utf-8");

   /**
    * Injected fields are set after the constructor returns, so the constructor must not use them.
    */
   @Inject
   HttpUtils _httpUtils;

   @Inject
   SettingsService _settingsService;

   @Inject
   DeviceUtils _deviceUtils;

   @Inject
   AnalyticsTracker _analyticsTracker;

   @Inject
   PreferencesService _preferencesService;

   @Inject
   DirectEntitlementService _directEntitlementService;

   /**
    * All three signals are created once in the constructor and handed out by the getters below.
    */
   private final SignalFactory.SignalImpl<PropertyChange<AuthenticationProvider>> _changedSignal;
   private final SignalFactory.SignalImpl<List<String>> _entitlementsChangedSignal;
   private final SignalFactory.SignalImpl<Boolean> _previewsDepletedSignal;

   /** Product id → entitlement, or a non-entitlement (no access ticket) when the answer was no. */
   private final Map<String, Entitlement> _entitlements = new ConcurrentHashMap<>();
   /**
    * Set to true before the database read finishes, so a failed read is only logged and never
    * retried.
    */
   private volatile boolean _entitlementsLoaded = false;

   /** Content element id → its offers. */
   private final Map<String, List<Offer>> _offers = new ConcurrentHashMap<>();

   /**
    * Null until setProjectId is called; getProjectId then falls back to the project id from the
    * settings.
    */
   private volatile String _projectId = null;
   private volatile ProjectAccessTicket _projectAccessTicket = null;
   private volatile boolean _authenticationEnabled = false;
   private volatile boolean _authenticationRequired = false;
   private volatile boolean _authenticationUsingWebView = false;
   private volatile String _webAuthenticationBaseURL = null;
   private volatile String _forgotPasswordUrl = null;
   private volatile String _createAccountUrl = null;
   /**
    * Null when the project has no preview policy (404) or right after a project switch; every
    * metering check then answers false.
    */
   private volatile ArticlePreviewResponse _previewPolicy = null;
   /**
    * The nextPeriodStart for which the toast was last shown; -1 means it has not been shown yet.
    */
   private volatile long _meteringToastPeriod = -1;

   @Inject
   public EntitlementService(SignalFactory signalFactory)
   {
      _changedSignal = signalFactory.createSignal();
      _entitlementsChangedSignal = signalFactory.createSignal();
      _previewsDepletedSignal = signalFactory.createSignal();
   }

   // region Signals

   @Override
   public Signal<PropertyChange<AuthenticationProvider>> getChangedSignal()
   {
      return _changedSignal;
   }

   /** Dispatches the product ids whose entitlement changed. */
   public Signal<List<String>> getEntitlementsChangedSignal()
   {
      return _entitlementsChangedSignal;
   }

   /** Dispatches true once no article previews are left for the period. */
   public Signal<Boolean> getPreviewsDepletedSignal()
   {
      return _previewsDepletedSignal;
   }

   // endregion

   // region Project

   /**
    * Switches to another project (preflight). Everything known about the previous one is dropped.
    */
   public void setProjectId(String projectId)
   {
      // Objects.equal copes with null on either side; calling again with the same id keeps every
      // cached value.
      if (!Objects.equal(projectId, _projectId))
      {
         _projectId = projectId;
         _projectAccessTicket = null;
         _previewPolicy = null;
         // Real entitlements are kept across the switch; only "not entitled" answers and offers
         // are dropped.
         clearNonEntitlements();
      }
   }

   private String getProjectId()
   {
      return _projectId != null ? _projectId : _settingsService.getProjectId();
   }

   public ProjectAccessTicket getProjectAccessTicket()
   {
      return _projectAccessTicket;
   }

   /**
    * Fetches the project's access ticket and authentication settings, the token of a web sign-in
    * when the service holds one for this device, and the article preview policy.
    */
   public void refreshProjectInfo() throws IOException
   {
      Answer answer = send("GET", projectPath(""), null, null, getAssociatedToken());
      // An unknown project clears only the ticket; the sign-in settings and the preview policy
      // keep their old values.
      if (answer.code == 404)
      {
         DpsLog.e(DpsLogCategory.ENTITLEMENT, "Unknown project %s", getProjectId());
         _projectAccessTicket = null;
         return;
      }
      // Any other failed answer throws an IOException here, before any field has changed.
      JSONObject json = answer.requireJson();

      JSONObject ticket = json.optJSONObject("accessTicket");
      // An accessTicket object without a "ticket" string counts as no ticket at all.
      _projectAccessTicket = (ticket != null && getString(ticket, "ticket") != null)
            ? new ProjectAccessTicket(getString(ticket, "ticket"), getString(ticket, "signature"), getString(ticket, "signingKeyId"))
            : null;

      JSONObject auth = json.optJSONObject("authentication");
      boolean wasEnabled = _authenticationEnabled;
      // With no authentication object every flag turns false and all three URLs become null.
      _authenticationEnabled = auth != null && auth.optBoolean("enabled");
      _authenticationRequired = auth != null && auth.optBoolean("required");
      _authenticationUsingWebView = auth != null && auth.optBoolean("webView");
      _webAuthenticationBaseURL = auth != null ? getString(auth, "webAuthUrl") : null;
      _forgotPasswordUrl = auth != null ? getString(auth, "forgotPasswordUrl") : null;
      _createAccountUrl = auth != null ? getString(auth, "createAccountUrl") : null;
      // Only a change of the enabled flag is signalled; changes to required, webView or the URLs
      // are not.
      if (wasEnabled != _authenticationEnabled)
      {
         _changedSignal.dispatch(new PropertyChange<AuthenticationProvider>(this, "isAuthenticationEnabled", wasEnabled, _authenticationEnabled, null));
      }

      String webToken = getString(json, "authToken");
      if (webToken != null)
      {
         // setToken does nothing when the token is the one already held.
         setToken(webToken);
      }

      // Runs last, so its request already carries a token just set above; an IOException here
      // leaves the ticket and sign-in settings already updated.
      refreshPreviewPolicy();
   }

   public boolean isAuthenticationRequired()
   {
      return _authenticationRequired;
   }

   public String getBundleId()
   {
      return _deviceUtils.getApplicationId();
   }

   public String getWebAuthenticationBaseURL()
   {
      return _webAuthenticationBaseURL;
   }

   public String getForgotPasswordUrl()
   {
      return _forgotPasswordUrl;
   }

   public String getCreateAccountUrl()
   {
      return _createAccountUrl;
   }

   // endregion

   // region Authentication

   /**
    * Signs in with a user name and password. A refused sign-in throws an EntitlementException
    * (INVALID_CREDENTIALS); a service or network failure throws a temporary one.
    */
   @Override
   public boolean authenticate(String id, String password, String additionalData) throws Exception
   {
      DirectEntitlementResponse response;
      try
      {
         // A network failure becomes a temporary NETWORK_UNAVAILABLE error rather than a refusal.
         response = _directEntitlementService.getToken(_settingsService.getEntitlementEndpoint(), id, password, getBundleId());
      }
      catch (IOException e)
      {
         throw new EntitlementException(ViewerExceptionCode.NETWORK_UNAVAILABLE, "Sign in failed: " + e.getMessage(), true);
      }

      // Both a 200 and a non-empty token are needed; a 200 with an empty token reaches the last
      // throw as SERVICE_UNAVAILABLE.
      if (response.httpResponseCode == 200 && !Strings.isNullOrEmpty(response.token))
      {
         setToken(response.token);
         return true;
      }
      // A code of -1 is treated as a refusal, the same as 401 and 403.
      if (response.httpResponseCode == -1 || response.httpResponseCode == 401 || response.httpResponseCode == 403)
      {
         throw new EntitlementException(ViewerExceptionCode.INVALID_CREDENTIALS, "Sign in refused: " + response.errorCode, false);
      }
      throw new EntitlementException(ViewerExceptionCode.SERVICE_UNAVAILABLE, "Sign in failed with code " + response.httpResponseCode, true);
   }

   /**
    * Signs in with a token handed over by a web page. An unknown token throws an
    * EntitlementException (UNAUTHORIZED).
    */
   public void authenticateWithToken(String token) throws IOException, EntitlementException
   {
      // checkToken may return a renewed token from the service, and that token is the one stored.
      setToken(checkToken(token));
   }

   /**
    * Asks the service to renew the current token. A token it no longer accepts signs the user out.
    */
   public void refreshAuthToken() throws IOException
   {
      // Nothing is sent while signed out.
      String token = getAssociatedToken();
      if (token != null)
      {
         try
         {
            // A refused token has already caused a sign-out inside send, because it equals the
            // current token, so the catch only needs to log.
            setToken(checkToken(token));
         }
         catch (EntitlementException e)
         {
            // Every EntitlementException is caught here, including UNKNOWN_ERROR and BAD_RESPONSE,
            // while an IOException reaches the caller.
            DpsLog.w(DpsLogCategory.AUTHENTICATION, e, "Auth token refresh refused");
         }
      }
   }

   private String checkToken(String token) throws IOException, EntitlementException
   {
      // When called from authenticateWithToken, the token is not the current one, so a 401 or 403
      // here throws without signing the current user out.
      Answer answer = send("GET", projectPath("/user"), null, null, token);
      if (answer.code == 401 || answer.code == 403)
      {
         throw new EntitlementException(ViewerExceptionCode.UNAUTHORIZED, "Auth token refused");
      }
      if (!answer.isSuccessful())
      {
         throw new EntitlementException(ViewerExceptionCode.UNKNOWN_ERROR, "Auth token check failed with code " + answer.code);
      }
      if (answer.json == null)
      {
         throw new EntitlementException(ViewerExceptionCode.BAD_RESPONSE, "Auth token check gave no answer");
      }
      String renewed = getString(answer.json, "authToken");
      // An answer with no authToken keeps the token that was checked.
      return renewed != null ? renewed : token;
   }

   @Override
   public void logout()
   {
      String oldToken = getAssociatedToken();
      // The token is cleared first, so isAuthenticated is already false when the signals below
      // reach listeners.
      _preferencesService.setString(AUTH_TOKEN_PREFERENCE, null);

      // The user's entitlements leave with the user.
      ensureEntitlementsLoaded();
      // Stored entitlements are loaded first so that ones not yet in memory are unpersisted as
      // well.
      List<String> changed = new ArrayList<>();
      for (Entitlement entitlement : _entitlements.values())
      {
         if (entitlement.isEntitlement())
         {
            changed.add(entitlement.getProductId());
            entitlement.unpersist();
         }
      }
      // Clearing the map also drops the "not entitled" answers, since they were given to the
      // signed-out identity.
      _entitlements.clear();
      _offers.clear();

      // The sign-in signal fires only if a user was signed in, while the entitlements are cleared
      // in any case.
      if (oldToken != null)
      {
         _changedSignal.dispatch(new PropertyChange<AuthenticationProvider>(this, "isAuthenticated", true, false, null));
      }
      if (!changed.isEmpty())
      {
         _entitlementsChangedSignal.dispatch(changed);
      }
   }

   private void setToken(String token)
   {
      String oldToken = getAssociatedToken();
      // token must not be null. Storing a new token signals isAuthenticated when none was held
      // before, otherwise authTokenChanged with the old and new tokens.
      if (!token.equals(oldToken))
      {
         _preferencesService.setString(AUTH_TOKEN_PREFERENCE, token);
         // What was refused to the previous identity may be granted to this one.
         clearNonEntitlements();
         if (oldToken == null)
         {
            _changedSignal.dispatch(new PropertyChange<AuthenticationProvider>(this, "isAuthenticated", false, true, null));
         }
         else
         {
            _changedSignal.dispatch(new PropertyChange<AuthenticationProvider>(this, "authTokenChanged", oldToken, token, null));
         }
      }
   }

   public String getAssociatedToken()
   {
      return _preferencesService.getString(AUTH_TOKEN_PREFERENCE);
   }

   @Override
   public boolean isAuthenticated()
   {
      return getAssociatedToken() != null;
   }

   @Override
   public boolean isAuthenticationEnabled()
   {
      return _authenticationEnabled;
   }

   @Override
   public boolean isAuthenticationUsingWebView()
   {
      return _authenticationUsingWebView;
   }

   // endregion

   // region Entitlements

   public Entitlement getExistingEntitlement(List<String> productIds)
   {
      return getExistingEntitlement(productIds, false);
   }

   /**
    * Returns an entitlement for one of the products, else a non-entitlement when every product is
    * known not to be entitled, else null (unknown). An expired entitlement counts as unknown unless
    * acceptExpiredEntitlements is set.
    */
   public Entitlement getExistingEntitlement(List<String> productIds, boolean acceptExpiredEntitlements)
   {
      ensureEntitlementsLoaded();
      Entitlement nonEntitlement = null;
      // A null or empty list gives null. For ids [A, B]: A not entitled and B never asked gives
      // null; both not entitled gives B's non-entitlement (the last one seen); a valid entitlement
      // for either is returned at once.
      boolean unknown = productIds == null || productIds.isEmpty();
      if (productIds != null)
      {
         for (String productId : productIds)
         {
            Entitlement entitlement = productId != null ? _entitlements.get(productId) : null;
            if (entitlement == null)
            {
               unknown = true;
            }
            else if (entitlement.isEntitlement())
            {
               // An expired entitlement does not end the loop, so a later product with a valid
               // entitlement can still be returned.
               if (acceptExpiredEntitlements || !entitlement.isExpired())
               {
                  return entitlement;
               }
               unknown = true;
            }
            else
            {
               nonEntitlement = entitlement;
            }
         }
      }
      return unknown ? null : nonEntitlement;
   }

   /**
    * Asks the service about the products and records the answer for each of them.
    */
   public void refreshEntitlements(List<String> productIds) throws IOException
   {
      if (productIds == null || productIds.isEmpty())
      {
         return;
      }
      List<NameValuePair> params = new ArrayList<>();
      // The LinkedHashSet drops duplicate ids and keeps their order, so each product is asked for
      // once.
      for (String productId : new LinkedHashSet<>(productIds))
      {
         params.add(new NameValuePair("productId", productId));
      }
      Answer answer = send("GET", projectPath("/entitlements"), params, null, getAssociatedToken());
      // A failed request throws before anything is recorded; every requested id then gets an
      // answer, listed or "not entitled".
      applyEntitlements(productIds, parseEntitlements(answer.requireJson()));
   }

   /**
    * Refreshes only the products nothing is known about yet.
    */
   public void prefetchEntitlements(List<String> productIds) throws IOException
   {
      ensureEntitlementsLoaded();
      List<String> unknown = new ArrayList<>();
      // Unlike refreshEntitlements, this needs a non-null list; when every id is known the empty
      // list makes refreshEntitlements return without a request.
      for (String productId : productIds)
      {
         if (productId != null && !_entitlements.containsKey(productId))
         {
            unknown.add(productId);
         }
      }
      refreshEntitlements(unknown);
   }

   /**
    * Forgets every "not entitled" answer and the offers, so they are asked for again.
    */
   public void clearNonEntitlements()
   {
      // Removing through the values iterator removes the map entry, which the concurrent map
      // allows while iterating.
      for (Iterator<Entitlement> it = _entitlements.values().iterator(); it.hasNext(); )
      {
         if (!it.next().isEntitlement())
         {
            it.remove();
         }
      }
      _offers.clear();
   }

   /**
    * Hands a store receipt to the service, which verifies it and answers with the entitlements it
    * grants.
    */
   public void addReceipt(Receipt receipt) throws IOException, EntitlementException
   {
      JSONObject body = new JSONObject();
      try
      {
         body.put("productId", receipt.productId);
         body.put("orderId", receipt.orderId);
         body.put("purchaseToken", receipt.purchaseToken);
         body.put("purchaseData", receipt.purchaseData);
         body.put("signature", receipt.signature);
      }
      catch (JSONException e)
      {
         throw new EntitlementException(ViewerExceptionCode.INVALID_PURCHASE, "Unusable receipt");
      }
      Answer answer = send("POST", projectPath("/receipts"), null, body, getAssociatedToken());
      // 400 means the receipt was refused, 403 means the project can't verify receipts, and any
      // other failure is a temporary error.
      if (answer.code == 400)
      {
         throw new EntitlementException(ViewerExceptionCode.INVALID_PURCHASE, "Receipt refused for " + receipt.productId);
      }
      if (answer.code == 403)
      {
         throw new EntitlementException(ViewerExceptionCode.PROJECT_CONFIGURATION, "Project can't verify receipts");
      }
      if (!answer.isSuccessful())
      {
         throw new EntitlementException(ViewerExceptionCode.SERVICE_UNAVAILABLE, "Receipt failed with code " + answer.code, true);
      }
      // Only the receipt's product counts as requested, so it becomes "not entitled" if the answer
      // leaves it out; parseEntitlements throws an IOException if a successful answer has no body
      // or no entitlements array.
      applyEntitlements(Arrays.asList(receipt.productId), parseEntitlements(answer.json));
   }

   private EntitlementDetailsResponse parseEntitlements(JSONObject json) throws IOException
   {
      EntitlementDetailsResponse result = new EntitlementDetailsResponse();
      // Items that aren't objects or lack a productId are skipped; missing duration and timeStamp
      // become 0.
      JSONArray entitlements = json != null ? json.optJSONArray("entitlements") : null;
      if (entitlements == null)
      {
         throw new IOException("No entitlements in the answer");
      }
      for (int i = 0; i < entitlements.length(); i++)
      {
         JSONObject item = entitlements.optJSONObject(i);
         if (item == null || getString(item, "productId") == null)
         {
            continue;
         }
         EntitlementDescriptor descriptor = new EntitlementDescriptor();
         descriptor.productId = getString(item, "productId");
         JSONArray sources = item.optJSONArray("sources");
         if (sources != null)
         {
            descriptor.sources = new ArrayList<>();
            for (int j = 0; j < sources.length(); j++)
            {
               descriptor.sources.add(sources.optString(j));
            }
         }
         descriptor.subscriberId = getString(item, "subscriberId");
         descriptor.subscriberType = getString(item, "subscriberType");
         descriptor.duration = item.optLong("duration");
         descriptor.timeStamp = item.optLong("timeStamp");
         descriptor.accessTicket = getString(item, "accessTicket");
         descriptor.signature = getString(item, "signature");
         descriptor.signingKeyId = getString(item, "signingKeyId");
         result.entitlements.add(descriptor);
      }
      return result;
   }

   /**
    * Records the answer: the listed entitlements, and "not entitled" for every requested product
    * the answer left out. Listeners hear of the products whose access ticket changed.
    */
   private void applyEntitlements(List<String> requested, EntitlementDetailsResponse response)
   {
      ensureEntitlementsLoaded();
      Map<String, Entitlement> answered = new HashMap<>();
      for (String productId : requested)
      {
         // Each requested id starts as a non-entitlement (a descriptor with only its product id),
         // and listed descriptors then overwrite theirs. For requested [A, B] and an answer
         // listing B and C: A becomes not entitled, B and C entitled.
         EntitlementDescriptor none = new EntitlementDescriptor();
         none.productId = productId;
         answered.put(productId, new Entitlement(none));
      }
      for (EntitlementDescriptor descriptor : response.entitlements)
      {
         answered.put(descriptor.productId, new Entitlement(descriptor));
      }

      List<String> changed = new ArrayList<>();
      for (Entitlement entitlement : answered.values())
      {
         // When a real entitlement is replaced by a "no", the old one is unpersisted before the
         // new one is persisted.
         Entitlement old = _entitlements.put(entitlement.getProductId(), entitlement);
         if (old != null && old.isEntitlement() && !entitlement.isEntitlement())
         {
            old.unpersist();
         }
         entitlement.persist();
         // A change is judged by the access ticket alone: a first "no" for an unknown product
         // (null ticket before and after) is not signalled, and neither is a renewal that keeps
         // the same ticket.
         if (!Objects.equal(old != null ? old.getAccessTicket() : null, entitlement.getAccessTicket()))
         {
            changed.add(entitlement.getProductId());
         }
      }
      if (!changed.isEmpty())
      {
         _entitlementsChangedSignal.dispatch(changed);
      }
   }

   private void ensureEntitlementsLoaded()
   {
      // Double-checked locking; the volatile flag lets the unlocked check skip the lock once
      // loading has started.
      if (!_entitlementsLoaded)
      {
         synchronized (_entitlements)
         {
            if (!_entitlementsLoaded)
            {
               _entitlementsLoaded = true;
               try
               {
                  for (Entitlement entitlement : Entitlement.getDao().queryForAll())
                  {
                     // Only stored real entitlements are loaded, and an entry already in memory
                     // wins over its stored copy.
                     if (entitlement.isEntitlement() && !_entitlements.containsKey(entitlement.getProductId()))
                     {
                        _entitlements.put(entitlement.getProductId(), entitlement);
                     }
                  }
               }
               catch (SQLException e)
               {
                  DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to load the stored entitlements");
               }
            }
         }
      }
   }

   /**
    * The user's subscription state as JSON text, or null when there is none.
    */
   public String getSubscriptionInfo() throws IOException, EntitlementException
   {
      Answer answer = send("GET", projectPath("/subscriptions"), null, null, getAssociatedToken());
      // A successful answer with an empty or unreadable body also throws.
      if (!answer.isSuccessful() || answer.json == null)
      {
         throw new EntitlementException(ViewerExceptionCode.SERVICE_UNAVAILABLE, "Subscription request failed with code " + answer.code);
      }
      SubscriptionsResponse response = new SubscriptionsResponse();
      JSONObject state = answer.json.optJSONObject("subscriptionState");
      // A missing subscriptionState gives null; a present one is returned as its JSON text.
      response.subscriptionState = state != null ? state.toString() : null;
      return response.subscriptionState;
   }

   // endregion

   // region Offers

   /**
    * The element's offers, or null until they were fetched.
    */
   public List<Offer> getExistingOffers(ContentElement<?> element)
   {
      // An empty list means offers were fetched and there are none; null means they were never
      // fetched.
      return _offers.get(element.getId());
   }

   public void refreshOffers(ContentElement<?> element) throws IOException
   {
      List<Offer> offers = new ArrayList<>();
      List<String> productIds = element.getProductIds();
      // With no product ids an empty list is stored without any request.
      if (productIds != null && !productIds.isEmpty())
      {
         List<NameValuePair> params = new ArrayList<>();
         for (String productId : productIds)
         {
            params.add(new NameValuePair("productId", productId));
         }
         // A failed request throws before _offers changes; a missing "offers" array stores an
         // empty list.
         JSONArray items = send("GET", projectPath("/offers"), params, null, getAssociatedToken()).requireJson().optJSONArray("offers");
         for (int i = 0; items != null && i < items.length(); i++)
         {
            JSONObject item = items.optJSONObject(i);
            if (item != null && getString(item, "productId") != null)
            {
               Offer offer = new Offer();
               offer.id = getString(item, "productId");
               offer.label = getString(item, "label");
               offer.description = getString(item, "description");
               offer.price = getString(item, "price");
               offer.type = getString(item, "offerType");
               offer.isFree = item.optBoolean("isFree");
               offers.add(offer);
            }
         }
      }
      _offers.put(element.getId(), offers);
   }

   // endregion

   // region Restricted content

   /**
    * Asks which of a collection's restricted entities the user may see (entity id → the product
    * ids that unlock it). An entity the answer leaves out stays hidden.
    */
   public ContentVisibilityResponse getContentVisibility(Map<String, String> restrictedContentMap) throws IOException
   {
      JSONObject body = new JSONObject();
      try
      {
         for (Map.Entry<String, String> entry : restrictedContentMap.entrySet())
         {
            body.put(entry.getKey(), entry.getValue());
         }
      }
      catch (JSONException e)
      {
         // A JSONException from put, for instance on a null key, is passed on as an IOException.
         throw new IOException(e);
      }
      JSONObject json = send("POST", projectPath("/visibility"), null, body, getAssociatedToken()).requireJson();
      JSONObject visibility = json.optJSONObject("visibility");

      ContentVisibilityResponse response = new ContentVisibilityResponse();
      response.timestamp = json.optLong("timestamp");
      // A missing duration becomes -1, while a missing timestamp becomes 0.
      response.duration = json.optLong("duration", -1);
      response.hash = getString(json, "hash");
      response.contentVisibilityMap = new HashMap<>();
      for (String entityId : restrictedContentMap.keySet())
      {
         // Only the entities that were asked about are listed; any missing or non-true value maps
         // to false.
         response.contentVisibilityMap.put(entityId, visibility != null && visibility.optBoolean(entityId, false));
      }
      return response;
   }

   // endregion

   // region Metering

   public boolean isMeteringEnabled()
   {
      ArticlePreviewResponse policy = _previewPolicy;
      return policy != null && policy.enabled;
   }

   /**
    * Whether the article (by entity id) may be read as a preview: it was already previewed this
    * period, or previews are left.
    */
   public boolean canPreview(String entityId)
   {
      ArticlePreviewResponse policy = _previewPolicy;
      // For example, with remainingPreviews 0 an article already in consumedPreviews is still
      // readable, while a new one is not.
      return policy != null && policy.enabled && (policy.consumedPreviews.contains(entityId) || policy.remainingPreviews > 0);
   }

   /**
    * True once a period, the first time metering starts counting.
    */
   public synchronized boolean shouldShowMeteringToast()
   {
      ArticlePreviewResponse policy = _previewPolicy;
      // nextPeriodStart identifies the period: when a new period brings a new value, the toast is
      // shown once more. synchronized keeps two callers in the same period from both getting true.
      if (policy != null && policy.enabled && _meteringToastPeriod != policy.nextPeriodStart)
      {
         _meteringToastPeriod = policy.nextPeriodStart;
         return true;
      }
      return false;
   }

   /**
    * Counts a preview of the article with the service; listeners hear when none are left.
    */
   public void registerArticleViewed(ContentElement<?> article)
   {
      try
      {
         // An empty JSON object is sent because OkHttp does not accept a POST with no body.
         Answer answer = send("POST", projectPath("/previews/" + encodePathSegment(article.getEntityId())), null, new JSONObject(), getAssociatedToken());
         if (answer.isSuccessful())
         {
            ArticlePreviewResponse policy = parsePreviewPolicy(answer.requireJson());
            // The answer replaces the whole policy, so remaining and consumed counts come from the
            // service and are never counted locally.
            _previewPolicy = policy;
            if (policy.enabled && policy.remainingPreviews <= 0)
            {
               // Dispatched after every counted view while none are left, not only the first time.
               _previewsDepletedSignal.dispatch(true);
            }
         }
         else
         {
            // Failures are only logged; callers are not told the preview wasn't counted.
            DpsLog.e(DpsLogCategory.METERING, "Preview of %s not counted, code %d", article.getEntityId(), answer.code);
         }
      }
      catch (IOException e)
      {
         DpsLog.e(DpsLogCategory.METERING, e, "Preview of %s not counted", article.getEntityId());
      }
   }

   private void refreshPreviewPolicy() throws IOException
   {
      Answer answer = send("GET", projectPath("/previews"), null, null, getAssociatedToken());
      // A 404 means the project has no metering, and the null policy turns every metering check
      // off.
      _previewPolicy = answer.code == 404 ? null : parsePreviewPolicy(answer.requireJson());
   }

   private static ArticlePreviewResponse parsePreviewPolicy(JSONObject json)
   {
      ArticlePreviewResponse policy = new ArticlePreviewResponse();
      // Missing fields become false or 0, so a policy without nextPeriodStart has 0 as its period
      // marker.
      policy.enabled = json.optBoolean("enabled");
      policy.period = getString(json, "period");
      policy.threshold = json.optInt("threshold");
      policy.nextPeriodStart = json.optLong("nextPeriodStart");
      policy.remainingPreviews = json.optInt("remainingPreviews");
      JSONArray consumed = json.optJSONArray("consumedPreviews");
      for (int i = 0; consumed != null && i < consumed.length(); i++)
      {
         policy.consumedPreviews.add(consumed.optString(i));
      }
      return policy;
   }

   // endregion

   // region HTTP

   /** The status code and JSON body of an answer. */
   private static final class Answer
   {
      final int code;
      final JSONObject json;

      Answer(int code, JSONObject json)
      {
         this.code = code;
         this.json = json;
      }

      boolean isSuccessful()
      {
         return HttpUtils.isHttpSuccessful(code);
      }

      /** The body of a successful answer; anything else is an IOException. */
      JSONObject requireJson() throws IOException
      {
         // A successful answer with an empty body has a null json and throws as well.
         if (!isSuccessful() || json == null)
         {
            throw new IOException("Entitlement service answered " + code);
         }
         return json;
      }
   }

   private String projectPath(String suffix)
   {
      // A null project id becomes an empty segment, giving "/projects/" followed directly by the
      // suffix.
      return "/projects/" + encodePathSegment(getProjectId()) + suffix;
   }

   private static String encodePathSegment(String segment)
   {
      try
      {
         // URLEncoder uses form encoding, so spaces become "+" and are turned into %20 for a path:
         // "my project" becomes "my+project", then "my%20project". A literal "+" was already
         // encoded as %2B, so the replace leaves it alone.
         return java.net.URLEncoder.encode(segment == null ? "" : segment, "UTF-8").replace("+", "%20");
      }
      catch (java.io.UnsupportedEncodingException e)
      {
         // UTF-8 is always available in Java, so this is not reached in practice.
         throw new IllegalStateException(e);
      }
   }

   /**
    * Sends a request to the entitlement service. A 401 or 403 to the current auth token signs the
    * user out.
    */
   private Answer send(String method, String path, List<NameValuePair> params, JSONObject body, String token) throws IOException
   {
      String endpoint = _settingsService.getEntitlementEndpoint();
      if (endpoint == null)
      {
         throw new IOException("No entitlement endpoint");
      }
      List<NameValuePair> query = new ArrayList<>();
      // These three parameters go first on every request, followed by the caller's parameters.
      query.add(new NameValuePair("appId", getBundleId()));
      query.add(new NameValuePair("appVersion", _deviceUtils.getMarketingVersion()));
      query.add(new NameValuePair("uuid", _analyticsTracker.getDeviceId()));
      if (params != null)
      {
         query.addAll(params);
      }

      Request.Builder builder = _httpUtils.createRequestBuilder()
            .url(endpoint + path + "?" + _httpUtils.encodeUrlParameters(query))
            .addHeader("Accept", "application/json");
      if (token != null)
      {
         builder.addHeader(AUTH_TOKEN_HEADER, token);
      }
      // GET requests get a null body.
      builder.method(method, body != null ? RequestBody.create(CONTENT_TYPE_JSON, body.toString()) : null);

      Response response = _httpUtils.getHttpClient().newCall(builder.build()).execute();
      ResponseBody responseBody = response.body();
      String text;
      try
      {
         // The body is read in full and closed before anything else, so the response is released
         // even if parsing fails later.
         text = responseBody != null ? responseBody.string() : "";
      }
      finally
      {
         if (responseBody != null)
         {
            responseBody.close();
         }
      }

      // Only a refusal of the token currently held signs the user out, and it does so before the
      // answer is returned, so the caller already sees the signed-out state.
      if ((response.code() == 401 || response.code() == 403) && token != null && token.equals(getAssociatedToken()))
      {
         DpsLog.w(DpsLogCategory.AUTHENTICATION, "Auth token no longer accepted; signing out");
         logout();
      }

      JSONObject json = null;
      if (!text.trim().isEmpty())
      {
         try
         {
            json = new JSONObject(text);
         }
         catch (JSONException e)
         {
            // An unreadable body is an error only on a successful answer; on a failed one json
            // just stays null and the code is returned.
            if (response.isSuccessful())
            {
               throw new IOException("Unreadable answer from the entitlement service", e);
            }
         }
      }
      // Any status code is returned; each caller decides which codes are errors.
      return new Answer(response.code(), json);
   }

   /** The string value, or null when the key is missing or null. */
   private static String getString(JSONObject json, String key)
   {
      // isNull is true both for a missing key and for a JSON null; other values come back as text,
      // so a number 5 gives "5".
      return json.isNull(key) ? null : json.optString(key, null);
   }

   // endregion
}
