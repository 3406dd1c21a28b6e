/*
 * Shared helpers for pin notifications. They send action intents to PinNotificationService, build
 * the navto intent that a notification tap sends back to that service, and post or cancel the
 * per-collection notifications that report a finished or failed download. Those notifications use
 * the collection's entity id hash as their id, which is how dismissSwipeableDownloadNotification
 * finds one again. Their large icon comes only from a thumbnail already in the Glide disk cache.
 * The class also decides whether a download exception is worth retrying.
 */
package com.prirerex.Android.collectionview.pinning;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.signature.EmptySignature;
import com.prirerex.Android.MainApplication;
import com.prirerex.Android.R;
import com.prirerex.Android.ViewerExceptionCode;
import com.prirerex.Android.configuration.SettingsService;
import com.prirerex.Android.debug.log.DpsLog;
import com.prirerex.Android.debug.log.DpsLogCategory;
import com.prirerex.Android.glide.DpsDiskLruCacheWrapper;
import com.prirerex.Android.glide.DpsOriginalKey;
import com.prirerex.Android.image.BitmapFactory;
import com.prirerex.Android.model.Collection;
import com.prirerex.Android.operation.exceptions.DistributionException;
import com.prirerex.Android.utils.UiUtils;

import java.io.File;
import java.io.IOException;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * One instance per object graph; the settings service and bitmap factory serve only the large-icon
 * lookup.
 */
@Singleton
public class PinUtils {
    private final SettingsService _settingsService;
    private final BitmapFactory _bitmapFactory;

    @Inject
    public PinUtils(SettingsService settingsService, BitmapFactory bitmapFactory) {
        _settingsService = settingsService;
        _bitmapFactory = bitmapFactory;
    }

    /**
     * The explicit package and class name mean only the named service receives the intent, which
     * is started through the application context so any caller can use it.
     */
    public void sendServiceAction(String action, String packageName, String cannonicalClassName) {
        DpsLog.d(DpsLogCategory.PINNING, "Sending intent with action %s", action);
        Intent intent = new Intent(action);
        intent.setClassName(packageName, cannonicalClassName);
        MainApplication.getAppContext().startService(intent);
    }

    public NotificationCompat.Builder createNotificationBuilder(Context context) {
        // No channel id is set here; PinNotificationService adds one on API 26+ before posting.
        return new NotificationCompat.Builder(context);
    }

    public NotificationManager getNotificationManager(Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public Intent getNavToIntent(Collection collection) {
        Intent navToIntent = new Intent("dps.action.NAVTO", Uri.parse("navto://collection/" + collection.getName() + "?openTo=browsePage"));
        return navToIntent;
    }

    /**
     * Posts one auto-cancelling notification per collection. A new result for the same collection
     * replaces the old one, because the id comes from its entity id.
     */
    private void showDownloadNotification(Collection collection, String subtext, int smallIcon) {

        Context context = MainApplication.getAppContext();

        NotificationCompat.Builder notificationBuilder;

        // On API 26+ the builder names the channel that PinNotificationService.onCreate creates.
        if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1){
            notificationBuilder = new NotificationCompat.Builder(context);
        } else {
            notificationBuilder = new NotificationCompat.Builder(context, "notification_channel_id");
        }
        notificationBuilder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        notificationBuilder.setCategory(NotificationCompat.CATEGORY_PROGRESS);
        notificationBuilder.setSmallIcon(smallIcon);
        setNotificationLargeIcon(notificationBuilder, collection);

        String title = (collection.getTitle() == null) ? "" : collection.getTitle();

        notificationBuilder.setContentTitle(title);
        notificationBuilder.setContentText(subtext);

        Intent navToIntent = getNavToIntent(collection);
        navToIntent.setClassName(PinNotificationService.PACKAGE_NAME, PinNotificationService.CANONICAL_CLASS_NAME);
        // A one-shot PendingIntent that targets the service rather than an activity, so a tap can
        // navigate in place when a CollectionActivity is already in front.
        PendingIntent pendingIntent = PendingIntent.getService(context, 0, navToIntent, PendingIntent.FLAG_ONE_SHOT);
        notificationBuilder.setContentIntent(pendingIntent);

        notificationBuilder.setAutoCancel(true);

        // Each collection gets its own notification id
        int notificationId = collection.getEntityId().hashCode();
        NotificationManager manager = getNotificationManager(context);
        manager.notify(notificationId, notificationBuilder.build());
    }

    /**
     * The three public show methods differ only in their subtext resource and system icon; both
     * failure variants use the warning icon.
     */
    public void showDownloadCompletedNotification(Collection collection) {
        String subtext = MainApplication.getResourceString(R.string.pin_notification_download_complete);
        showDownloadNotification(collection, subtext, android.R.drawable.stat_sys_download_done);
    }

    public void showDownloadFailedNoInternetNotification(Collection collection) {
        String subtext = MainApplication.getResourceString(R.string.pin_notification_no_internet);
        showDownloadNotification(collection, subtext, android.R.drawable.stat_sys_warning);
    }

    public void showDownloadFailedContentNotFoundNotification(Collection collection) {
        String subtext = MainApplication.getResourceString(R.string.pin_notification_content_not_found);
        showDownloadNotification(collection, subtext, android.R.drawable.stat_sys_warning);
    }

    public void dismissSwipeableDownloadNotification(Collection collection) {
        NotificationManager manager = getNotificationManager(MainApplication.getAppContext());
        // Uses the same entity id hash as showDownloadNotification, so only this collection's
        // result notification is removed, never the foreground progress notification.
        manager.cancel(collection.getEntityId().hashCode());
    }

    /**
     * Searches only Glide's disk cache, never the network. For each thumbnail href in turn it
     * builds the delivery URL, derives Glide's cache key with an empty signature, and asks the
     * cache for a file. The first hit is decoded to the 64dp square icon size. An href whose URL
     * fails is skipped, and a missing cache or no hit leaves the builder without a large icon.
     */
    private void setNotificationLargeIcon(NotificationCompat.Builder notificationBuilder, Collection collection) {
        // A collection without a thumbnail gets no large icon.
        if (collection.getDynamicThumbnailHref() == null) return;
        // Notification icon is 64dp x 64dp
        int notificationIconPixelSize = UiUtils.dpToPx(MainApplication.getAppContext().getResources().getDisplayMetrics(), 64.0F);
        // Get thumbnail hrefs
        List<String> possibleCachedThumbnailHrefs = collection.getDynamicThumbnailHref().getHrefsForAllSizes();
        File bitmapFile = null;
        // Try to find glide cache for each href
        for (String href : possibleCachedThumbnailHrefs) {

            String ci = null;
            try {
                ci = _settingsService.createDeliveryUrl(collection.getId(), href);
            } catch (IOException exception) {
                DpsLog.e(DpsLogCategory.PINNING, exception, "Failed to create url for notification icon for collection \"%s\"", collection.getName());
                continue;
            }

            GlideUrl url = new GlideUrl(ci);
            DpsOriginalKey key = new DpsOriginalKey(url.getCacheKey(), EmptySignature.obtain());
            // When the cache wrapper is absent, this href finds no file and the loop moves on.
            if(DpsDiskLruCacheWrapper.get()!=null){
                bitmapFile = DpsDiskLruCacheWrapper.get().get(key);
            } else {
                bitmapFile = null;
            }

            if (bitmapFile != null) {
                DpsLog.d(DpsLogCategory.PINNING, "Found glide cached thumbnail for href %s", href);
                break;
            }
        }

        if (bitmapFile != null) {
            // Found a cached thumbnail, so load it
            Bitmap cachedBitmap = _bitmapFactory.decodeFileWithoutBitmapPool(bitmapFile, notificationIconPixelSize, notificationIconPixelSize);
            if (cachedBitmap != null) {
                DpsLog.d(DpsLogCategory.PINNING, "Setting large icon to notification - width=%d, height=%d, collection=%s",
                        cachedBitmap.getWidth(),
                        cachedBitmap.getHeight(),
                        collection.getName());
                notificationBuilder.setLargeIcon(cachedBitmap);
            } else {
                DpsLog.d(DpsLogCategory.PINNING, "Failed to decode bitmap for file %s", bitmapFile);
            }
        } else {
            // No cached thumbnail to show for notification icon
            DpsLog.d(DpsLogCategory.PINNING, "Glide did not have a cached thumbnail to display for the download notification for collection \"%s\"", collection.getName());
        }
    }

    /**
     * @param exception The exception thrown by the operation
     * @return Whether the exception thrown by the operation is recoverable if we try again.
     */
    public boolean isRecoverableException(DistributionException exception) {
        // Examples: BAD_RESPONSE with 503 gives true, BAD_RESPONSE with 404 gives false, and 401
        // gives true whatever the error code. A 403 refuses the file to this reader (signed with the
        // reader's entitlement, or already retried with a fresh token): a later try gets the same
        // answer, so it is not recoverable and the pin ends in its error state.
        ViewerExceptionCode code = exception.getErrorCode();
        int httpCode = exception.getResponseCode();
        // NETWORK_UNAVAILABLE and NOT_ENOUGH_SPACE_TO_DOWNLOAD count as recoverable whatever the
        // HTTP code. Every other error code, including BAD_RESPONSE below 500, gives false unless
        // the HTTP code is 401.
        return code == ViewerExceptionCode.NETWORK_UNAVAILABLE
                || code == ViewerExceptionCode.NOT_ENOUGH_SPACE_TO_DOWNLOAD
                || httpCode == 401 // Unauthorized
                || (code == ViewerExceptionCode.BAD_RESPONSE && httpCode >= 500); // Server error
    }
}
