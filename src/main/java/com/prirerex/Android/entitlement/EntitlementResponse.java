package com.prirerex.Android.entitlement;

/**
 * Base of the answers read from the entitlement service.
 */
public class EntitlementResponse
{
   /** The service's error code, null unless it sent one. */
   public String errorCode = null;
}
