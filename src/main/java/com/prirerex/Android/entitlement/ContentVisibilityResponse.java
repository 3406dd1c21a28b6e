package com.prirerex.Android.entitlement;

import java.util.HashMap;

/**
 * Response for a products content restrictions list (hidden/secure content list)
 * to entitlement service.
 */
public class ContentVisibilityResponse extends EntitlementResponse {
   
   /** The timestamp. */
   public long timestamp = 0;
   
   /** The duration. */
   public long duration = -1;
   
   /** The hash. */
   public String hash = null;
   
   /** The map that holds the products and their visibility. */
   public HashMap<String, Boolean> contentVisibilityMap = null;
}
