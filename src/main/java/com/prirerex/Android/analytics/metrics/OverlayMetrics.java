package com.prirerex.Android.analytics.metrics;

import com.prirerex.Android.articlemodel.ButtonOverlay;
import com.prirerex.Android.articlemodel.Overlay;
import com.prirerex.Android.articlemodel.VideoOverlay;
import com.prirerex.Android.articlemodel.WebviewOverlay;
import com.prirerex.Android.articlemodel.parser.OverlayType;
import com.prirerex.Android.debug.log.DpsLog;
import com.prirerex.Android.debug.log.DpsLogCategory;

/**
 * An object representing an Overlay to be reported to the DPS analytics
 */
public class OverlayMetrics extends AnalyticsMetrics {

    /**
     * Defines the engagement type of the overlay.
     */
    public enum EngagementType {
        /**
         * The user explicitly initiated the overlay by tapping on it.
         */
        USER_INITIATED("userInitiated"),

        /**
         * The overlay is being displayed automatically.
         */
        AUTO_PLAY("autoPlay");

        private final String _value;

        EngagementType(String value) {
            _value = value;
        }

        @Override
        public String toString() {
            return _value;
        }
    }

    /**
     * A generic constructor for creating a metrics object for overlays.
     *
     * @param engagementType Defines whether or not the user select the overlay or it
     *                       was automatically shown.
     */
    public OverlayMetrics(EngagementType engagementType) {
        super();
        // Stores the enum. Its toString gives "userInitiated" or "autoPlay".
        setData("engagement", engagementType);
    }

    /**
     * Creates a specific overlay metrics object for the given object.
     *
     * @param overlay The overlay that is being tracked.
     */
    public OverlayMetrics(Overlay overlay) {
        super();

        setMetrics(overlay);
    }

    /**
     * Sets the metrics for the given overlay.
     *
     * @param overlay The overlay being tracked.
     */
    public void setMetrics(Overlay overlay) {
        // Clearing also removes any engagement value. A null overlay leaves the object empty.
        clearMetrics();
        if (overlay != null) {
            // The id is kept even when the overlay type is not recognized.
            setData("id", overlay.id);
            if (overlay instanceof VideoOverlay) {
                setData("type", OverlayType.VIDEO);
                // A url is recorded only for video overlays.
                setData("url", ((VideoOverlay) overlay).source);
            } else if (overlay instanceof ButtonOverlay) {
                setData("type", OverlayType.HYPERLINK);
            } else if (overlay instanceof WebviewOverlay) {
                setData("type", OverlayType.WEBVIEW);
            } else {
                DpsLog.w(DpsLogCategory.ANALYTICS, "Unrecognized overlay type");
            }
        } else {
            DpsLog.d(DpsLogCategory.ANALYTICS, "Empty overlay metrics created due to missing overlay");
        }
    }

    /**
     * The prefix to add to the metrics for an overlay.
     *
     * @return The prefix that identifies this object within the analytics.
     */
    @Override
    public String getPrefix() {
        return "dps.rich.";
    }

    @Override
    public String getPageName() {
        // The page name is the overlay id, because these metrics never set "name".
        String pageName = getData("id") instanceof String ? (String) getData("id") : null;
        return pageName;
    }

    /**
     * Instance of this object that represents an EngagementType.USER_INITIATED object.
     */
    public static final OverlayMetrics ENGAGEMENT_USER_INITIATED = new OverlayMetrics(EngagementType.USER_INITIATED);

    /**
     * Instance of this object that represents an EngagementType.AUTO_PLAY object.
     */
    public static final OverlayMetrics ENGAGEMENT_AUTO_PLAY = new OverlayMetrics(EngagementType.AUTO_PLAY);
}
