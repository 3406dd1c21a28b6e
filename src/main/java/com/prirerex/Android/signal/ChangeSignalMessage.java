/*
 * A signal message that carries the previous value as well as the new value and the sender.
 */
package com.prirerex.Android.signal;

public class ChangeSignalMessage<T> extends SignalMessage<T>
{
	private T _oldValue;

	public ChangeSignalMessage(T oldValue, T newValue, Object sender)
	{
		super(newValue, sender);
		_oldValue = oldValue;
	}
}
