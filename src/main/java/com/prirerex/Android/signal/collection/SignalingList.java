/*
 * A marker type for iterable lists that signal changes. It declares no members.
 */
package com.prirerex.Android.signal.collection;

public interface SignalingList<E> extends Iterable<E>
{
}
