/*
 * Adds auto-start and binding-service registration to the content lifecycle of one overlay view.
 * When the view is in view, focused and has no visibility blockers, an auto-start is scheduled
 * through a DelayedStarter. That pending start is cancelled when the view moves near or far,
 * leaves, or its fragment stops, and is reset when the view loses focus. Registration with the
 * binding service is repeated on in-view, near and far, and undone on exit-far, which also removes
 * the fragment-stop handler. Subclasses put their start behaviour in onAutoStart, which may run on
 * the executor, on a new thread or on the caller's thread.
 */
package com.prirerex.Android.content.overlays;

import com.prirerex.Android.articlemodel.Overlay;
import com.prirerex.Android.collectionview.CollectionContext;
import com.prirerex.Android.collectionview.controller.WindowLocation;
import com.prirerex.Android.content.LoadPriority;
import com.prirerex.Android.content.delegates.ContentLifecycleDelegate;
import com.prirerex.Android.content.delegates.IContentLifecycle;
import com.prirerex.Android.content.overlays.binding.OverlayBindingActionService;
import com.prirerex.Android.debug.log.DpsLog;
import com.prirerex.Android.debug.log.DpsLogCategory;
import com.prirerex.Android.model.Article;
import com.prirerex.Android.signal.Signal;
import com.prirerex.Android.signal.SignalFactory;

import java.util.concurrent.Executor;

public class OverlayLifecycleDelegate extends ContentLifecycleDelegate 
{
	/**
	 * Non-null while a start is pending or has already run, which stops autoStart from scheduling
	 * a second one.
	 */
	private DelayedStarter _starter;
	private boolean _autoStart;
	private int _autoStartDelay;
	private Executor _executor;
	private OverlayBindingActionService _bindingService;
	private final CollectionContext _context;
	private final Signal.Handler<Void> _fragmentPausedHandler;
	
	public OverlayLifecycleDelegate(IOverlayView content, OverlayBindingActionService bindingService, boolean shouldAutoStart, int autoStartDelay, CollectionContext context, Executor executor, SignalFactory signalFactory)
	{
		super(content, LoadPriority.ContentType.OVERLAY, signalFactory);
		_bindingService = bindingService;
		_autoStart = shouldAutoStart;
		_autoStartDelay = autoStartDelay;
		_executor = executor;
		_context = context;
		if (_context != null)
		{
			// Stopping the fragment cancels a pending start, except during a configuration change,
			// when the pending start is kept.
			_fragmentPausedHandler = new Signal.Handler<Void>()
			{
				@Override
				public void onDispatch(Void object) 
				{
					if (!_context.getActivity().isChangingConfigurations())
						cancelAutoStart();
				}
			};
			// Must be paired with the removal in onExitFar, or the fragment's signal keeps calling
			// this delegate.
			_context.getFragment().getStoppedSignal().add(_fragmentPausedHandler);
		}
		else
			_fragmentPausedHandler = null;
	}
	
	public OverlayLifecycleDelegate(IOverlayView content, boolean shouldAutoStart, int autoStartDelay, CollectionContext context, Executor executor, SignalFactory signalFactory)
	{
		this(content, null, shouldAutoStart, autoStartDelay, context, executor, signalFactory);
	}
	
	/**
	 * With no context and a false auto-start flag, this form never auto-starts and never listens
	 * for the fragment stopping.
	 */
	public OverlayLifecycleDelegate(IOverlayView content, OverlayBindingActionService bindingService, SignalFactory signalFactory)
	{
		this(content, bindingService, false, 0, null, null, signalFactory);
	}
	
	@Override
	public void onInView() 
	{
		registerWithBindingService();
		super.onInView();
		// Runs after super.onInView so that canAutoStart sees the new IN_VIEW state.
		autoStart();
	}
	
	public void onAutoStart() { }
	/**
	 * Only cancels a pending auto-start and starts nothing itself; outside IN_VIEW it just logs an
	 * error.
	 */
	public void manuallyStart()
	{
		if (_state != IContentLifecycle.LifecycleState.IN_VIEW)
			DpsLog.e(DpsLogCategory.OVERLAYS, "OverlayLifecycleDelegate.manuallyStart(%s) _state(%s) != LifecycleState.IN_VIEW", _content.getClass().getSimpleName(), _state);
		else
			cancelAutoStart();
	}
	
	@Override
	public void onNear(int index, WindowLocation windowLocation) 
	{
		registerWithBindingService();
		super.onNear(index, windowLocation);
		// cancelAutoStart keeps _starter once the start has run, so coming back into view does not
		// auto-start again until unfocus resets it.
		cancelAutoStart();
	}
	
	@Override
	public void onFar(int index, WindowLocation windowLocation) {
		registerWithBindingService();
		super.onFar(index, windowLocation);
		cancelAutoStart();
	}
	
	@Override
	public void onExitFar() 
	{
		super.onExitFar();
		cancelAutoStart();
		unregisterWithBindingService();
		if (_context != null)
			_context.getFragment().getStoppedSignal().remove(_fragmentPausedHandler);
	}
	
	@Override
	public void onFocus() 
	{
		super.onFocus();
		autoStart();
	}
	
	@Override
	public void onUnfocus() 
	{
		super.onUnfocus();
		// Unlike cancelAutoStart, this always clears _starter, even after a start, so the next
		// focus can auto-start again.
		resetAutoStart();
	}
	
	@Override
	public boolean removeVisibilityBlocker(Object obj) 
	{
		boolean setVisible = super.removeVisibilityBlocker(obj);
		// Removing the last blocker can make canAutoStart true, so a start may be scheduled here.
		autoStart();
		return setVisible;
	}
	
	protected boolean canAutoStart() { return _state == IContentLifecycle.LifecycleState.IN_VIEW && _isFocused && _visibilityBlockers.isEmpty(); }
	private void autoStart()
	{
		if (_autoStart && _starter == null && canAutoStart())
		{
			// With no delay, the start runs on the executor or, if there is none, at once on the
			// calling thread.
			if (_autoStartDelay <= 0)
			{
				_starter = new DelayedStarter(0);
				if (_executor != null)
					_executor.execute(_starter);
				else
					_starter.run();
			}
			else
			{
				_starter = new DelayedStarter(_autoStartDelay);
				if (_executor != null)
					_executor.execute(_starter);
				else
					new Thread(_starter).start();
			}
		}
	}

	protected void resetAutoStart()
	{
		if (_starter != null)
		{
			_starter.cancel();
			_starter = null;
		}
	}

	private void cancelAutoStart()
	{
		// cancel returns false once onAutoStart has run; _starter then stays set so no further
		// start is scheduled.
		if (_starter != null && _starter.cancel())
			_starter = null;
	}

	private void registerWithBindingService() 
	{
		if (_bindingService != null) 
		{
			// The cast assumes the view's dynamic content is an Article.
			Article article = (Article) ((IOverlayView)_content).getContentContext().getDynamicContent();
			Overlay overlay = ((IOverlayView)_content).getData();
			_bindingService.registerOverlay(article, overlay, _content.getView());
		}
	}
	
	private void unregisterWithBindingService() 
	{
		if (_bindingService != null)
		{
			Article article = (Article) ((IOverlayView) _content)
					.getContentContext().getDynamicContent();
			Overlay overlay = ((IOverlayView) _content).getData();
			_bindingService.unregisterOverlay(article, overlay);
		}
	}
	
	private class DelayedStarter implements Runnable
	{
		private boolean _canceled = false;
		private boolean _hasStarted = false;
		private int _delay;
		
		public DelayedStarter(int delay)
		{
			_delay = delay;
		}
		
		/**
		 * Because run is synchronized, wait gives up the lock, which lets cancel enter and wake it
		 * early. For example, with a 500 ms delay and cancel after 100 ms, the wait ends,
		 * _canceled is true, and nothing starts. An interrupt also ends the wait early.
		 */
		@Override
		public synchronized void run() 
		{
			if (_delay > 0)
			{
				try { wait(_delay); } catch (InterruptedException e) { }
			}
			// State and focus are checked again, because either may have changed during the wait.
			if (!_canceled && _state == IContentLifecycle.LifecycleState.IN_VIEW && _isFocused)
			{
				_hasStarted = true;
				onAutoStart();
			}
		}
		
		public synchronized boolean cancel()
		{
			_canceled = true;
			notifyAll();
			// True means the start had not yet happened, so cancelling really prevented it.
			return !_hasStarted;
		}
	}
}
