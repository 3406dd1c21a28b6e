package com.prirerex.Android.entitlement;

import java.util.HashSet;
import java.util.Set;

/**
 * Response for a article preview policy request to the entitlement server
 */
public class ArticlePreviewResponse extends EntitlementResponse {

   /** Whether article previews are enabled or disabled. */
   public boolean enabled = false;
   
   /** The period to which the threshold value applies. */
   public String period = null;
   
   /** The number of previews allowed for the period. */
   public int threshold = 0;

   /** The start of the next period. */
   public long nextPeriodStart = 0;
   
   /** The number of previews remaining for the period. */
   public int remainingPreviews = 0;

   /** A list of the itemIds of consumed previews, for the provided period. */
   public Set<String> consumedPreviews = new HashSet<String>();
}
