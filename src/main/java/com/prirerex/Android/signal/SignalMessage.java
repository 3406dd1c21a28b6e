/*
 * Holds a dispatched value together with the object that sent it.
 */
package com.prirerex.Android.signal;

public class SignalMessage<T>
{
	private T _data;
	private Object _sender;

	public SignalMessage(T data, Object sender)
	{
		_data = data;
		_sender = sender;
	}
	
	public Object getSender()
	{
		return _sender;
	}
}
