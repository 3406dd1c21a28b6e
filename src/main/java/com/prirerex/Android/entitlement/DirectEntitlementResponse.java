package com.prirerex.Android.entitlement;

/**
 * The DirectEntitlementResponse object contains data from an XML response from the direct entitlement server after
 * a login request.  Data such as the http response code. etc. are extracted into this object for consumption by
 * the rest of the app.
 */
public class DirectEntitlementResponse
{
   /** The http response code. */
   public int httpResponseCode = -1;
   
   /** The auth token.  Null unless the server sent one back. */
   public String token = null;
   
   /** The error code.  Will be null unless there was an error code sent back by the server */
   public String errorCode = null;
}
