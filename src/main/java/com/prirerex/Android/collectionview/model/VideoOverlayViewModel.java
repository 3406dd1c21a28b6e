/*
 * Holds playback state for one video overlay (seek time, playing flag and a finished-playing seek
 * time) and lets callers announce changes through two signals. The seek-time and playing setters
 * take the write lock, store the value, then dispatch the matching signal only when
 * DispatchChange.YES is given, passing the sender so listeners can tell who made the change. reset
 * clears both locked fields without dispatching.
 */
package com.prirerex.Android.collectionview.model;

import com.prirerex.Android.MainApplication;
import com.prirerex.Android.analytics.OverlayTracker;
import com.prirerex.Android.analytics.VideoOverlayTracker;
import com.prirerex.Android.articlemodel.VideoOverlay;
import com.prirerex.Android.content.overlays.CustomVideoView;
import com.prirerex.Android.model.Article;
import com.prirerex.Android.model.DynamicContent;
import com.prirerex.Android.model.joins.CollectionElement;
import com.prirerex.Android.signal.SignalFactory;

public class VideoOverlayViewModel extends AbstractContentViewModel<VideoOverlay> {
	private int _seekTime = 0;
	private boolean _isPlaying = false;
	/**
	 * Stays -1 until setFinishedSeekTime is called, and unlike the other state it is read and
	 * written without the lock.
	 */
	private int _finishedPlayingSeekTime = -1;
	
	/**
	 * Works only because the superclass constructor has already injected _signalFactory, since
	 * field initializers run after super() returns.
	 */
	private final SignalFactory.SignalImpl<CustomVideoView> _seekTimeChangedSignal = _signalFactory.createSignal();
	private final SignalFactory.SignalImpl<Object> _isPlayingChangedSignal = _signalFactory.createSignal();
	
	private VideoOverlayTracker _tracker;
	
	public VideoOverlayViewModel(VideoOverlay overlay, DynamicContent dynamicContent, CollectionElement collectionElement) {
		super(overlay, dynamicContent);
		MainApplication.getApplication().getApplicationGraph().inject(this);
		
		// The cast requires dynamicContent to be an Article, and any other DynamicContent throws
		// ClassCastException here.
		_tracker = new VideoOverlayTracker(overlay, (Article)dynamicContent, collectionElement);
	}
	
	//SIGNAL
	public SignalFactory.SignalImpl<CustomVideoView> getSeekTimeChangedSignal() { return _seekTimeChangedSignal; }
	
	//SEEK TIME
	public void setSeekTime(int n, CustomVideoView sentFrom, DispatchChange dispatchChange) {
		_writeLock.lock();
		try { _seekTime = n; } finally { _writeLock.unlock(); }
		
		// Dispatch happens after the write lock is released, so listeners run without holding it.
		if (dispatchChange == AbstractContentViewModel.DispatchChange.YES) {
			_seekTimeChangedSignal.dispatch(sentFrom);
		}
	}
	
	public int getSeekTime() {
		_readLock.lock();
		try { return _seekTime; } finally { _readLock.unlock(); }
	}
	
	//IS PLAYING
	//SIGNAL
	public SignalFactory.SignalImpl<Object> getIsPlayingChangedSignal() { return _isPlayingChangedSignal; }
	
	public void setPlaying(boolean b, Object sentFrom, DispatchChange dispatchChange) {
		_writeLock.lock();
		try { _isPlaying = b; } finally { _writeLock.unlock(); }

		if (dispatchChange == AbstractContentViewModel.DispatchChange.YES) {
			_isPlayingChangedSignal.dispatch(sentFrom);
		}
	}
	
	public boolean isPlaying() {
		_readLock.lock();
		try { return _isPlaying; } finally { _readLock.unlock(); }
	}
	
	//FINISHED PLAYING SEEK TIME
	public void setFinishedSeekTime(int n) {
		_finishedPlayingSeekTime = n;
	}
	
	public int getFinishedSeekTime() {
		return _finishedPlayingSeekTime;
	}
	
	//RESET
	/**
	 * No signal dispatched.
	 */
	public void reset() {
		_writeLock.lock();
		try {
			_isPlaying = false;
			_seekTime = 0;
		} finally {
			_writeLock.unlock();
		}
	}
	
	//TRACKING
	public OverlayTracker getTracker() {
		return _tracker;
	}
}
