/*
 * Plays a video overlay built by the overlay factory inside the focused home collection and checks
 * three behaviours. The first is playback in place that carries over into the fullscreen activity
 * its button starts. The second is a start action that stays open while the video plays, and the
 * third is a pause when the screen stops after the view took playback focus back. Each test builds
 * its view through inContextVideo, which registers the clip with Robolectric's shadow media player
 * and puts the view in view before returning it. States are read from the CustomVideoView inside
 * the overlay and polled, since they change after the calls that trigger them.
 */
package com.prirerex.Android.content.overlays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;

import com.prirerex.Android.MainApplication;
import com.prirerex.Android.R;
import com.prirerex.Android.TestScreen;
import com.prirerex.Android.TestServer;
import com.prirerex.Android.articlemodel.OnEventOverlayBinding;
import com.prirerex.Android.articlemodel.StartOverlayAction;
import com.prirerex.Android.articlemodel.VideoOverlay;
import com.prirerex.Android.collectionview.CollectionActivity;
import com.prirerex.Android.collectionview.CollectionContext;
import com.prirerex.Android.collectionview.DynamicContentContext;
import com.prirerex.Android.content.MediaPlaybackManager;
import com.prirerex.Android.content.overlays.binding.IOverlayActionTarget;
import com.prirerex.Android.model.Article;
import com.prirerex.Android.model.vo.ArticleDescriptor;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * A video overlay built by OverlayFactory in the main screen's collection context plays in its
 * CustomVideoView, and its fullscreen button opens FullscreenVideoActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoOverlayPlaybackTest {
    @Test
    public void videoPlaysInContextAndGoesFullscreen() throws Exception {
        CollectionActivity activity = TestScreen.launchHome();
        final VideoOverlayView view = inContextVideo(activity);
        // Playing through the delegate, not a click, starts playback; the wait then polls the
        // inner video view until it reports PLAYING.
        view.getPlayDelegate().play();
        final CustomVideoView videoView = view.findViewById(R.id.videoView);
        TestScreen.waitUntil("the video playing", new TestScreen.Condition() {
            @Override
            public boolean holds() {
                return videoView.getState() == CustomVideoView.State.PLAYING;
            }
        });

        view.findViewById(R.id.buttonFullscreen).performClick();
        TestScreen.waitUntil("the fullscreen activity", new TestScreen.Condition() {
            @Override
            public boolean holds() {
                // peek leaves the recorded intent in place, so the next line can take it with
                // getNextStartedActivity.
                return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
            }
        });
        Intent fullscreen = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(FullscreenVideoActivity.class.getName(), fullscreen.getComponent().getClassName());
        // The fullscreen activity goes on playing the same video.
        FullscreenVideoActivity player = Robolectric.buildActivity(FullscreenVideoActivity.class, fullscreen).setup().get();
        // The fullscreen activity is built from the exact intent the button sent, so what that
        // intent carries decides what it plays.
        final CustomVideoView fullscreenVideo = player.findViewById(R.id.videoView);
        TestScreen.waitUntil("the fullscreen video playing", new TestScreen.Condition() {
            @Override
            public boolean holds() {
                return fullscreenVideo.getState() == CustomVideoView.State.PLAYING;
            }
        });
    }

    @Test
    public void startActionIsNotCancelledWhenThePlayStarts() throws Exception {
        CollectionActivity activity = TestScreen.launchHome();
        final VideoOverlayView view = inContextVideo(activity);
        // The action posts to the view, which runs once the view is in a window.
        activity.addContentView(view, view.getLayoutParams());
        // cancel sets this flag and done does nothing, since the test only checks that no cancel
        // came.
        final boolean[] cancelled = {false};
        view.executeAction(new StartOverlayAction(), new IOverlayActionTarget.ExecutionDelegate() {
            @Override public void done() { }
            @Override public void cancel() { cancelled[0] = true; }
        }, OnEventOverlayBinding.Type.CLICK);
        final CustomVideoView videoView = view.findViewById(R.id.videoView);
        TestScreen.waitUntil("the video playing", () -> videoView.getState() == CustomVideoView.State.PLAYING);
        // The action stays pending until the video finishes, so a sequence goes on after it.
        assertFalse(cancelled[0]);
    }

    @Test
    public void stoppingTheScreenPausesAVideoThatTookTheFocusBack() throws Exception {
        // This test drives the activity through its own controller rather than launchHome, so it
        // can pause and stop the screen later. The server is fetched first so it is running before
        // the activity is set up.
        TestServer.get();
        ActivityController<CollectionActivity> screen = Robolectric.buildActivity(CollectionActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        TestScreen.waitForFocus(screen.get(), "home");
        final VideoOverlayView view = inContextVideo(screen.get());
        final CustomVideoView videoView = view.findViewById(R.id.videoView);
        view.getPlayDelegate().play();
        TestScreen.waitUntil("the video playing", () -> videoView.getState() == CustomVideoView.State.PLAYING);
        // Going fullscreen gives up the focus; playing in place again takes it back.
        MainApplication.getApplication().getApplicationGraph().get(MediaPlaybackManager.class).setFocusContent(null, null);
        view.getPlayDelegate().play();
        TestScreen.waitUntil("the video playing again", () -> videoView.getState() == CustomVideoView.State.PLAYING);

        // Pause, then stop, in the order Android delivers them; afterwards the video must no
        // longer be PLAYING.
        screen.pause().stop();
        assertNotEquals(CustomVideoView.State.PLAYING, videoView.getState());
    }

    /**
     * A video overlay of the gallery article, built by OverlayFactory in the main screen's collection
     * context and in view.
     */
    private static VideoOverlayView inContextVideo(CollectionActivity activity) {
        // The content context ties the overlay to a gallery article in the focused collection,
        // with an empty list as its third argument.
        CollectionContext context = activity.getFocusCollectionFragment().getCollectionContext();
        ArticleDescriptor descriptor = new ArticleDescriptor();
        descriptor.entityId = "urn:sample:article:gallery";
        descriptor.name = "gallery";
        DynamicContentContext contentContext = new DynamicContentContext(context.getCollectionElement(), new Article(descriptor), new ArrayList<>());

        // A 320x180 overlay that plays a local file URI.
        VideoOverlay video = new VideoOverlay("clip");
        video.bounds = new Rect(0, 0, 320, 180);
        video.uri = Uri.parse("file:///sdcard/clip.mp4");
        // Registering the URI with ShadowMediaPlayer gives the shadow player a 5000 ms clip with
        // no preparation delay, so playback can begin in the test.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), video.uri),
                new ShadowMediaPlayer.MediaInfo(5000, 0));
        OverlayFactory factory = MainApplication.getApplication().getApplicationGraph().get(OverlayFactory.class);
        // Unlike the button test, no data store is passed; the cast holds only if the factory
        // makes a VideoOverlayView for a VideoOverlay.
        final VideoOverlayView view = (VideoOverlayView) factory.contentForOverlay(context, contentContext, video, 1f, null);
        // Putting the view in view here means each caller starts from an overlay that is already
        // live.
        view.getLifecycleDelegate().onInView();
        return view;
    }
}
