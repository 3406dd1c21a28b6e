/*
 * Tracks one foreground playable, the background audio and a fullscreen video overlay, and stops
 * or pauses them as focus, fragments and audio output change. setFocusContent and
 * setBackgroundAudioPlayable each stop what the new content replaces.
 * updateNoisyReceiverRegistration then keeps this receiver registered for the audio-becoming-noisy
 * broadcast while either is held and unregisters it when both are gone. Background audio is
 * mirrored to a remote control client and a background audio service, kept current by a play-state
 * listener. onReceive pauses audio when output turns noisy and turns media buttons into service
 * actions for the background audio.
 */
package com.prirerex.Android.content;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.RemoteControlClient;
import android.os.Build;
import android.view.KeyEvent;

import com.prirerex.Android.MainApplication;
import com.prirerex.Android.articlemodel.AudioOverlay;
import com.prirerex.Android.collectionview.CollectionFragment;
import com.prirerex.Android.collectionview.model.VideoOverlayViewModel;
import com.prirerex.Android.content.delegates.IPlayable;
import com.prirerex.Android.content.overlays.AudioPlayable;
import com.prirerex.Android.debug.log.DpsLog;
import com.prirerex.Android.debug.log.DpsLogCategory;
import com.prirerex.Android.signal.Signal;
import com.prirerex.Android.utils.MediaUtils;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class MediaPlaybackManager extends BroadcastReceiver
{
    /**
     * Static, so the background audio is shared by every instance of the class.
     */
    private static AudioPlayable _backgroundAudioPlayable = null;

    private VideoOverlayViewModel _fullscreenVideoOverlay = null;
    private IPlayableContent _foregroundPlayable = null;

    private RemoteControlClient _backgroundAudioRemoteControlClient = null;

    @Inject
    MediaUtils _mediaUtils;

    private CollectionFragment _fragment = null;

    /**
     * Records whether this receiver is registered, so register and unregister calls stay paired.
     */
    private boolean _noisyReceiverRegistered = false;

    @Inject
    public MediaPlaybackManager() {
        // When the application exists the instance injects itself from the application graph;
        // otherwise _mediaUtils stays unset until an injector fills it.
        if (MainApplication.getApplication() != null) {
            MainApplication.getApplication().getApplicationGraph().inject(this);
        }
    }

    public synchronized void setFullscreenVideoOverlay(VideoOverlayViewModel overlay) {
        _fullscreenVideoOverlay = overlay;
    }

    public synchronized VideoOverlayViewModel getFullscreenVideoOverlay() {
        return _fullscreenVideoOverlay;
    }

    public void setFocusContent(IPlayableContent newFocusContent, CollectionFragment fragment) {

        // Stop the previous foreground playable, and the background audio when new content takes focus.

        if (_foregroundPlayable != newFocusContent) {
            // Foreground content is always stopped; background audio only when the new content is
            // non-null, so clearing focus leaves the audio alone.
            stopPlayables(newFocusContent != null, true);
            _foregroundPlayable = newFocusContent;
            if (_fragment != fragment) {
                if (_fragment != null) {
                    // The stopped-signal handler moves with the fragment, so only the current
                    // fragment's stop pauses media.
                    _fragment.getStoppedSignal().remove(_fragmentPausedHandler);
                }
                // A null fragment is kept too, so setting the same fragment again adds the
                // handler back.
                _fragment = fragment;
                if (fragment != null) {
                    _fragment.getStoppedSignal().add(_fragmentPausedHandler);
                }
            }
        }
        updateNoisyReceiverRegistration();
    }

    public void setBackgroundAudioPlayable(AudioPlayable newAudio) {

        if (_backgroundAudioPlayable != newAudio) {
            // The old background audio is always paused and released; the foreground playable only
            // when new audio arrives.
            stopPlayables(true, newAudio != null);

            if (_backgroundAudioPlayable != null) {
                // Detaching the listener keeps the released audio from updating the notification
                // or remote client.
                _backgroundAudioPlayable.getPlayDelegate().setOnPlayStateChangedListener(null);
            }

            _backgroundAudioPlayable = newAudio;

            if (_backgroundAudioPlayable != null) {
                _backgroundAudioPlayable.getPlayDelegate().setOnPlayStateChangedListener(_backgroundAudioPlayStateListener);
                // Firing the listener once with the current state updates the notification service
                // at once; on first use the remote client is still null here, so only the service
                // is touched.
                _backgroundAudioPlayStateListener.onPlayStateChange(_backgroundAudioPlayable, _backgroundAudioPlayable.getPlayDelegate().getPlayState());
            }
        }

        // Runs on every call with audio set, even for the same audio, registering the client and
        // rewriting its metadata.
        if (_backgroundAudioPlayable != null) {
            _backgroundAudioRemoteControlClient = _mediaUtils.registerRemoteControlClient(this);

            // One subtext line fills author, artist and album alike.
            String artistAlbumTitle = _backgroundAudioPlayable.getDisplaySubtext();

            RemoteControlClient.MetadataEditor editor = _backgroundAudioRemoteControlClient.editMetadata(true);
            editor.putString(MediaMetadataRetriever.METADATA_KEY_TITLE, _backgroundAudioPlayable.getDisplayTitle());
            editor.putString(MediaMetadataRetriever.METADATA_KEY_AUTHOR, artistAlbumTitle);
            editor.putString(MediaMetadataRetriever.METADATA_KEY_ARTIST, artistAlbumTitle);
            editor.putString(MediaMetadataRetriever.METADATA_KEY_ALBUM, artistAlbumTitle);
            editor.putLong(MediaMetadataRetriever.METADATA_KEY_DURATION, _backgroundAudioPlayable.getDuration());

            // Nothing reaches the client until apply is called.
            editor.apply();

            _backgroundAudioRemoteControlClient.setPlaybackState(RemoteControlClient.PLAYSTATE_PLAYING);
        } else if (_backgroundAudioRemoteControlClient != null) {
            // With no audio left the client is unregistered and dropped, so the listener's client
            // update is skipped afterwards.
            _mediaUtils.unregisterRemoteControlClient(_backgroundAudioRemoteControlClient);
            _backgroundAudioRemoteControlClient = null;
        }
        updateNoisyReceiverRegistration();
    }

    /**
     * Audio becoming noisy reaches only receivers registered while the app runs, so this manager
     * listens for it while it holds something that plays.
     */
    private void updateNoisyReceiverRegistration() {
        // Example: clearing focus while background audio remains keeps wanted true, so nothing
        // changes; clearing both turns it false and unregisters once.
        boolean wanted = _foregroundPlayable != null || _backgroundAudioPlayable != null;
        if (wanted != _noisyReceiverRegistered) {
            IntentFilter noisy = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
            if (wanted && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // The system's broadcasts still reach a receiver that others may not send to.
                MainApplication.getAppContext().registerReceiver(this, noisy, Context.RECEIVER_NOT_EXPORTED);
            } else if (wanted) {
                MainApplication.getAppContext().registerReceiver(this, noisy);
            } else {
                MainApplication.getAppContext().unregisterReceiver(this);
            }
            // The flag changes only after the call returns, so a throwing register leaves it
            // unchanged.
            _noisyReceiverRegistered = wanted;
        }
    }

    private void stopPlayables(boolean stopBackgroundAudio, boolean stopForegroundContent) {
        // The background field is left set here; only the foreground reference is cleared below.
        if ((_backgroundAudioPlayable != null) && stopBackgroundAudio) {
            _backgroundAudioPlayable.getPlayDelegate().pause();
            _backgroundAudioPlayable.getPlayDelegate().release();
        }

        if ((_foregroundPlayable != null) && stopForegroundContent) {
            // pause it
            _foregroundPlayable.getPlayDelegate().pause();
            _foregroundPlayable.getPlayDelegate().release();
            // Dropping the reference makes a later setFocusContent with the same object count as a
            // change.
            _foregroundPlayable = null;
        }
    }

    public IPlayableContent getFocusContent() {
        return _foregroundPlayable;
    }

    public AudioPlayable getBackgroundAudioPlayable() {
        return _backgroundAudioPlayable;
    }

    public void onFocusEntityChanged() {
        if (_foregroundPlayable != null) {
            // reset it
            _foregroundPlayable.getPlayDelegate().reset();
            _foregroundPlayable.getPlayDelegate().release();
            _foregroundPlayable = null;
        }
        updateNoisyReceiverRegistration();
    }

    private final IPlayable.OnPlayStateChangedListener _backgroundAudioPlayStateListener = new IPlayable.OnPlayStateChangedListener() {
        @Override
        public void onPlayStateChange(IPlayableContent playableContent, IPlayable.PlayState newPlayState) {
            // Events from any playable other than the current background audio are ignored.
            if (_backgroundAudioPlayable == playableContent) {
                // Each state change refreshes the background audio notification through the
                // service.
                _mediaUtils.startBackgroundAudioService(_backgroundAudioPlayable, "UPDATE_BACKGROUND_AUDIO_NOTIFICATION");

                // Every state other than playing is reported as paused.
                if (_backgroundAudioRemoteControlClient != null) {
                    _backgroundAudioRemoteControlClient.setPlaybackState(
                        newPlayState == IPlayable.PlayState.PLAYING
                            ? RemoteControlClient.PLAYSTATE_PLAYING
                            : RemoteControlClient.PLAYSTATE_PAUSED);
                }
            }
        }
    };

    /**
     * Pauses and releases the foreground playable when the focused fragment is stopped.
     */
    private final Signal.Handler<Void> _fragmentPausedHandler = new Signal.Handler<Void>() {
        @Override
        public void onDispatch(Void ignored) {
            if ((_fragment.getActivity() == null) || _fragment.getActivity().isChangingConfigurations()) {
                // Without an activity, or while the configuration changes, media keeps its focus
                return;
            }

            // Pause the previous foreground playable.
            if (_foregroundPlayable != null) {
                // The playable is paused and released on every qualifying stop, but the reference
                // is kept unless the activity finishes, so getFocusContent still returns it after
                // a plain stop.
                _foregroundPlayable.getPlayDelegate().pause();
                _foregroundPlayable.getPlayDelegate().release();

                if (_fragment.getActivity().isFinishing()) {
                    // Clear the foreground playable only if the activity is finishing.
                    _foregroundPlayable = null;
                }
            }
        }
    };

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // The key event is read for every intent but used only for media buttons.
        KeyEvent keyEvent = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);

        if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(action)) {
            // Foreground content is paused only when it is audio; other playables keep playing.
            if (_foregroundPlayable instanceof AudioPlayable) {
                IPlayable playable = _foregroundPlayable.getPlayDelegate();
                AudioOverlay audioOverlay = ((AudioPlayable) _foregroundPlayable).getAudioOverlay();
                DpsLog.d(DpsLogCategory.AUDIO, "Received ACTION_AUDIO_BECOMING_NOISY event. Audio output may have changed. Pausing foreground audio. %s", audioOverlay.id);
                playable.pause();
            }

            if (_backgroundAudioPlayable != null) {
                IPlayable playable = _backgroundAudioPlayable.getPlayDelegate();
                DpsLog.d(DpsLogCategory.AUDIO, "Received ACTION_AUDIO_BECOMING_NOISY event. Audio output may have changed. Pausing background audio. %s", _backgroundAudioPlayable.getAudioOverlay().id);
                playable.pause();
            }
        } else if (Intent.ACTION_MEDIA_BUTTON.equals(action)) {
            // Only the key release triggers an action, so one press sends one command.
            if (_backgroundAudioPlayable != null && keyEvent.getAction() == KeyEvent.ACTION_UP) {
                String serviceAction = null;
                switch (keyEvent.getKeyCode()) {
                    case KeyEvent.KEYCODE_HEADSETHOOK:
                    case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                        serviceAction = "TOGGLE_BACKGROUND_AUDIO";
                        break;
                    case KeyEvent.KEYCODE_MEDIA_STOP:
                        serviceAction = "STOP_BACKGROUND_AUDIO";
                        break;
                    case KeyEvent.KEYCODE_MEDIA_PLAY:
                        serviceAction = "PLAY_BACKGROUND_AUDIO";
                        break;
                    case KeyEvent.KEYCODE_MEDIA_PAUSE:
                        serviceAction = "PAUSE_BACKGROUND_AUDIO";
                        break;
                }

                // Unmapped keys leave the action null and are ignored.
                if (serviceAction != null) {
                    _mediaUtils.startBackgroundAudioService(_backgroundAudioPlayable, serviceAction);
                }
            }
        }
    }
}
