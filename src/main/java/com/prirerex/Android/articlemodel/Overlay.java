/*
 * Base of every overlay: an id, bounding rectangle, automation description and an ordered,
 * initially empty tile list whose reference cannot be replaced.
 */
package com.prirerex.Android.articlemodel;

import android.graphics.Rect;

import com.prirerex.Android.model.Tile;

import java.util.ArrayList;
import java.util.List;

public abstract class Overlay {
	public String id;
	public Rect bounds;
	public String contentDescriptionForAutomation;
	
	public final List<Tile> tiles = new ArrayList<Tile>();

	protected Overlay(String id) {
		this.id = id;
	}
}
