package com.prirerex.Android.entitlement;

import com.prirerex.Android.analytics.AnalyticsTracker;
import com.prirerex.Android.configuration.SettingsService;
import com.prirerex.Android.debug.log.DpsLog;
import com.prirerex.Android.debug.log.DpsLogCategory;
import com.prirerex.Android.utils.DeviceUtils;
import com.prirerex.Android.utils.HttpUtils;
import com.prirerex.Android.utils.NameValuePair;
import com.google.common.base.Strings;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * DirectEntitlementService is a client of the direct entitlement service, for logins.
 */
@Singleton
public class DirectEntitlementService
{
   /** CONTENT_TYPE_XML */
   protected static final MediaType CONTENT_TYPE_XML = MediaType.parse("application/xml");

   /** _httpUtils */
   @Inject
   HttpUtils _httpUtils;
   
   /** _settingsService */
   @Inject
   SettingsService _settingsService;
   
   /** _deviceUtils */
   @Inject
   DeviceUtils _deviceUtils;
   
   /** _xmlParser */
   @Inject
   DirectEntitlementParser _xmlParser;
   
   /** _analyticsTracker */
   @Inject
   AnalyticsTracker _analyticsTracker;

   /**
    * Constructor.
    */
   @Inject
   public DirectEntitlementService()
   {
   }
   
   /**
    * Obtain an auth token from the direct entitlement server, by logging in with the provided username/password and other params.
    * @param baseUrl The url to the direct entitlement webservice
    * @param userName The username
    * @param password The password
    * @param appName The client application id
    * @return The DirectEntitlementResponse object containing response data from the server
    * @throws IOException
    */
   public DirectEntitlementResponse getToken(String baseUrl, String userName, String password, String appName) throws IOException
   {
      DirectEntitlementResponse result = null;
      
      // Both credentials must be non-empty. Otherwise no request is sent and the result keeps
      // httpResponseCode -1.
      if ((Strings.isNullOrEmpty(userName) == false) && (Strings.isNullOrEmpty(password) == false))
      {
         String payload = _xmlParser.createCredentialsPayload(userName, password);

         final List<NameValuePair> queryParams = new ArrayList<NameValuePair>();
         
         queryParams.add(new NameValuePair("appId", appName));
         queryParams.add(new NameValuePair("appVersion", _deviceUtils.getMarketingVersion()));
         queryParams.add(new NameValuePair("uuid", _analyticsTracker.getDeviceId()));
         
         // baseUrl is concatenated unchanged; only the query parameters are encoded.
         final String fullUrl = baseUrl + "/SignInWithCredentials?" + _httpUtils.encodeUrlParameters(queryParams);
         final RequestBody body = RequestBody.create(CONTENT_TYPE_XML, payload);
         
         // make http request
         Request request = _httpUtils.createRequestBuilder()
               .url(fullUrl)
               .post(body)
               .addHeader("Accept", CONTENT_TYPE_XML.toString())
               .build();

         // execute() blocks until the server answers, so this must not run on the main thread.
         // Network failures propagate as IOException.
         Response response = _httpUtils.getHttpClient().newCall(request).execute();
         ResponseBody responseBody = response.body();
         // This is assigned in advance so a non-success status still returns a response carrying
         // the HTTP code.
         result = new DirectEntitlementResponse();
         
         // get the response stream and parse data out
         try
         {
            if (response.isSuccessful())
            {
               // On success the parser's own object replaces the one assigned above.
               result = _xmlParser.parseSignInResponse(responseBody.byteStream());
            }
            else
            {
               result.httpResponseCode = response.code();
               DpsLog.e(DpsLogCategory.ENTITLEMENT, "Unsuccessful response code [%d] received from direct entitlement server.", response.code());
            }
         }
         finally
         {
            // Closing the body releases the connection whether parsing succeeds, throws, or the
            // status was not successful.
            if (responseBody != null)
            {
               responseBody.close();
            }
         }
         
         // Callers never receive null from this method.
         if (result == null)
         {
            result = new DirectEntitlementResponse();
         }
      }
      else
      {
         DpsLog.e(DpsLogCategory.ENTITLEMENT, "username or password was null or empty");
         result = new DirectEntitlementResponse();
      }
      
      return result;
   }
}
