package com.prirerex.Android.entitlement;

/**
 * The project's access ticket from the entitlement service. Delivery requests that no user
 * entitlement covers are signed with it.
 */
public class ProjectAccessTicket
{
   /** The ticket text (sent Base64-encoded). */
   public final String ticket;

   /** The signature of the ticket. */
   public final String signature;

   /** The id of the key that signed the ticket. */
   public final String signingKeyId;

   public ProjectAccessTicket(String ticket, String signature, String signingKeyId)
   {
      this.ticket = ticket;
      this.signature = signature;
      this.signingKeyId = signingKeyId;
   }
}
