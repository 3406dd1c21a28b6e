/*
 * Describes a grid layout: type, cells per line, cell aspect ratio, margins and gutter as strings,
 * background settings, islands placed on the grid and card templates.
 */
package com.prirerex.Android.model.vo;

import java.util.List;

public class LayoutDescriptor extends EntityDescriptor {
	public String layoutType = null;
	public Integer cellsPerLine = null;
	public Float cellAspectRatio = null;
	public String lateralMargin = null;
	public String topMargin = null;
	public String gutter = null;
	public Integer backgroundColor = null;
	public Boolean useBackgroundImage = null;
	public List<IslandDescriptor> islands = null;
	public List<CardTemplateDescriptor> cardTemplates = null;
}
