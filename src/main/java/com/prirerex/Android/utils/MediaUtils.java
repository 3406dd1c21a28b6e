package com.prirerex.Android.utils;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RemoteControlClient;

import com.prirerex.Android.MainApplication;
import com.prirerex.Android.content.overlays.AudioPlayable;
import com.prirerex.Android.content.overlays.BackgroundAudioService;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Centralizes control of audio playback and media button handling
 * 
 */
@Singleton
public class MediaUtils {
    /**
     * Obtained once from the application context and shared by every caller.
     */
    private final AudioManager _audioManager;

    @Inject
    public MediaUtils() {
        _audioManager = (AudioManager)MainApplication.getAppContext().getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * Registers the media button receiver with given class
     * 
     * @param receiver The BroadcasterReceiver that will handle media button
     */
    public void registerMediaButtonEventReceiver(BroadcastReceiver receiver) {
        // register media button receiver
        ComponentName componentName = new ComponentName(MainApplication.getAppContext()
                .getPackageName(), receiver.getClass().getName());
        // Only the receiver's class name is used; the passed instance itself is never registered.
        _audioManager.registerMediaButtonEventReceiver(componentName);
    }

    /**
     * Registers remote control client for background music control
     * @param receiver
     * @return RemoteControlClient
     */
    public RemoteControlClient registerRemoteControlClient(BroadcastReceiver receiver) {        
    	// The remote control client is driven by the same media button component, so that
    	// component is registered first.
    	registerMediaButtonEventReceiver(receiver);
    	
    	// also register remote control client
        ComponentName componentName = new ComponentName(MainApplication.getAppContext().getPackageName(), receiver.getClass().getName());
        Intent mediaButtonIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
        mediaButtonIntent.setComponent(componentName);
        // Request code 0 with no other flags means repeated calls for the same receiver resolve to
        // one matching PendingIntent; from Android 12 it must say it is immutable.
        PendingIntent mediaPendingIntent = PendingIntent.getBroadcast(MainApplication.getAppContext(), 0, mediaButtonIntent, PendingIntent.FLAG_IMMUTABLE);
        
        RemoteControlClient client = new RemoteControlClient(mediaPendingIntent);
        _audioManager.registerRemoteControlClient(client);
        // Only play, pause and stop controls are exposed to the system.
        int flag = RemoteControlClient.FLAG_KEY_MEDIA_PLAY | RemoteControlClient.FLAG_KEY_MEDIA_PAUSE | RemoteControlClient.FLAG_KEY_MEDIA_STOP;
        client.setTransportControlFlags(flag);
        
        // The caller owns this client and must hand it back to unregisterRemoteControlClient.
        return client;
    }
    
    /**
     * Unregister the remote control client
     * @param client
     */
    public void unregisterRemoteControlClient(RemoteControlClient client) {
    	_audioManager.unregisterRemoteControlClient(client);
    }
    
    /**
     * Returns the Android Audio Manager.
     * 
     * @return The Android Audio Manager.
     */
    public AudioManager getAudioManager() {
        return _audioManager;
    }
    
	/**
	 * Gets an audio player.
	 *
	 * @return A MediaPlayer that can play audio files.
	 */
    public MediaPlayer getMediaPlayer() {
    	// Returns a new player on each call; the caller is responsible for releasing it.
    	return new MediaPlayer();
    }
    
	/**
	 * Start the background audio service.
	 * 
	 * @param playable - the playable whose audio overlay uri is passed to the service
	 * @param action - the intent action for the service
	 */
	public void startBackgroundAudioService(AudioPlayable playable, String action) {
		// create intent with uri
		Intent intent = new Intent(action);
		// String.valueOf turns a null uri into the text "null" rather than omitting the extra.
		intent.putExtra("playable_uri", String.valueOf(playable.getAudioOverlay().uri));
		// The explicit class name sends the intent to the service whatever the action is.
		intent.setClassName(BackgroundAudioService.PACKAGE_NAME, BackgroundAudioService.CLASS_NAME);

		// start the service
		MainApplication.getAppContext().startService(intent);
	}
}
