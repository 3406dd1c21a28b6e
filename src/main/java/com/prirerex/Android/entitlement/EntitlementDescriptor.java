package com.prirerex.Android.entitlement;

import java.util.List;

/**
 * EntitlementDescriptor is a simple POJO class holding entitlement information.
 */
public class EntitlementDescriptor
{
   /** The productId. */
   public String productId = null;
   
   /** The sources. */
   public List<String> sources = null;

   /** The subscriberId. */
   public String subscriberId = null;

   /** The subscriberType. */
   public String subscriberType = null;

   /** The duration. */
   public long duration = 0;

   /** The timeStamp. */
   public long timeStamp = 0;

   /** The accessTicket. */
   public String accessTicket = null;

   /** The signature. */
   public String signature = null;

   /** The signingKeyId. */
   public String signingKeyId = null;
}
