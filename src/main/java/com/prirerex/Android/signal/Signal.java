/*
 * Subscription side of an event channel. Handlers can be added for every dispatch or for a single
 * one, and can be removed.
 */
package com.prirerex.Android.signal;

public interface Signal<T>
{
	public static interface Handler<T>
	{
		void onDispatch(final T data);
	}
	
	void add(final Handler<T> handler);
	void addOnce(final Handler<T> handler);
	void remove(final Handler<T> handler);
	void removeAll();
}
