package com.prirerex.Android.content;

/***
 * This listener can be used by views if they need to know when their view or any of its parents have gone
 * on and off screen.
 */
public interface OnImmediateScreenChangeListener
{
	/**
	 * Enter fires when this view or any parent comes on screen. Exit fires when it leaves.
	 */
	public void onImmediateScreenEnter();
	public void onImmediateScreenExit();
}
