/*
 * An ArrayList that reports additions and removals through signals from the shared SignalFactory.
 * Each mutating override calls ArrayList first. It then sends a new list of the affected elements
 * to the add or remove signal. As a result, handlers run on the caller's thread after the list has
 * changed.
 */
package com.prirerex.Android.signal.collection;

import com.prirerex.Android.signal.SignalFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.inject.Inject;

public class SignalingArrayList<E> extends ArrayList<E> implements SignalingList<E>
{
	private static final long serialVersionUID = 4281171889657403472L;

	/**
	 * Set by static injection, which must run before any instance is built. Otherwise the
	 * constructor throws NullPointerException.
	 */
	@Inject
	static SignalFactory _signalFactory;

	protected final SignalFactory.SignalImpl<List<E>> _addSignal;
	protected final SignalFactory.SignalImpl<List<E>> _removeSignal;
	protected final SignalFactory.SignalImpl<List<E>> _reorderSignal;
	
	public SignalingArrayList()
	{
		super();
		_addSignal = _signalFactory.createSignal();
		_removeSignal = _signalFactory.createSignal();
		_reorderSignal = _signalFactory.createSignal();
	}

	@Override
	public boolean add(E e)
	{
		boolean result = false;
		if(super.add(e))
		{
			result = true;
			final List<E> eList = new ArrayList<E>();
			eList.add(e);
			_addSignal.dispatch(eList);
		}
		return result;
	}

	@Override
	public void add(int location, E object)
	{
		super.add(location, object);
		
		final List<E> eList = new ArrayList<E>();
		eList.add(object);
		_addSignal.dispatch(eList);
	}

	@Override
	public boolean addAll(Collection<? extends E> collection)
	{
		boolean result = false;
		if(super.addAll(collection))
		{
			result = true;
			// Sends the whole argument collection, in its iteration order.
			List<E> eList = new ArrayList<E>(collection);
			_addSignal.dispatch(eList);
		}
		return result;
	}

	@Override
	public boolean addAll(int location, Collection<? extends E> collection)
	{
		boolean result = false;
		if(super.addAll(location, collection))
		{
			result = true;
			final List<E> eList = new ArrayList<E>(collection);
			_addSignal.dispatch(eList);
		}
		return result;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void clear()
	{
		if(!this.isEmpty())
		{
			// The copy is taken before clearing so that remove handlers get every element removed.
			// For example, clearing [a, b] sends [a, b].
			final List<E> eList = (List<E>) this.clone();
			super.clear();
			_removeSignal.dispatch(eList);
		}
	}

	@Override
	public E remove(int index)
	{
		final List<E> eList = new ArrayList<E>();
		E result = super.remove(index);
		// A null element is removed and returned, but no signal is sent for it.
		if(result != null)
		{
			eList.add(result);
			_removeSignal.dispatch(eList);
		}
		return result;
	}

	@SuppressWarnings("unchecked")
	@Override
	public boolean remove(Object object)
	{
		boolean result = false;
		if(result = super.remove(object))
		{
			final List<E> eList = new ArrayList<E>();
			eList.add((E) object);
			_removeSignal.dispatch(eList);
		}
		return result;
	}

	@Override
	public boolean removeAll(@SuppressWarnings("rawtypes") Collection collection)
	{
		boolean result = false;
		final List<E> eList = new ArrayList<E>();
		// Matches are collected before removing because they can't be recovered afterwards.
		// Duplicates are each listed: removing {a} from [a, b, a] sends [a, a].
		for(E e : this)
		{
			if(collection.contains(e))
			{
				eList.add(e);
			}
		}
		if(result = super.removeAll(collection))
		{
			_removeSignal.dispatch(eList);
		}
		return result;
	}
}
