/*
 * Marker interface with no members, shared by overlay binding types.
 */
package com.prirerex.Android.articlemodel;

public interface IOverlayBinding {
}
