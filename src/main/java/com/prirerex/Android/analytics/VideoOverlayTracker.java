package com.prirerex.Android.analytics;

import com.adobe.mobile.Media;
import com.adobe.mobile.MediaSettings;
import com.prirerex.Android.MainApplication;
import com.prirerex.Android.articlemodel.Overlay;
import com.prirerex.Android.debug.log.DpsLog;
import com.prirerex.Android.debug.log.DpsLogCategory;
import com.prirerex.Android.model.Article;
import com.prirerex.Android.model.joins.CollectionElement;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Subclass of OverlayTracker for tracking video overlay analytics.
 * <p/>
 * This class extends OverlayTracker to add additional methods
 * for tracking the analytics of a video overlay.
 */
public class VideoOverlayTracker extends OverlayTracker {
    /**
     * The metrics sent along with each video media tracking call.
     */
    protected Map<String, Object> _mediaMetrics = new ConcurrentHashMap<String, Object>();

    /**
     * The state of the video relative to playback.
     */
    public enum VideoPlayState {
        /**
         * Media settings have not been initialized yet.
         */
        UNINITIALIZED,

        /**
         * The video has started playing.
         */
        PLAYING,

        /**
         * The video is currently paused.
         */
        PAUSED,

        /**
         * The video has been stopped.
         */
        STOPPED
    }

    /**
     * Starts UNINITIALIZED so that the first trackVideoStart builds the media settings. Later
     * calls move only between PLAYING, PAUSED and STOPPED and never return to UNINITIALIZED.
     */
    private VideoPlayState _videoPlayState = VideoPlayState.UNINITIALIZED;
    /**
     * Makes trackStart and trackStop alternate. A start is forwarded only when not already
     * started, and a stop only after a forwarded start.
     */
    private AtomicBoolean _isOverlayStarted = new AtomicBoolean(false);
    private final Object _videoPlayStateLock = new Object();

    /**
     * Creates a new, initialized Video Overlay Tracker object for the given DPS objects.
     *
     * @param overlay        The overlay being tracked.
     * @param article        The article that the overlay appeared in.
     * @param collectionElem The collection element that ultimately provided the content.
     */
    public VideoOverlayTracker(Overlay overlay, Article article, CollectionElement collectionElem) {
        super(overlay, article, collectionElem);
        // Injection runs after super(), so the parent constructor has finished before any injected
        // fields are set.
        MainApplication.getApplication().getApplicationGraph().inject(this);
    }

    //region Video Tracking Methods
    @Override
    public void trackStart(boolean isAutoplay) {
        //Only track the start once
        if (_isOverlayStarted.compareAndSet(false, true)) {
            // compareAndSet makes check-and-set one step, so a second concurrent trackStart sees
            // true and is dropped.
            super.trackStart(isAutoplay);
        }
    }

    @Override
    public void trackStop() {
        // A stop without a prior start is dropped. After a stop, the next trackStart is forwarded
        // again.
        if (_isOverlayStarted.compareAndSet(true, false)) {
            super.trackStop();
        }
    }

    /**
     * Tracks the start of a new video.
     *
     * @param duration The total duration of the overlay in milliseconds.
     * @param position The offset position of the overlay in milliseconds.
     * @post duration will be stored in DPS Manager's analytics. It will be stored as
     * a floor value of seconds.
     */
    public void trackVideoStart(int duration, int position) {
        synchronized (_videoPlayStateLock) {
            /*
             * The media settings are only initialized the first time the video starts.
             */
            if (_videoPlayState == VideoPlayState.UNINITIALIZED) {
                // Duration is read only here; once the settings exist, later calls ignore their
                // duration argument.
                initializeMediaSettings(duration);
            }

            /*
             * If the video is not already playing (uninitialized, paused or stopped),
             * send the start event.
             */
            if (_videoPlayState != VideoPlayState.PLAYING) {
                //track the video start event
                _mediaMetrics.put("progress", Math.ceil(position / 1000.0));
                // Progress is rounded up to whole seconds: position 1500 ms sends 2.0, while
                // duration is rounded down when the settings are built.
                _tracker.trackMedia("VideoStart", _mediaMetrics);

                // Also reached from STOPPED, so a stopped video can be started again and send
                // another VideoStart.
                _videoPlayState = VideoPlayState.PLAYING;
            }
        }
    }

    /**
     * Tracks the closing or completion of a video.
     *
     * @param position The offset position of the video in milliseconds.
     * @post The position value will be stored in DPS Manager's analytics. It will be
     * stored as a ceiling value of seconds.
     */
    public void trackVideoStop(int position) {
        // Checks for stored settings rather than the play state. Before any trackVideoStart, this
        // call only logs a warning and sends nothing.
        if (!_mediaMetrics.containsKey("mediaSettings")) {
            DpsLog.w(DpsLogCategory.ANALYTICS, "MediaSettings has not yet been initialized. VideoStart was never called");
            return;
        }

        /*
         * We only want to update the stopped state if the state is not currently stopped.
         */
        synchronized (_videoPlayStateLock) {
            // Repeated stops send a single VideoStop. A stop from PLAYING or PAUSED is sent.
            if (_videoPlayState != VideoPlayState.STOPPED) {
                //track the video stop event
                _mediaMetrics.put("progress", Math.ceil(position / 1000.0));
                _tracker.trackMedia("VideoStop", _mediaMetrics);

                _videoPlayState = VideoPlayState.STOPPED;
            }
        }
    }

    /**
     * Tracks the pausing of a video
     *
     * @param position The offset position in milliseconds at which the video was paused.
     * @post position will be stored in DPS Manager's analytics as a ceiling value of seconds.
     */
    public void trackVideoPause(int position) {
        if (!_mediaMetrics.containsKey("mediaSettings")) {
            DpsLog.w(DpsLogCategory.ANALYTICS, "MediaSettings has not yet been initialized. VideoStart was never called");
            return;
        }

        synchronized (_videoPlayStateLock) {
            // A pause is reported only from PLAYING. Pausing a stopped or already paused video
            // sends nothing.
            if (_videoPlayState != VideoPlayState.PAUSED && _videoPlayState != VideoPlayState.STOPPED) {
                //track the video pause event
                _mediaMetrics.put("progress", Math.ceil(position / 1000.0));
                _tracker.trackMedia("VideoPause", _mediaMetrics);

                _videoPlayState = VideoPlayState.PAUSED;
            }
        }
    }

    /**
     * Tracks the resumption of a video that was previously paused.
     *
     * @param position The offset position in milliseconds of the video.
     * @post position will be stored in DPS Manager's analytics as a ceiling value of seconds.
     */
    public void trackVideoResume(int position) {
        if (!_mediaMetrics.containsKey("mediaSettings")) {
            DpsLog.w(DpsLogCategory.ANALYTICS, "MediaSettings has not yet been initialized. VideoStart was never called");
            return;
        }

        synchronized (_videoPlayStateLock) {
            // Sent from PAUSED and also from STOPPED, so a stopped video can restart under a
            // VideoResume event.
            if (_videoPlayState != VideoPlayState.PLAYING) {
                //track the video resume event
                _mediaMetrics.put("progress", Math.ceil(position / 1000.0));
                _tracker.trackMedia("VideoResume", _mediaMetrics);

                _videoPlayState = VideoPlayState.PLAYING;
            }
        }
    }

    private void initializeMediaSettings(int duration) {
        // A second guard besides the UNINITIALIZED check; a repeat call only logs a warning.
        if (!_mediaMetrics.containsKey("mediaSettings")) {
            String videoName = (String) _overlayMetrics.getData("id");
            // Duration is rounded down to whole seconds: 90999 ms gives 90.0. The name is the
            // overlay's "id" metric, which is null if no id was set.
            MediaSettings mediaSettings = Media.settingsWith(videoName, Math.floor(duration / 1000.0), "Android Native Player", "Android Native Player Id");
            // Milestones are a comma-separated list, and segmentByMilestones splits playback
            // reporting at those marks.
            mediaSettings.milestones = "25,50,75";
            mediaSettings.segmentByMilestones = true;
            mediaSettings.completeCloseOffsetThreshold = 2;

            // Both entries travel in _mediaMetrics, so every trackMedia call carries the name and
            // settings.
            if (videoName != null) {
                _mediaMetrics.put("videoName", videoName);
            }
            _mediaMetrics.put("mediaSettings", mediaSettings);

        } else {
            DpsLog.w(DpsLogCategory.ANALYTICS, "MediaSettings has already been initialized. MediaSettings should only be initialized once");
        }
    }
    //endregion
}
