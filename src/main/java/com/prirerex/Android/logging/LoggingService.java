/*
 * Reports client events to a logging server as an HTTP GET built from query parameters. The
 * detailed logClientEvent flattens its non-null fields into a space-separated "key=value" string
 * and passes that to the short overload as its data argument. The short overload builds a
 * description holding only errorType, then queues sendClientEvent on the background executor.
 * sendClientEvent adds device and app parameters, keeps only the non-empty event fields, and calls
 * the configured endpoint. Network failures are logged as warnings and are not thrown.
 */
package com.prirerex.Android.logging;

import android.os.Build;

import com.prirerex.Android.analytics.AnalyticsTracker;
import com.prirerex.Android.configuration.SettingsService;
import com.prirerex.Android.debug.log.DpsLog;
import com.prirerex.Android.debug.log.DpsLogCategory;
import com.prirerex.Android.utils.DeviceUtils;
import com.prirerex.Android.utils.HttpUtils;
import com.prirerex.Android.utils.NameValuePair;
import com.prirerex.Android.utils.UriUtils;
import com.prirerex.Android.utils.concurrent.BackgroundExecutor;
import com.google.common.base.Strings;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

@Singleton
public class LoggingService
{
  @Inject DeviceUtils _deviceUtils;
  @Inject HttpUtils _httpUtils;
  @Inject BackgroundExecutor _backgroundExecutor;
  @Inject SettingsService _settingsService;
  @Inject AnalyticsTracker _analyticsTracker;

  @Inject
  public LoggingService()
  {
  }

  /**
   * A null errorType leaves an empty description, which sendClientEvent then drops.
   */
  public void logClientEvent(String entityId, ClientEvent event, ClientEventErrorType errorType, String data)
  {
    // A null event gives a null code, and sendClientEvent then sends no code parameter.
    String clientEvent = event == null ? null : event.toString();
    Map<String, String> defaultDescriptionPropMap = new HashMap<String, String>();
    String errorTypeValue = errorType == null ? null : errorType.toString();
    defaultDescriptionPropMap.put("errorType", errorTypeValue);

    String description = getKeyValuePairsString(defaultDescriptionPropMap);

    sendClientEventInBackground(entityId, clientEvent, description, data);
  }

  public void logClientEvent(String entityId,
                             ClientEvent event,
                             ClientEventErrorType errorType,
                             String integratorId,
                             String articleId,
                             String responseSizeExpected,
                             String responseSizeActual,
                             String message,
                             ClientEventUnderlyingReason underlayingReason,
                             ClientEventPayload payload)
  {
    Map<String, String> defaultDescriptionPropMap = new HashMap<String, String>();
    defaultDescriptionPropMap.put("articleId", articleId);
    defaultDescriptionPropMap.put("integratorId", integratorId);
    defaultDescriptionPropMap.put("responseSizeActual", responseSizeActual);
    defaultDescriptionPropMap.put("responseSizeExpected", responseSizeExpected);
    defaultDescriptionPropMap.put("message", message);
    String underlayingReasonValue = underlayingReason == null ? null : underlayingReason.toString();
    defaultDescriptionPropMap.put("underlayingReason", underlayingReasonValue);

    String description = getKeyValuePairsString(defaultDescriptionPropMap);

    if (payload != null)
    {
      // The payload's non-null fields are joined with a single space after the main pairs.
      String payloadDetails = getKeyValuePairsString(payload.getPropertiesMap());
      description = description + " " + payloadDetails;
    }

    // The combined string becomes the data parameter, so it is sent as "data" while "description"
    // carries only errorType.
    logClientEvent(entityId, event, errorType, description);
  }

  public LoggingServiceParameterBuilder createLogBuilder()
  {
    return new LoggingServiceParameterBuilder(this);
  }

  /**
   * Returns at once; the blocking network call runs later on the executor's thread.
   */
  protected void sendClientEventInBackground(final String entityId, final String code, final String description, final String data)
  {
    final Runnable runner = new Runnable()
    {
      @Override
      public void run()
      {
        sendClientEvent(entityId, code, description, data);
      }
    };

    _backgroundExecutor.execute(runner);
  }

  protected void sendClientEvent(String entityId, String code, String description, String data)
  {
    try
    {
      String url = _settingsService.getLoggingEndpoint();

      // With no endpoint configured, nothing is sent and no warning is logged.
      if (!Strings.isNullOrEmpty(url))
      {
        List<NameValuePair> params = getDefaultQueryParams();

        if (!Strings.isNullOrEmpty(entityId))
        {
          params.add(new NameValuePair("entityId", entityId));
        }

        if (!Strings.isNullOrEmpty(code))
        {
          params.add(new NameValuePair("code", code));
        }

        if (!Strings.isNullOrEmpty(description))
        {
          params.add(new NameValuePair("description", description));
        }

        if (!Strings.isNullOrEmpty(data))
        {
          params.add(new NameValuePair("data", data));
        }

        // The trailing "?" lets the encoded parameters be appended straight after it as the query
        // string.
        url = UriUtils.combinePathParts(url, "/logClientEvent?");

        Request request = _httpUtils.createRequestBuilder()
            .url(url + _httpUtils.encodeUrlParameters(params))
            .build();

        // execute() is synchronous, which is why this method only runs through the executor. Only
        // IOException is caught, and a non-2xx status only logs a warning.
        Response resp = _httpUtils.getHttpClient().newCall(request).execute();
        ResponseBody body = resp.body();

        try
        {
          if (!resp.isSuccessful())
          {
            DpsLog.w(DpsLogCategory.LOGGING, "Unsuccessful response code [%d] received from logging server.", resp.code());
          }
        } finally {
          // Closing the body in finally releases the connection even when the status check logs a
          // warning.
          if(body != null){
            body.close();
          }
        }
      }
    }
    catch (IOException e)
    {
      DpsLog.w(DpsLogCategory.LOGGING, e, "Error while logging using logClientEvent");
    }
  }

  protected List<NameValuePair> getDefaultQueryParams()
  {
    // A new mutable list is built on each call so that sendClientEvent can append to it.
    List<NameValuePair> params = new ArrayList<NameValuePair>();
    params.add(new NameValuePair("clientId", _deviceUtils.getDeviceName()));
    params.add(new NameValuePair("sessionId", _analyticsTracker.getDeviceId()));
    params.add(new NameValuePair("clientOs", Build.VERSION.RELEASE));
    params.add(new NameValuePair("clientVersion", _deviceUtils.getMarketingVersion()));
    params.add(new NameValuePair("appId", _deviceUtils.getApplicationId()));
    params.add(new NameValuePair("accountId", _settingsService.getProjectId()));

    return params;
  }

  /**
   * Joins the entries whose value is not null. For example, {errorType=xmlParse} gives
   * "errorType=xmlParse". An empty or all-null map gives "". HashMap iteration order is
   * unspecified, so the order of the pairs is not fixed.
   */
  protected String getKeyValuePairsString(Map<String, String> inputMap)
  {
    String keyValuePairsString = "";
    String delimiter = " ";

    for (Map.Entry<String, String> eachEntry : inputMap.entrySet())
    {
      if (eachEntry.getValue() != null)
      {
        keyValuePairsString = keyValuePairsString + String.format("%s=%s", eachEntry.getKey(), eachEntry.getValue()) + delimiter;
      }
    }

    if(!Strings.isNullOrEmpty(keyValuePairsString))
    {
      // Every appended pair ends with one delimiter, so removing the last character drops the
      // trailing space.
      keyValuePairsString = keyValuePairsString.substring(0, keyValuePairsString.length() - 1);
    }
    return keyValuePairsString;
  }

  /**
   * toString returns the string sent to the server, and here each one equals the constant's name.
   */
  static public enum ClientEvent
  {
    ArticleDownloadStarted("ArticleDownloadStarted"),
    ArticleDownloadCompleted("ArticleDownloadCompleted"),
    ArticleDownloadError("ArticleDownloadError"),
    ArticleManifestError("ArticleManifestError"),
    ArticleParseError("ArticleParseError"),
    ArticleUpdateError("ArticleUpdateError"),
    DynamicBannerDownloadCompleted("DynamicBannerDownloadCompleted"),
    DynamicBannerDownloadStarted("DynamicBannerDownloadStarted"),
    DynamicBannerDownloadError("DynamicBannerDownloadError"),
    DynamicBannerManifestError("DynamicBannerManifestError"),
    DynamicBannerParseError("DynamicBannerParseError"),
    DownloadError("DownloadError"),
    EntitlementError("EntitlementError"),
    EntitlementUpdateError("EntitlementUpdateError"),
    UpdateError("UpdateError");

    private String _event;

    ClientEvent(String event)
    {
      this._event = event;
    }

    public String toString()
    {
      return this._event;
    }
  }

  static public enum ClientEventErrorType
  {
    xmlParse("xmlParse"),
    jsonParse("jsonParse"),
    entitlement("entitlement"),
    unexpectedResponse("unexpectedResponse"),
    failureResponse("failureResponse"),
    missingData("missingData"),
    extraction("extraction");

    private String _type;

    ClientEventErrorType(String type)
    {
      this._type = type;
    }

    public String toString()
    {
      return this._type;
    }
  }

  static public enum ClientEventUnderlyingReason
  {
    CannotParseResponse ("CannotParseResponse"),
    RequestFailed ("RequestFailed"),
    MD5Mismatch ("MD5Mismatch"),
    ArticleSizeMismatch ("ArticleSizeMismatch"),
    ArticleDownloadFailed ("ArticleDownloadFailed"),
    CannotAddReceipt ("CannotAddReceipt"),
    PurchaseFailed ("PurchaseFailed"),
    CannotOpenPurchaseDialog ("CannotOpenPurchaseDialog"),
    MissingPurchaseInfo ("MissingPurchaseInfo"),
    WrongUserSignedIn ("WrongUserSignedIn"),
    UserNotSignedIn ("UserNotSignedIn"),
    PublisherQuotaExceeded ("PublisherQuotaExceeded"),
    CannotContactStore ("CannotContactStore"),
    CannotLoadArticle ("CannotLoadArticle");


    private String _reason;

    ClientEventUnderlyingReason(String reason)
    {
      this._reason = reason;
    }

    public String toString()
    {
      return this._reason;
    }
  }

  /**
   * Fields left null are dropped when getKeyValuePairsString flattens this map.
   */
  public static class ClientEventPayload
  {
    public String httpStatusCode;
    public String httpStatusString;
    public String message;
    public String requestUrl;
    public String entitlementTicket;

    public Map<String, String> getPropertiesMap()
    {
      Map<String, String> descriptionPropMap = new HashMap<String, String>();
      descriptionPropMap.put("httpStatusCode", httpStatusCode);
      descriptionPropMap.put("httpStatusString", httpStatusString);
      descriptionPropMap.put("message", message);
      descriptionPropMap.put("requestUrl", requestUrl);
      descriptionPropMap.put("entitlementTicket", entitlementTicket);

      return descriptionPropMap;
    }
  }
}
