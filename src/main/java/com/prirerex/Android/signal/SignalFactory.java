package com.prirerex.Android.signal;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * One shared instance. Each createSignal call returns an independent signal.
 */
@Singleton
public class SignalFactory
{
	@Inject
	public SignalFactory()
	{
	}
	
	public <T> SignalImpl<T> createSignal()
	{
		return new SignalImpl<T>();
	}
	
	public static class SignalImpl<T> implements Signal<T>
	{
	    /**
	     * Keys are weak, so a handler nobody else references can be collected and silently stops
	     * receiving dispatches. The Boolean value marks one-shot handlers.
	     */
	    private WeakHashMap<Handler<T>, Boolean> _listeners;

		private SignalImpl()
	    {
			_listeners = new WeakHashMap<Signal.Handler<T>, Boolean>();
	    }

	    @Override
		public void add(Handler<T> handler)
	    {
	    	synchronized (this)
			{
	    		// Adding an already registered handler only overwrites its once flag; it is never
	    		// registered twice.
	    		_listeners.put(handler, false);
			}
	    }
	    
	    @Override
		public void addOnce(Handler<T> handler)
	    {
	    	synchronized (this)
			{
	    		_listeners.put(handler, true);
			}
	    }

	    @Override
		public void remove(Handler<T> handler)
	    {
	    	synchronized (this)
			{
	    		_listeners.remove(handler);
			}
	    }
	    
	    @Override
		public void removeAll()
	    {
	    	synchronized (this)
			{
	    		_listeners.clear();
			}
	    }

	    public void dispatch(T data)
	    {
	    	final List<Handler<T>> listenersClone = new ArrayList<Signal.Handler<T>>();
	    	
	    	// First copy the listeners into a main memory clone so that any
	    	// rapid concurrent adding, removing or changing of the listener
	    	// list can not corrupt the iteration.  The locking does have the
	    	// side effect of giving mutex between dispatch and adding/removing
	    	// handlers but that is very okay.  We want the handler adders and
	    	// removers to be held up if any onchanged event is being dispatched.
	    	synchronized (this)
	    	{
	    		Set<Map.Entry<Handler<T>, Boolean>> entrySet = _listeners.entrySet();
	    		for(Iterator<Map.Entry<Handler<T>, Boolean>> iter = entrySet.iterator(); iter.hasNext(); )
	    		{
	    			Map.Entry<Handler<T>, Boolean> listenerEntry = iter.next();
	    			listenersClone.add(listenerEntry.getKey());
	    			
	    			// Remove only handlers that want to be removed after being run once.
	    			if(listenerEntry.getValue()) 
	    			{
	    				iter.remove();
	    			}
	    		}
			}
	    	
	    	// Iterate over the clone to trigger the dispatched event
	    	for(Signal.Handler<T> handler : listenersClone)
	    	{
				// Handlers run outside the lock, so they may add or remove handlers; those changes
				// take effect from the next dispatch. Handler order follows WeakHashMap iteration
				// and is unspecified.
				handler.onDispatch(data);
	    	}
	    }
	}
}
