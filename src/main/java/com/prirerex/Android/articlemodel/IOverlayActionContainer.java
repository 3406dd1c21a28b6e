/*
 * Marker interface with no members, implemented by event bindings and action groups.
 */
package com.prirerex.Android.articlemodel;

public interface IOverlayActionContainer {
}
