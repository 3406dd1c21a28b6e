package com.prirerex.Android.socialshare;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.prirerex.Android.R;
import com.prirerex.Android.analytics.ArticleEvents;
import com.prirerex.Android.model.ContentElement;
import com.prirerex.Android.model.joins.CollectionElement;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Shares an article's title and link through the apps the user picks, and reports the pick.
 */
@Singleton
public class SocialShareService
{
   @Inject
   ArticleEvents _articleEvents;

   @Inject
   public SocialShareService()
   {
   }

   /**
    * The share chooser for the element. Once the user picks an app, the chooser broadcasts
    * "social.analytics.{receiverId}" to this package with the picked component in
    * Intent.EXTRA_CHOSEN_COMPONENT.
    */
   public Intent getShareIntent(Context context, CollectionElement collectionElement, String receiverId)
   {
      ContentElement<?> content = collectionElement.getContentElement();
      String title = content.getTitle();
      String url = content.getSocialSharingUrl();

      Intent share = new Intent(Intent.ACTION_SEND);
      share.setType("text/plain");
      share.putExtra(Intent.EXTRA_SUBJECT, title);
      share.putExtra(Intent.EXTRA_TEXT, (title != null && url != null) ? title + " " + url : (url != null ? url : title));

      Intent callback = new Intent("social.analytics." + receiverId).setPackage(context.getPackageName());
      // Mutable, so the chooser can add the picked component to it.
      PendingIntent picked = PendingIntent.getBroadcast(context, 0, callback, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
      return Intent.createChooser(share, context.getString(R.string.social_share_chooser_title), picked.getIntentSender());
   }

   /**
    * Reports the share of the element through the picked app.
    */
   public void sendAnalytics(ComponentName componentName, CollectionElement collectionElement)
   {
      _articleEvents.trackSocialShare(collectionElement, componentName != null ? componentName.getPackageName() : null);
   }
}
