/*
 * Wires the overlay views of an article to their declared bindings. A match binding re-evaluates
 * an overlay when a named property of a target overlay changes. An event binding schedules an
 * action when a target overlay fires a given event type. Views are keyed by overlay id plus
 * article id, and a binding whose target has not registered yet waits in a pending map until that
 * target arrives. Scheduled tasks run through a scheduler built from the injected factory and are
 * gated by fragment start and stop. Fragment destruction or a change of the focused scroll
 * position resets all state, and postConstruct must supply the context before any task can be
 * built.
 */
package com.prirerex.Android.content.overlays.binding;

import android.view.View;

import com.prirerex.Android.MainApplication;
import com.prirerex.Android.articlemodel.BaseOverlayAction;
import com.prirerex.Android.articlemodel.BindableOverlay;
import com.prirerex.Android.articlemodel.IOverlayBinding;
import com.prirerex.Android.articlemodel.MatchOverlayBinding;
import com.prirerex.Android.articlemodel.OnEventOverlayBinding;
import com.prirerex.Android.articlemodel.Overlay;
import com.prirerex.Android.collectionview.CollectionContext;
import com.prirerex.Android.collectionview.CollectionFragment;
import com.prirerex.Android.collectionview.controller.CollectionScrollPositionManager;
import com.prirerex.Android.content.overlays.IOverlayView;
import com.prirerex.Android.debug.log.DpsLog;
import com.prirerex.Android.debug.log.DpsLogCategory;
import com.prirerex.Android.model.Article;
import com.prirerex.Android.model.CollectionScrollPosition;
import com.prirerex.Android.signal.PropertyChange;
import com.prirerex.Android.signal.Signal;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;

import javax.inject.Inject;

public class OverlayBindingActionService
{
	// Two classes of Bindings exist.  Match matching overlayId/attributeToMatch against value.  If match then
	// do/don't do action.  On Event match overlay (indicated by targetId AND eventType) and do/don't do action.  Can
	// use the id of who has the binding as the target (for local filtering) or id of other overlay.

	@Inject
	BindingsFactory _bindingsFactory;

	public OverlayBindingActionService(final Executor executorService, CollectionFragment fragment)
	{
		// Injection must come first, because the next statement reads _bindingsFactory to build
		// the scheduler with a 10 ms minimum spacing.
		MainApplication.getApplication().getApplicationGraph().inject(this);

		this._taskScheduler = this._bindingsFactory.getOverlayActionTaskScheduler(executorService,
				OverlayBindingActionService.MinimumSpacingMilliseconds);

		// Hook up to stopped event so we can cancel all when backgrounded (except on config changes).
		this._fragment = fragment;
		// Stop cancels pending tasks, destroy resets all maps and start re-enables scheduling.
		// Each handler ignores events caused by a configuration change.
		this._fragment.getStoppedSignal().add(this._fragmentStoppedHandler);
		this._fragment.getDestroyedSignal().add(this._fragmentDestroyedHandler);
		this._fragment.getStartedSignal().add(this._fragmentStartedHandler);
	}

	public void postConstruct(CollectionContext context)
	{
		// Throws on a null context or on a second call, so the context is set exactly once. reset
		// does not clear it, so a reset service keeps working without calling this again.
		if (context == null || this._context != null)
		{
			throw new IllegalStateException();
		}

		this._context = context;
		// This subscription gives scroll changes a way to reset the service.
		this._context.getScrollPositionManager().getPositionChangedSignal()
				.add(this._collectionScrollPositionChangeHandler);
	}

	public void registerOverlay(Article article, Overlay overlay, View view)
	{
		if (view instanceof IOverlayView)
		{
			// The key is the string "overlayId@articleId", so the same overlay id in two articles
			// gets two separate entries.
			OverlayHashKey key = new OverlayHashKey(article, overlay);
			if (!this._overlays.containsKey(key))
			{

				IOverlayView overlayView = (IOverlayView) view;

				DpsLog.d(DpsLogCategory.OVERLAYS, "Registering overlay %s with binding service...", overlay.id);
				// The view is stored before its bindings are processed, so bindings that target
				// the view itself, or children registered below, can already find it in _overlays.
				this._overlays.put(key, (IOverlayView) view);

				// Wire up bindings, if any, for this overlay
				this.hookupListeners(article, overlayView, null);

				// Also send a list of overlays that need to be wired up after construction
				if (overlayView instanceof IBindableOverlayView)
				{
					IBindableOverlayView bindableView = (IBindableOverlayView) overlayView;
					// Children register back through registerOverlay on this same service, so a
					// whole tree of nested overlays is wired recursively.
					bindableView.registerChildrenForBinding(this);
				}
			}
			else
			{
				DpsLog.d(DpsLogCategory.OVERLAYS, "Ignoring register to overlay %s since already there?", overlay.id);
			}
		}
		else
		{
			DpsLog.w(DpsLogCategory.OVERLAYS, "Ignoring register for overlay since not an IOverlayView?!?");
		}
	}

	public void unregisterOverlay(Article article, Overlay overlay)
	{
		DpsLog.d(DpsLogCategory.OVERLAYS, "Unregistering overlay %s", overlay.id);
		OverlayHashKey key = new OverlayHashKey(article, overlay);

		// remove returns null for an unknown key, and removeListeners then does nothing. For a
		// bindable view it clears every handler on its signals, including handlers added by other
		// overlays whose bindings target it.
		IOverlayView overlayView = this._overlays.remove(key);
		this.removeListeners(overlayView);

		this._eventHandlers.remove(key);
		this._changeHandlers.remove(key);

		if (overlayView != null && overlayView instanceof IBindableOverlayView)
		{
			// Unregister all children in case any were also removed
			IBindableOverlayView bindableView = (IBindableOverlayView) overlayView;
			bindableView.unregisterChildrenForBinding(this);
		}
	}

	public void reset()
	{
		DpsLog.d(DpsLogCategory.OVERLAYS, "Resetting binding service");
		// Tasks are cancelled before the listeners and maps are cleared, so no queued action runs
		// against views that are being forgotten.
		this._taskScheduler.cancelAll();

		// Remove any event handlers added to overlays
		for (IOverlayView overlayView : this._overlays.values())
		{
			this.removeListeners(overlayView);
		}
		this._overlays.clear();
		this._pendingHookups.clear();
		this._eventHandlers.clear();
		this._changeHandlers.clear();
	}

	public synchronized View getOverlayById(Article article, String targetId)
	{
		OverlayHashKey key = new OverlayHashKey(article, targetId);
		IOverlayView found = this._overlays.get(key);
		// Returns null both when nothing is registered under this id and when the registered
		// object is not a View.
		return found instanceof View ? (View) found : null;
	}

	public void cancelEventTasksForOverlay(Article article, OnEventOverlayBinding.Type event, String overlayId)
	{
		// Uses the same "overlayId@articleId" id that scheduleAction gives its tasks, so only
		// tasks of that overlay with that event type are cancelled.
		this._taskScheduler.cancelTasksByIdAndEventType(makeId(article, overlayId), event);
	}

	// should only be called by view, not by user
	private void scheduleAction(BaseOverlayAction action, IOverlayView sender, Article article, Overlay overlay,
			OnEventOverlayBinding.Type event)
	{
		// This lock is shared with the stop and start handlers, so a stop cannot slip in between
		// the foreground check and schedule.
		synchronized (this._taskScheduler)
		{
			if (!this._isFragmentInForeground)
			{
				// Try to avoid races where the fragment is going away - opportunistically do not schedule.
				// These are also canceled, but just in case
				DpsLog.d(DpsLogCategory.OVERLAYS,
						"Failed to schedule overlay binding action; fragment is in the background");

			}
			else
			{
				String overlayId = overlay.id;
				Runnable task = OverlayActionTasks.createTaskForAction(this._context, action, sender, overlayId, event);
				// createTaskForAction may return null for an action it cannot build, in which case
				// nothing is scheduled.
				if (task != null)
				{
					String id = makeId(article, overlayId);
					// Earlier tasks of the same overlay are cancelled first, so at most the newest
					// action per overlay is pending. For example, two quick events for overlay
					// "btn" in article "a1" both use id "btn@a1", and the first task is dropped.
					this._taskScheduler.cancelTasksById(id);
					this._taskScheduler.schedule(task, id, event);
				}
			}
		}
	}

	private void removeListeners(IOverlayView overlayView)
	{
		if (overlayView instanceof IBindableOverlayView)
		{
			IBindableOverlayView bindableView = (IBindableOverlayView) overlayView;
			// removeAll drops every handler on both signals, not only the ones this service added.
			// Views that are not bindable, and null, are skipped.
			bindableView.getEventSignal().removeAll();
			bindableView.getPropertyChangeSignal().removeAll();
		}
	}

	private void registerEventHandler(Article article, String overlayId,
			Signal.Handler<IBindableOverlayView.Event> eventHandler)
	{
		// Keyed by the target overlay, whose signal carries the handler, not by the overlay that
		// owns the binding. The list is created on first use.
		OverlayHashKey key = new OverlayHashKey(article, overlayId);
		List<Signal.Handler<IBindableOverlayView.Event>> handlersList = this._eventHandlers.get(key);
		if (handlersList == null)
		{
			handlersList = new ArrayList<Signal.Handler<IBindableOverlayView.Event>>();
			this._eventHandlers.put(key, handlersList);
		}
		handlersList.add(eventHandler);
	}

	private void registerChangeHandler(Article article, Overlay overlay,
			Signal.Handler<IBindableOverlayView.PropertyChange> eventHandler)
	{
		// Same per-target bookkeeping as registerEventHandler, but for property-change handlers.
		// It is keyed from the Overlay object, which gives the same key as its id.
		OverlayHashKey key = new OverlayHashKey(article, overlay);
		List<Signal.Handler<IBindableOverlayView.PropertyChange>> handlersList = this._changeHandlers.get(key);
		if (handlersList == null)
		{
			handlersList = new ArrayList<Signal.Handler<IBindableOverlayView.PropertyChange>>();
			this._changeHandlers.put(key, handlersList);
		}
		handlersList.add(eventHandler);
	}

	private void addPendingHookup(Article article, String overlayId, IOverlayView overlayView)
	{

		OverlayHashKey key = new OverlayHashKey(article, overlayId);
		Set<IOverlayView> pendingList = this._pendingHookups.get(key);
		if (pendingList == null)
		{
			// A set, so a view waiting on the same target through several bindings is stored only
			// once per target.
			pendingList = new HashSet<IOverlayView>();
			this._pendingHookups.put(key, pendingList);
		}
		pendingList.add(overlayView);
	}

	/**
	 * A null targetMatch processes every binding of the view. A non-null one limits it to bindings
	 * aimed at that id. Example: A binds to B and registers first, so A waits under B. When B
	 * registers, B's own bindings are wired, then the pending set for B is removed and
	 * hookupListeners(A, "B") wires only A's bindings that target B.
	 */
	private void hookupListeners(final Article article, final IOverlayView overlayView, String targetMatch)
	{
		final Overlay overlay = overlayView.getData();
		final String idForData = overlay.id;
		if (overlay instanceof BindableOverlay)
		{
			final BindableOverlay bindData = (BindableOverlay) overlay;
			if (bindData.bindings != null)
			{
				// See if there are bindings about this view:
				for (IOverlayBinding binding : bindData.bindings)
				{
					processBinding(article, binding, overlayView, targetMatch);
				}
			}
		}
		// The entry is removed before the loop, so each waiting view is re-processed once. A
		// binding whose target is still missing is added back as pending.
		Set<IOverlayView> pendingHookups = this._pendingHookups
				.remove(new OverlayHashKey(article, idForData));
		if (pendingHookups != null)
		{
			for (IOverlayView pendingOne : pendingHookups)
			{
				this.hookupListeners(article, pendingOne, idForData);
			}
		}
	}

	private void processBinding(final Article article, IOverlayBinding binding, final IOverlayView overlayView,
			String targetMatch)
	{
		if (binding instanceof MatchOverlayBinding)
		{
			final MatchOverlayBinding matchBinding = (MatchOverlayBinding) binding;

			// If target match mode, ignore if not match.
			if (targetMatch == null || targetMatch.equals(matchBinding.target))
			{
				final IOverlayView target;
				// A binding without a target falls back to the view itself, so it never goes
				// pending. Only a named target that is not registered yet does.
				if (matchBinding.target != null)
				{
					target = this._overlays.get(new OverlayHashKey(article, matchBinding.target));
				}
				else
				{
					target = overlayView; // binding is a filter to the view
				}
				if (target != null)
				{
					// Both views must be bindable: the target supplies the property-change signal,
					// and the owner receives handleMatch. Otherwise the binding is silently
					// ignored.
					if (target instanceof IBindableOverlayView && overlayView instanceof IBindableOverlayView)
					{

						IBindableOverlayView targetView = (IBindableOverlayView) target;

						final IBindableOverlayView hookupView = (IBindableOverlayView) overlayView;

						Signal.Handler<IBindableOverlayView.PropertyChange> listenerEvent = new Signal.Handler<IBindableOverlayView.PropertyChange>()
						{
							@Override
							public void onDispatch(IBindableOverlayView.PropertyChange event)
							{
								// Only changes to the bound attribute count. handleMatch is called
								// on every such change with true or false, so the owner can also
								// undo an earlier match.
								if (matchBinding.attributeToMatch.equals(event.name))
								{
									if (matchBinding.valueToMatch != null)
									{
										hookupView.handleMatch(matchBinding,
												matchBinding.valueToMatch.equals(event.value));
									}
									else
									{
										DpsLog.e(DpsLogCategory.OVERLAYS, "Null match binding value to match");
									}
								}
							}
						};
						Overlay overlay = target.getData();
						// The handler is recorded under the target's key and then attached to the
						// target's signal.
						this.registerChangeHandler(article, overlay, listenerEvent);
						targetView.getPropertyChangeSignal().add(listenerEvent);
					}
				}
				else
				{
					// Overlay not yet constructed, we need to hook up via ID.  We will attach listeners for the target
					// once it is registered.
					this.addPendingHookup(article, matchBinding.target, overlayView);
				}
			}
		}
		else if (binding instanceof OnEventOverlayBinding)
		{
			OnEventOverlayBinding eventBinding = (OnEventOverlayBinding) binding;

			// If target match mode, ignore if not match.
			if (targetMatch == null || targetMatch.equals(eventBinding.target))
			{
				final IOverlayView target;
				if (eventBinding.target != null)
				{
					target = this._overlays.get(new OverlayHashKey(article, eventBinding.target));
				}
				else
				{
					target = overlayView; // binding is a filter to the view
				}
				if (target != null)
				{
					// The handler goes on the target, but the action is carried out for the owner,
					// overlayView.
					this.addEventHandler(article, target, overlayView, eventBinding);
				}
				else
				{
					// Overlay not yet constructed, we need to hook up an event listener later.
					this.addPendingHookup(article, eventBinding.target, overlayView);
				}
			}
		}
	}

	private void addEventHandler(final Article article, final IOverlayView target, final IOverlayView overlayView,
			final OnEventOverlayBinding eventBinding)
	{
		if (target instanceof IBindableOverlayView)
		{
			IBindableOverlayView bindableView = (IBindableOverlayView) target;
			final IOverlayView bindingOwner = overlayView;
			Signal.Handler<IBindableOverlayView.Event> eventHandler = new Signal.Handler<IBindableOverlayView.Event>()
			{
				@Override
				public void onDispatch(IBindableOverlayView.Event event)
				{
					Overlay overlay = bindingOwner.getData();
					// A target's signal can carry several event types, so each handler reacts only
					// to the type named in its own binding.
					if (eventBinding.type == event.type)
					{
						// The owner, not the target, is passed as sender and overlay, so the
						// scheduler id and the action refer to the overlay that declared the
						// binding.
						OverlayBindingActionService.this.scheduleAction(eventBinding.action, bindingOwner, article,
								overlay, event.type);
					}
				}
			};
			bindableView.getEventSignal().add(eventHandler);
			// Recorded under the target's id, matching the signal the handler was attached to.
			this.registerEventHandler(article, target.getData().id, eventHandler);
		}
	}

	static String makeId(Article article, String overlayId)
	{
		// For example, overlay "btn" in an article whose id is "a1" gives "btn@a1". Map keys and
		// scheduler ids are built the same way, so they line up.
		return overlayId + "@" + article.getId();
	}

	private final CollectionFragment _fragment;
	private final OverlayActionTaskScheduler _taskScheduler;

	// articles->overlays
	private Map<OverlayHashKey, IOverlayView> _overlays = new HashMap<OverlayBindingActionService.OverlayHashKey, IOverlayView>();
	/**
	 * Maps a target key that is not registered yet to the views whose bindings wait for it.
	 */
	private Map<OverlayHashKey, Set<IOverlayView>> _pendingHookups = new HashMap<OverlayBindingActionService.OverlayHashKey, Set<IOverlayView>>();

	// articles->targets
	private Map<OverlayHashKey, List<Signal.Handler<IBindableOverlayView.Event>>> _eventHandlers = new HashMap<OverlayBindingActionService.OverlayHashKey, List<Signal.Handler<IBindableOverlayView.Event>>>();
	private Map<OverlayHashKey, List<Signal.Handler<IBindableOverlayView.PropertyChange>>> _changeHandlers = new HashMap<OverlayBindingActionService.OverlayHashKey, List<Signal.Handler<IBindableOverlayView.PropertyChange>>>();

	/**
	 * Starts true, so scheduling works before any start event. It is read and written only while
	 * holding the _taskScheduler lock.
	 */
	private boolean _isFragmentInForeground = true;
	private CollectionContext _context = null;

	private final Signal.Handler<Void> _fragmentStoppedHandler = new Signal.Handler<Void>()
	{
		@Override
		public void onDispatch(Void data)
		{
			// Stops caused by a configuration change such as rotation are ignored, so pending
			// tasks survive. A real stop blocks new tasks and cancels queued ones.
			if (!OverlayBindingActionService.this._fragment.getActivity().isChangingConfigurations())
			{
				synchronized (OverlayBindingActionService.this._taskScheduler)
				{
					OverlayBindingActionService.this._isFragmentInForeground = false;
					OverlayBindingActionService.this._taskScheduler.cancelAll();
				}
			}
		}
	};

	private final Signal.Handler<Void> _fragmentDestroyedHandler = new Signal.Handler<Void>()
	{
		@Override
		public void onDispatch(Void data)
		{
			if (!OverlayBindingActionService.this._fragment.getActivity().isChangingConfigurations())
			{
				// A real destroy drops all views, listeners and tasks. A configuration-change
				// destroy keeps them.
				OverlayBindingActionService.this.reset();
			}
		}
	};

	private final Signal.Handler<Void> _fragmentStartedHandler = new Signal.Handler<Void>()
	{
		@Override
		public void onDispatch(Void data)
		{
			if (!OverlayBindingActionService.this._fragment.getActivity().isChangingConfigurations())
			{
				synchronized (OverlayBindingActionService.this._taskScheduler)
				{
					// Sets the flag under the same lock used by scheduleAction and the stop
					// handler.
					OverlayBindingActionService.this._isFragmentInForeground = true;
				}
			}
		}
	};

	// Watch for scroll changes that put us at a different article and override any queued actions.
	private final Signal.Handler<PropertyChange<CollectionScrollPositionManager>> _collectionScrollPositionChangeHandler = new Signal.Handler<PropertyChange<CollectionScrollPositionManager>>()
	{
		@Override
		public void onDispatch(PropertyChange<CollectionScrollPositionManager> data)
		{
			if ("scrollPosition".equals(data.getPropertyName()))
			{
				CollectionScrollPosition oldPosition = (CollectionScrollPosition) data.getOldValue();
				CollectionScrollPosition newPosition = (CollectionScrollPosition) data.getNewValue();
				// Resets only when both positions exist and their focus index differs. A scroll
				// that keeps the same focus index leaves queued actions in place.
				if (oldPosition != null
						&& newPosition != null
						&& oldPosition.getFocusIndex() != newPosition.getFocusIndex())
				{
					OverlayBindingActionService.this.reset();
				}
			}
		}
	};

	/**
	 * Passed to the scheduler factory in the constructor as the minimum spacing in milliseconds.
	 */
	private static final int MinimumSpacingMilliseconds = 10;

	/**
	 * A hash key made from the "overlayId@articleId" string. Both constructors give equal keys for
	 * an Overlay and its id, so lookups by object and by target id meet in the same maps.
	 */
	public static class OverlayHashKey
	{
		public OverlayHashKey(Article article, Overlay overlay)
		{
			this._key = makeId(article, overlay.id);
		}

		public OverlayHashKey(Article article, String overlayId)
		{
			this._key = makeId(article, overlayId);
		}

		@Override
		public int hashCode()
		{
			return this._key.hashCode();
		}

		@Override
		public boolean equals(Object o)
		{
			return o instanceof OverlayHashKey ? this._key.equals(((OverlayHashKey) o)._key) : false;
		}

		@Override
		public String toString()
		{
			return this._key;
		}

		private final String _key;
	}
}
