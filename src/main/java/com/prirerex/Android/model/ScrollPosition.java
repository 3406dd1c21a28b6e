/*
 * Serializable base for scroll positions; each subclass must define validity, equality and a
 * comparison of interval index windows.
 */
package com.prirerex.Android.model;

import java.io.Serializable;

public abstract class  ScrollPosition implements Serializable {

	private static final long serialVersionUID = 4329997409106173755L;
	public abstract boolean isValid();
	public abstract boolean equals(Object obj);
	public abstract boolean equalsIntervalIndexWindow(ScrollPosition interval);
}
