/*
 * Runs a foreground service that shows an ongoing notification for the audio playable held by
 * MediaPlaybackManager, and turns the notification's button intents into calls on that playable's
 * delegate. Each start command first re-reads the playable in updatePlayable(), which rebuilds the
 * title, subtext and button intents and reposts the notification. It then dispatches on the intent
 * action. A missing playable or a RESET state stops the service. The RemoteViews and builder
 * created in onCreate are reused by every later update.
 */
package com.prirerex.Android.content.overlays;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.prirerex.Android.MainApplication;
import com.prirerex.Android.R;
import com.prirerex.Android.content.MediaPlaybackManager;
import com.prirerex.Android.content.delegates.IPlayable;
import com.prirerex.Android.debug.log.DpsLog;
import com.prirerex.Android.debug.log.DpsLogCategory;

import javax.inject.Inject;

public class BackgroundAudioService extends Service
{
	/**
	 * Package and class name address the button intents explicitly back to this service.
	 */
	public static final String PACKAGE_NAME = MainApplication.getApplication().getPackageName();
	public static final String CLASS_NAME = BackgroundAudioService.class.getCanonicalName();

	// Dependencies
	@Inject MediaPlaybackManager _mediaPlaybackManager;
	@Inject OverlayFactory _overlayFactory;

	// Private members
	private AudioPlayable _playable = null;
	private RemoteViews _remoteView = null;
	private NotificationCompat.Builder _builder = null;

	@Override
	public void onCreate()
	{
		// Injection must come first because _overlayFactory is used on the next line.
		MainApplication.getApplication().getApplicationGraph().inject(this);
		_remoteView = _overlayFactory.getViewForAudioNotification();
		_remoteView.setImageViewResource(R.id.audio_notification_icon, R.drawable.ic_launcher);
		_builder = _overlayFactory.getBuilderForAudioNotification(this);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			_builder.setSmallIcon(R.drawable.ic_action_play);
		}
		else
		{
			_builder.setSmallIcon(R.drawable.ic_media_play);
		}

		// An ongoing notification cannot be swiped away while the service runs.
		_builder.setOngoing(true);
		_builder.setContent(_remoteView);
		_builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);

		updatePlayable();
	}

	private void updatePlayable()
	{
		_playable = _mediaPlaybackManager.getBackgroundAudioPlayable();
		if (_playable == null)
		{
			DpsLog.d(DpsLogCategory.AUDIO, "Background audio playable is null. Will not display notification.");
			// With no playable registered, the service stops instead of showing a notification or
			// acting on the command.
			stopSelf();
		}
		else
		{
			String playableTitle = _playable.getDisplayTitle();
			_builder.setTicker(playableTitle);
			_remoteView.setTextViewText(R.id.audio_notification_article_title, playableTitle);
			_remoteView.setTextViewText(R.id.audio_notification_publication_title, _playable.getDisplaySubtext());

			Intent playPauseIntent = new Intent("TOGGLE_BACKGROUND_AUDIO");
			playPauseIntent.putExtra("playable_uri", String.valueOf(_playable.getAudioOverlay().uri));
			playPauseIntent.setClassName(PACKAGE_NAME, CLASS_NAME);
			// Both PendingIntents use request code 0, but their actions differ, so they stay
			// distinct. FLAG_UPDATE_CURRENT swaps in the current uri extra; from Android 12 they
			// must say they are immutable.
			PendingIntent playPauseService = PendingIntent.getService(MainApplication.getAppContext(), 0,
					playPauseIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			_remoteView.setOnClickPendingIntent(R.id.audio_notification_play_pause, playPauseService);

			Intent closeIntent = new Intent("STOP_BACKGROUND_AUDIO");
			closeIntent.putExtra("playable_uri", String.valueOf(_playable.getAudioOverlay().uri));
			closeIntent.setClassName(PACKAGE_NAME, CLASS_NAME);
			PendingIntent closeIntentService = PendingIntent.getService(MainApplication.getAppContext(), 0,
					closeIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			_remoteView.setOnClickPendingIntent(R.id.audio_notification_close, closeIntentService);

			// Id 11 is shared with updatePlayState, so each call replaces the same notification
			// rather than adding another.
			startForeground(11, _builder.build());
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// The intent is null when the system restarts the sticky service.
		String action = intent != null ? intent.getAction() : null;

		// Refreshing first makes the action run against the playable currently registered. If none
		// is registered, stopSelf() has been requested and the action is skipped.
		updatePlayable();

		if (_playable != null)
		{
			IPlayable playDelegate = _playable.getPlayDelegate();
			if ("TOGGLE_BACKGROUND_AUDIO".equals(action))
			{
				// The toggle depends on the delegate's current state: PAUSED plays, PLAYING
				// pauses, RESET stops the service, and any other state is ignored.
				switch (playDelegate.getPlayState())
				{
					case PAUSED:
					{
						playDelegate.play();
						break;
					}
					case PLAYING:
					{
						playDelegate.pause();
						break;
					}
					case RESET:
					{
						stopSelf();
						break;
					}
					default:
						break;
				}
			}
			else if ("PLAY_BACKGROUND_AUDIO".equals(action))
			{
				playDelegate.play();
			}
			else if ("PAUSE_BACKGROUND_AUDIO".equals(action))
			{
				playDelegate.pause();
			}
			else if ("UPDATE_BACKGROUND_AUDIO_NOTIFICATION".equals(action))
			{
				// This action changes no playback; it only redraws the play/pause icon to match
				// the state.
				updatePlayState();
			}
			else if ("STOP_BACKGROUND_AUDIO".equals(action))
			{
				// Clearing the manager's background playable after the reset makes later
				// updatePlayable() calls find null and stop the service.
				playDelegate.reset();
				_mediaPlaybackManager.setBackgroundAudioPlayable(null);
				stopSelf();
			}
		}

		return START_STICKY;
	}

	private void updatePlayState()
	{
		// Only reached from onStartCommand inside the non-null check, so _playable is set here.
		IPlayable playDelegate = _playable.getPlayDelegate();
		switch (playDelegate.getPlayState())
		{
			case PAUSED:
			{
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
				{
					_remoteView.setImageViewResource(R.id.audio_notification_play_pause, R.drawable.ic_action_play);
				}
				else
				{
					_remoteView.setImageViewResource(R.id.audio_notification_play_pause, R.drawable.ic_media_play);
				}
				break;
			}
			case PLAYING:
			{
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
				{
					_remoteView.setImageViewResource(R.id.audio_notification_play_pause, R.drawable.ic_action_pause);
				}
				else
				{
					_remoteView.setImageViewResource(R.id.audio_notification_play_pause, R.drawable.ic_media_pause);
				}
				break;
			}
			case RESET:
			{
				// Returning here skips startForeground, so a reset playable is not shown again.
				stopSelf();
				return;
			}
			default:
				break;
		}

		startForeground(11, _builder.build());
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		// Returning null means clients cannot bind; the service is only started through intents.
		return null;
	}
}
