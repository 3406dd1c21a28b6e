/*
 * Plays one audio overlay through an Android MediaPlayer that is created lazily on the first
 * allowed play() and prepared asynchronously. Control enters through the ContentPlayDelegate built
 * in the constructor. Its overrides first ask the base delegate, then drive the player only if the
 * base delegate agrees. The MediaPlayer and AudioManager callbacks on this class feed back into
 * that delegate. The player, its prepared flag, the saved position and the focus flag are shared
 * between the delegate, the callbacks and the progress runnable, and a progress listener receives
 * position reports that reschedule themselves while audio plays.
 */
package com.prirerex.Android.content.overlays;

import android.media.AudioManager;
import android.media.MediaPlayer;

import com.prirerex.Android.MainApplication;
import com.prirerex.Android.articlemodel.AudioOverlay;
import com.prirerex.Android.articlemodel.OnEventOverlayBinding;
import com.prirerex.Android.articlemodel.OverlayAction;
import com.prirerex.Android.articlemodel.PauseOverlayAction;
import com.prirerex.Android.articlemodel.StartOverlayAction;
import com.prirerex.Android.articlemodel.StopOverlayAction;
import com.prirerex.Android.collectionview.CollectionFragment;
import com.prirerex.Android.content.IPlayableContent;
import com.prirerex.Android.content.MediaPlaybackManager;
import com.prirerex.Android.content.delegates.ContentPlayDelegate;
import com.prirerex.Android.content.delegates.IPlayable;
import com.prirerex.Android.content.overlays.binding.IOverlayActionTarget;
import com.prirerex.Android.debug.log.DpsLog;
import com.prirerex.Android.debug.log.DpsLogCategory;
import com.prirerex.Android.model.Article;
import com.prirerex.Android.utils.MediaUtils;
import com.prirerex.Android.utils.concurrent.CalledFromWrongThreadException;
import com.prirerex.Android.utils.concurrent.ThreadUtils;

public class AudioPlayable implements AudioManager.OnAudioFocusChangeListener, MediaPlayer.OnCompletionListener,
		MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener, IPlayableContent, IOverlayActionTarget
{
	// Private members
	private MediaPlayer							_mediaPlayer					= null;
	/**
	 * Last known playback position in milliseconds. release() saves it and onPrepared seeks back
	 * to it, while reset() sets it to 0.
	 */
	private int									_seekProgress					= 0;
	/**
	 * Duration in milliseconds, read in onPrepared. It stays 0 until the first prepare completes
	 * and is passed to every progress report.
	 */
	private int									_duration						= 0;
	/**
	 * True only between a granted focus request and abandonFocus(), so focus is abandoned at most
	 * once per grant.
	 */
	private boolean								_hasDeviceAudioFocus			= false;
	/**
	 * Set in onPrepared and cleared wherever the player is released. The getters in release() and
	 * the progress runnable, and setVolume in changeVolume, are only called while it is true.
	 */
	private boolean								_isMediaPlayerPrepared			= false;
	private ProgressListener					_progressListener				= null;
	/**
	 * Delay passed to postOnUiThread between progress reports. onPrepared can lower it below this
	 * starting value but never raise it.
	 */
	private int									_progressUpdateInterval			= 314;

	// Dependencies
	private final Article						_article;
	private final AudioOverlay					_audioOverlay;
	private final IPlayable						_playDelegate;
	/**
	 * Divisor onPrepared uses to shorten the progress interval. A value of 0 or less leaves the
	 * interval unchanged.
	 */
	private final int							_pauseAssetCount;
	private final ThreadUtils					_threadUtils;
	private final MediaUtils					_mediaUtils;
	private final MediaPlaybackManager			_mediaPlaybackManager;
	private final AudioManager					_audioManager;
	private final CollectionFragment			_fragment;

	public AudioPlayable(Article article, AudioOverlay audioOverlay, int pauseAssetCount, ThreadUtils threadUtils,
			MediaUtils mediaUtils, MediaPlaybackManager mediaPlaybackManager, CollectionFragment fragment)
	{
		_pauseAssetCount = pauseAssetCount;
		_threadUtils = threadUtils;
		_mediaUtils = mediaUtils;
		_audioManager = _mediaUtils.getAudioManager();
		_mediaPlaybackManager = mediaPlaybackManager;
		_article = article;
		_fragment = fragment;
		_audioOverlay = audioOverlay;

		// Each override first asks the base ContentPlayDelegate and touches the MediaPlayer only
		// when that returns true. Callers read the returned boolean to learn whether the
		// transition was accepted.
		_playDelegate = new ContentPlayDelegate(this)
		{
			@Override
			public boolean play()
			{
				// play, pause, release and reset throw when called off the main thread, before
				// touching any state. changeVolume has no such check.
				if (_threadUtils.isMainThread() == false)
				{
					throw new CalledFromWrongThreadException("Must call play() on main thread");
				}

				boolean wasAllowedToPlay = super.play();
				if (wasAllowedToPlay == true)
				{
					// If the media player hasn't been set up yet, play has been called for the first time, so we need to
					// initialize, set the data source, and trigger an asynchronous prepare.
					if (_mediaPlayer == null)
					{
						try
						{
							DpsLog.d(DpsLogCategory.AUDIO, "Audio media player is null. Preparing player for playback. continuePlayingInBackground=%b, id=%s", _audioOverlay.continuePlayingInBackground, _audioOverlay.id);
							if (_audioOverlay.continuePlayingInBackground)
							{
								// Audio marked to continue in the background registers as the
								// manager's background playable. Other audio is registered as
								// focus content tied to the fragment.
								_mediaPlaybackManager.setBackgroundAudioPlayable(AudioPlayable.this);
							}
							else
							{
								_mediaPlaybackManager.setFocusContent(AudioPlayable.this, _fragment);
							}

							// Listeners are attached before prepareAsync so the asynchronous
							// onPrepared and onError callbacks reach this object. Playback itself
							// starts in onPrepared, not here.
							_mediaPlayer = _mediaUtils.getMediaPlayer();
							_mediaPlayer.setOnCompletionListener(AudioPlayable.this);
							_mediaPlayer.setOnErrorListener(AudioPlayable.this);
							_mediaPlayer.setOnPreparedListener(AudioPlayable.this);
							_mediaPlayer.setDataSource(MainApplication.getAppContext(), _audioOverlay.uri);
							_mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
							_mediaPlayer.prepareAsync();
						}
						catch (Exception e)
						{
							DpsLog.e(DpsLogCategory.AUDIO, e, "Failed to setDataSource for overlay %s",
									_audioOverlay.id);
							// On any setup failure, this delegate's own reset() sets the position
							// to 0 and its release() frees the half-built player if one was
							// assigned. That leaves _mediaPlayer null, so the next play() attempts
							// setup again.
							reset();
							release();
						}
					}
					// If the media player has been is prepared AND it's not already playing, then we must have returned
					// from pause, so we need to start playing again.
					else if (_isMediaPlayerPrepared && _mediaPlayer.isPlaying() == false)
					{
						// A prepared player that is not playing is resumed here. A player still
						// preparing falls through, and onPrepared starts it if the state is then
						// PLAYING.
						gainFocusAndStartPlaying();
					}
				}

				return wasAllowedToPlay;
			}

			@Override
			public boolean pause()
			{
				if (_threadUtils.isMainThread() == false)
				{
					throw new CalledFromWrongThreadException("Must call pause() on main thread");
				}

				boolean wasAllowedToPause = super.pause();
				if (wasAllowedToPause == true)
				{
					// If the media player is playing, pause it.
					if (_mediaPlayer != null && _mediaPlayer.isPlaying() == true)
					{
						DpsLog.d(DpsLogCategory.AUDIO, "Pausing audio overlay: %s", _audioOverlay.id);
						// A player that is still preparing is not paused here. onPrepared starts
						// it only when the delegate state is PLAYING.
						_mediaPlayer.pause();
					}
				}

				return wasAllowedToPause;
			}

			@Override
			public void release()
			{
				if (_threadUtils.isMainThread() == false)
				{
					throw new CalledFromWrongThreadException("Must call release() on main thread");
				}

				super.release();
				// If the media player hasn't been set up yet, do nothing.
				if (_mediaPlayer != null)
				{
					DpsLog.d(DpsLogCategory.AUDIO, "Releasing audio overlay: %s", _audioOverlay.id);
					// Make sure to update the progress listener back to empty state before we release it.
					if (_progressListener != null)
					{
						// The listener first gets a stopped report with the position held before
						// this release. Then the player's current position is saved so a later
						// play() seeks back to it through onPrepared.
						_progressListener.onProgress(false, _seekProgress, _duration);
					}
					if (_isMediaPlayerPrepared)
					{
						_seekProgress = _mediaPlayer.getCurrentPosition();
					}
					// Dropping the reference and clearing the prepared flag make the next play()
					// build and prepare a fresh player.
					_mediaPlayer.release();
					_mediaPlayer = null;
					_isMediaPlayerPrepared = false;
					abandonFocus();
				}
			}

			@Override
			public boolean reset()
			{
				if (_threadUtils.isMainThread() == false)
				{
					throw new CalledFromWrongThreadException("Must call reset() on main thread");
				}

				// The position is set to 0 and reported before asking the base delegate, so the
				// listener sees the empty state even when the reset is refused.
				_seekProgress = 0;
				// Make sure to update the progress listener back to empty state before we reset it.
				if (_progressListener != null)
				{
					_progressListener.onProgress(false, _seekProgress, _duration);
				}

				boolean wasReset = super.reset();
				if (wasReset == true)
				{
					DpsLog.d(DpsLogCategory.AUDIO, "Resetting audio overlay: %s", _audioOverlay.id);
					// If the media player hasn't been set up yet, do nothing.
					if (_mediaPlayer != null)
					{
						// Unlike release(), this saves no position, so a later play() starts from
						// 0.
						_mediaPlayer.release();
						_mediaPlayer = null;
						_isMediaPlayerPrepared = false;
						abandonFocus();
					}
				}

				return wasReset;
			}

			@Override
			public boolean changeVolume(float volume)
			{
				boolean wasChanged = super.changeVolume(volume);
				if (wasChanged == true)
				{
					// If the media player hasn't been set up yet, don't try to set volume.
					if (_mediaPlayer != null && _isMediaPlayerPrepared == true)
					{
						_mediaPlayer.setVolume(volume, volume);
					}
				}

				return wasChanged;
			}
		};
	}

	public void setProgressListener(ProgressListener listener)
	{
		_progressListener = listener;
		if (_progressListener != null)
		{
			// Posting at once gives a new listener the current state immediately. The runnable
			// reschedules itself only while audio is playing.
			_threadUtils.postOnUiThread(_progressRunnable, 0, true);
		}
	}

	public AudioOverlay getAudioOverlay()
	{
		return _audioOverlay;
	}

	public Article getArticle()
	{
		return _article;
	}

	private void gainFocusAndStartPlaying()
	{
		DpsLog.d(DpsLogCategory.AUDIO, "Gain focus and start playing audio for overlay %s", _audioOverlay.id);
		// The player starts only if focus is granted. If focus is refused, the delegate's pause()
		// runs instead of starting the player.
		int requestAudioFocusResult = _audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
				AudioManager.AUDIOFOCUS_GAIN);
		if (requestAudioFocusResult == AudioManager.AUDIOFOCUS_REQUEST_GRANTED)
		{
			_hasDeviceAudioFocus = true;
			_mediaPlayer.start();
			if (_progressListener != null)
			{
				_threadUtils.postOnUiThread(_progressRunnable, 0, true); // Start the progress-updating runnable.
			}
		}
		else
		{
			_playDelegate.pause();
		}
	}

	private void abandonFocus()
	{
		if (_hasDeviceAudioFocus == true)
		{
			_hasDeviceAudioFocus = false;
			_audioManager.abandonAudioFocus(this);
		}
	}

	public String getDisplayTitle()
	{
		String displayText = _article.getTitle();
		// A missing or blank article title falls back to the overlay id. For example, a title of
		// only spaces yields the id, trimmed.
		if (displayText == null || displayText.trim().isEmpty())
		{
			displayText = _audioOverlay.id;
		}

		return displayText.trim();
	}

	public String getDisplaySubtext()
	{
		return "placeholder subtext";
	}

	public int getDuration()
	{
		return _duration;
	}

	public int getProgress()
	{
		return _seekProgress;
	}

	// IPlayableContent
	// ------------------------------------------------------------------------

	@Override
	public IPlayable getPlayDelegate()
	{
		return _playDelegate;
	}

	@Override
	public void executeAction(OverlayAction action, ExecutionDelegate executionDelegate,
			OnEventOverlayBinding.Type triggeringEvent)
	{
		// Stop runs reset() then release(). If reset is accepted it frees the player, so release
		// finds none. If the base delegate refuses the reset, release still frees the player and
		// saves its current position.
		if (action instanceof StartOverlayAction)
		{
			_playDelegate.play();
		}
		else if (action instanceof PauseOverlayAction)
		{
			_playDelegate.pause();
		}
		else if (action instanceof StopOverlayAction)
		{
			_playDelegate.reset();
			_playDelegate.release();
		}
	}

	// MediaPlayer.OnPreparedListener
	// ------------------------------------------------------------------------

	@Override
	public void onPrepared(MediaPlayer mp)
	{
		// The identity check ignores callbacks from a player that has since been released and
		// replaced.
		if (mp != null && _mediaPlayer == mp)
		{
			DpsLog.d(DpsLogCategory.AUDIO, "Audio finished preparing. %s", _audioOverlay.id);
			// Start playing immediately if the state was set to PLAYING before we finished preparing.
			_isMediaPlayerPrepared = true;
			_duration = _mediaPlayer.getDuration();
			// This progress runnable is just for animating the progress bar, if we can't display the correct progress
			// for the duration of the mediaplayer, we don't care about animating
			if (_duration > 0 && _pauseAssetCount > 0)
			{
				int maxUpdateInterval = 314;
				// Example: a 10000 ms clip with 5 pause assets gives 10000/5/2 = 1000, which is
				// capped to 314. A 2000 ms clip with 10 assets gives 2000/10/2 = 100.
				_progressUpdateInterval = Math.min(maxUpdateInterval, (_duration / _pauseAssetCount) / 2);
			}
			// Seeks to the position saved by release(), or to 0 after reset(). The delegate's
			// volume is applied here because changeVolume skips unprepared players.
			_mediaPlayer.seekTo(_seekProgress);
			_mediaPlayer.setVolume(_playDelegate.getVolume(), _playDelegate.getVolume());
			// Only a PLAYING state starts audio now. In any other state the prepared player waits
			// until the next play() reaches the prepared branch.
			switch (_playDelegate.getPlayState())
			{
				case PLAYING:
				{
					gainFocusAndStartPlaying();
					break;
				}
				default:
				{
					// Do nothing
					break;
				}
			}
		}
	}

	// MediaPlayer.OnCompletionListener
	// ------------------------------------------------------------------------

	@Override
	public void onCompletion(MediaPlayer mp)
	{
		if (mp != null && _mediaPlayer == mp)
		{
			DpsLog.d(DpsLogCategory.AUDIO, "Audio play completed. Resetting overlay. %s", _audioOverlay.id);
			// Finishing the clip resets the position to 0 and frees the player, so the next play()
			// builds a new player and starts from the beginning.
			_playDelegate.reset();
			_playDelegate.release();
		}
	}

	// MediaPlayer.OnErrorListener
	// ------------------------------------------------------------------------

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra)
	{
		DpsLog.e(DpsLogCategory.AUDIO, "An error occured preparing audio for playback (what=%d, extra=%d) (id = %s)",
				what, extra, _audioOverlay.id);
		// Returning false tells MediaPlayer the error was not handled, so it then calls
		// onCompletion, which resets and releases this overlay.
		return false;
	}

	// AudioManager.OnAudioFocusChangeListener
	// ------------------------------------------------------------------------

	@Override
	public void onAudioFocusChange(int focusChange)
	{
		switch (focusChange)
		{
			case AudioManager.AUDIOFOCUS_GAIN:
			{
				DpsLog.d(DpsLogCategory.AUDIO, "Gained audio focus. Restoring the audio volume back to normal. %s",
						_audioOverlay.id);
				// Restores full volume after the 0.2 duck set below. Either level reaches the
				// player only once it is prepared.
				_playDelegate.changeVolume(1.f);
				break;
			}
			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
			{
				DpsLog.d(DpsLogCategory.AUDIO, "Lost audio focus. Pausing the audio overlay. %s", _audioOverlay.id);
				// A transient loss only pauses, keeping the player and its position for a later
				// play().
				_playDelegate.pause();
				break;
			}
			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
			{
				DpsLog.d(DpsLogCategory.AUDIO,
						"Temporarily lost audio focus. Decreasing the audio volume until focus is restored. %s",
						_audioOverlay.id);
				_playDelegate.changeVolume(.2f);
				break;
			}
			case AudioManager.AUDIOFOCUS_LOSS:
			{
				DpsLog.d(DpsLogCategory.AUDIO, "Lost audio focus. Resetting the audio overlay. %s", _audioOverlay.id);
				// A permanent loss pauses and then releases, which saves the position, frees the
				// player and abandons focus.
				_playDelegate.pause();
				_playDelegate.release();
				break;
			}
			default:
			{
				DpsLog.v(DpsLogCategory.AUDIO, "Unhandled audio focus change %d - %s", focusChange, _audioOverlay.id);
			}
		}
	}

	// Reports playback progress to the listener and reschedules itself while playing.
	private final Runnable		_progressRunnable	= new Runnable()
													{
														@Override
														public void run()
														{
															// If isPlaying() throws, this stays false. The loop
															// then stops rescheduling, and the listener gets a
															// stopped report with the last saved position.
															boolean isPlaying = false;
															if (_progressListener != null)
															{
																if (_mediaPlayer != null && _isMediaPlayerPrepared)
																{
																	try
																	{
																		isPlaying = _mediaPlayer.isPlaying();
																		_seekProgress = _mediaPlayer.getCurrentPosition();
																	}
																	catch (IllegalStateException e)
																	{
																		// Just catching this exception if we try to
																		// call a get method from a non-started state
																		// Doesn't matter anyways, progress is 0, not
																		// playing, duration 0
																	}
																	_progressListener.onProgress(isPlaying,
																			_seekProgress, _duration);
																	// Rescheduling only while playing ends the loop once
																	// playback pauses or stops. gainFocusAndStartPlaying
																	// and setProgressListener start it again.
																	if (isPlaying)
																	{
																		_threadUtils.postOnUiThread(_progressRunnable,
																				_progressUpdateInterval, true);
																	}
																}
																else
																{
																	// Without a prepared player, the listener still gets
																	// one report of the saved position and duration, and
																	// the loop is not rescheduled.
																	_progressListener.onProgress(isPlaying,
																			_seekProgress, _duration);
																}
															}
														}
													};

	// Public Classes
	// ========================================================================
	public static interface ProgressListener
	{
		/**
		 * Called from the progress runnable, and with isPlaying false from release() and reset().
		 * Positions and duration are in milliseconds.
		 */
		public void onProgress(boolean isPlaying, int currentPosition, int duration);
	}
}
