/*
 * Carries the entitlement descriptors from a details response in a list that starts empty rather
 * than null.
 */
package com.prirerex.Android.entitlement;

import java.util.ArrayList;
import java.util.List;

public class EntitlementDetailsResponse extends EntitlementResponse
{
   /**
    * The entitlement descriptors.
    */
   public List<EntitlementDescriptor> entitlements = new ArrayList<EntitlementDescriptor>();
}
