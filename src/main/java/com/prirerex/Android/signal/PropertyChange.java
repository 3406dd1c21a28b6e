/*
 * An immutable record of one property changing on an object: the property name, the old and new
 * values, and an optional origin.
 */
package com.prirerex.Android.signal;

import java.util.ArrayList;
import java.util.List;

public class PropertyChange<T>
{
	/**
	 * Builds a list of one change with a null origin.
	 */
	public static <T> List<PropertyChange<T>> createList(T changedObject, String propertyName, Object oldValue, Object newValue)
	{
		return createList(changedObject, propertyName, oldValue, newValue, null);
	}
	
	public static <T> List<PropertyChange<T>> createList(T changedObject, String propertyName, Object oldValue, Object newValue, Object origin)
	{
		// Returns a new mutable ArrayList holding exactly one change, so callers can append more
		// changes.
		List<PropertyChange<T>> changeList = new ArrayList<PropertyChange<T>>();
		changeList.add(new PropertyChange<T>(changedObject, propertyName, oldValue, newValue, origin));
		return changeList;
	}
	
	private final T _changedObject;
	private final String _propertyName;
	private final Object _oldValue;
	private final Object _newValue;
	private final Object _origin;

	public PropertyChange(T changedObject, String propertyName, Object oldValue, Object newValue, Object origin)
	{
		_changedObject = changedObject;
		_propertyName = propertyName;
		_oldValue = oldValue;
		_newValue = newValue;
		_origin = origin;
	}

	public String getPropertyName()
	{
		return _propertyName;
	}
	
	public Object getOldValue()
	{
		return _oldValue;
	}
	
	public Object getNewValue()
	{
		return _newValue;
	}
	
	/**
	 * Null when the change was built through the four-argument createList.
	 */
	public Object getOrigin()
	{
		return _origin;
	}
}
