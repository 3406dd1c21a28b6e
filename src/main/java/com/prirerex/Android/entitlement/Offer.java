package com.prirerex.Android.entitlement;

/**
 * A product the user can buy to unlock content, as the entitlement service offers it.
 */
public class Offer
{
   /** The product id, which is what gets purchased. */
   public String id = null;

   public String label = null;

   public String description = null;

   /** The price as text, ready to show. */
   public String price = null;

   /** The kind of offer, e.g. "single" or "subscription". */
   public String type = null;

   public boolean isFree = false;
}
