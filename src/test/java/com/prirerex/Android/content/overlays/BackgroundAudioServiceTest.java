/*
 * Runs background audio through MediaPlaybackManager from the application graph and an
 * AudioPlayable set to keep playing in the background. Playing it leads to a started service
 * intent, which is fed to a built BackgroundAudioService to check its foreground notification. A
 * noisy-audio broadcast must pause playback. Media button intents go through a separate
 * MediaPlaybackManager acting as a receiver; the service intent each produces is passed to the
 * same service, where play/pause resumes playback and stop resets it, stops the service and clears
 * the manager's playable. The @After method clears that playable so later tests don't start with
 * it set.
 */
package com.prirerex.Android.content.overlays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;

import com.prirerex.Android.MainApplication;
import com.prirerex.Android.R;
import com.prirerex.Android.articlemodel.AudioOverlay;
import com.prirerex.Android.content.MediaPlaybackManager;
import com.prirerex.Android.content.delegates.IPlayable;
import com.prirerex.Android.model.Article;
import com.prirerex.Android.model.vo.ArticleDescriptor;
import com.prirerex.Android.utils.MediaUtils;
import com.prirerex.Android.utils.concurrent.ThreadUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Background audio: playing it has MediaPlaybackManager bring up BackgroundAudioService with its
 * notification; noisy audio pauses it, and a media button reaching the receiver the manifest
 * declares becomes the service's play/pause or stop action, which the service carries out.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundAudioServiceTest {
    private MediaPlaybackManager _manager;

    @After
    public void clearBackgroundAudio() {
        // Null when the test failed before fetching the manager, in which case there is nothing to
        // clear.
        if (_manager != null) {
            _manager.setBackgroundAudioPlayable(null);
        }
    }

    private Intent nextStartedService() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
    }

    @Test
    public void postsNotificationAndAnswersMediaButtons() {
        _manager = MainApplication.getApplication().getApplicationGraph().get(MediaPlaybackManager.class);
        ArticleDescriptor descriptor = new ArticleDescriptor();
        descriptor.entityId = "urn:sample:article:gallery";
        descriptor.name = "gallery";
        descriptor.title = "Gallery";
        AudioOverlay overlay = new AudioOverlay("tune");
        overlay.uri = Uri.parse("file:///sdcard/tune.mp3");
        overlay.continuePlayingInBackground = true;
        AudioPlayable playable = new AudioPlayable(new Article(descriptor), overlay, 0,
                MainApplication.getApplication().getApplicationGraph().get(ThreadUtils.class),
                MainApplication.getApplication().getApplicationGraph().get(MediaUtils.class), _manager, null);

        // Robolectric's ShadowMediaPlayer needs media info for the data source before it can play
        // it; here the duration is 60000 ms and the preparation delay is 0.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), overlay.uri), new ShadowMediaPlayer.MediaInfo(60000, 0));

        // Playing background audio hands it to the manager, which has the service show it.
        playable.getPlayDelegate().play();
        // Idling the main looper runs the posted work, so the started service is recorded before
        // it is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent update = nextStartedService();
        assertEquals("UPDATE_BACKGROUND_AUDIO_NOTIFICATION", update.getAction());
        // The start ids go 1, 2, 3 over the three commands sent to this one service instance.
        ServiceController<BackgroundAudioService> service = Robolectric.buildService(BackgroundAudioService.class, update).create().startCommand(0, 1);
        Notification notification = shadowOf(service.get()).getLastForegroundNotification();
        assertNotNull(notification);
        assertEquals(R.layout.view_audio_notification, notification.contentView.getLayoutId());

        // Headphones unplugged: the manager, listening while audio plays, pauses it.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(IPlayable.PlayState.PAUSED, playable.getPlayDelegate().getPlayState());

        // Key presses come to a receiver the system makes from the manifest, not the app's own manager.
        service.withIntent(mediaButton(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, "TOGGLE_BACKGROUND_AUDIO")).startCommand(0, 2);
        assertEquals(IPlayable.PlayState.PLAYING, playable.getPlayDelegate().getPlayState());

        service.withIntent(mediaButton(KeyEvent.KEYCODE_MEDIA_STOP, "STOP_BACKGROUND_AUDIO")).startCommand(0, 3);
        // Stop leaves the playable in RESET, not PAUSED, and the service then stops itself.
        assertEquals(IPlayable.PlayState.RESET, playable.getPlayDelegate().getPlayState());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertNull(_manager.getBackgroundAudioPlayable());
    }

    private Intent mediaButton(int keyCode, String expectedAction) {
        // Only a key-up event is sent for each button.
        Intent button = new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        // A new manager instance receives the button, as a receiver built from the manifest would,
        // separate from the graph's manager.
        new MediaPlaybackManager().onReceive(RuntimeEnvironment.getApplication(), button);
        Intent action;
        // Started services that don't carry the expected action are skipped; the loop also ends
        // when none are left, and the assertion below then fails with the expected action as its
        // message.
        do {
            action = nextStartedService();
        } while (action != null && !expectedAction.equals(action.getAction()));
        assertNotNull(expectedAction, action);
        return action;
    }
}
