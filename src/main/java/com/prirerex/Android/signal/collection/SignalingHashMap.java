/*
 * A concurrent map that reports added and removed values through two signals from the injected
 * SignalFactory. Each signal is sent after the map has changed. Handlers get values only, never
 * keys. The static factory must be injected before any map is built.
 */
package com.prirerex.Android.signal.collection;

import com.prirerex.Android.signal.SignalFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.inject.Inject;

public class SignalingHashMap<K, V> extends ConcurrentHashMap<K, V>
{
	private static final long serialVersionUID = 6199928296346095212L;
	
	@Inject
	static SignalFactory _signalFactory;
	
	protected final SignalFactory.SignalImpl<List<V>> _addSignal;
	protected final SignalFactory.SignalImpl<List<V>> _removeSignal;
	
	public SignalingHashMap()
	{
		_addSignal = _signalFactory.createSignal();
		_removeSignal = _signalFactory.createSignal();
	}

	@Override
	public void clear()
	{
		// Takes a snapshot of the values before clearing. An empty map sends nothing.
		final List<V> values = new ArrayList<V>(this.values());
		super.clear();
		if (!values.isEmpty())
		{
			_removeSignal.dispatch(values);
		}
	}

	@Override
	public V put(K key, V value)
	{
		// Sends the new value even when it replaces an existing one. The replaced value is
		// returned but not sent to either signal.
		final V result = super.put(key, value);
		final List<V> addedList = new ArrayList<V>();
		addedList.add(value);
		_addSignal.dispatch(addedList);
		return result;
	}
	
	@Override
	public void putAll(Map<? extends K, ? extends V> map)
	{
		final Iterator<?> it = map.entrySet().iterator();
		while (it.hasNext())
		{
			@SuppressWarnings("unchecked")
			Map.Entry<K, V> entry = (Map.Entry<K, V>) it.next();
			// Calls super.put so that no add signal is sent per entry. One signal with all the
			// values follows.
			super.put(entry.getKey(), entry.getValue());
		}
		
		if (!map.isEmpty())
		{
			final List<V> addedList = new ArrayList<V>(map.values());
			_addSignal.dispatch(addedList);
		}
	}

	@Override
	public V remove(Object key)
	{
		final V result = super.remove(key);
		if(result != null)
		{
			final List<V> removeList = new ArrayList<V>();
			removeList.add(result);
			_removeSignal.dispatch(removeList);
		}
		return result;
	}
	
	@Override
	public Map<K, V> clone()
	{
		// Returns a plain HashMap copy, which has no signals.
		return new HashMap<K, V>(this);
	}
}
