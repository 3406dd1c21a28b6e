/*
 * Plain holder for a named theme: per-view string maps, HUD visibility, named style descriptors,
 * and zoom and visibility settings.
 */
package com.prirerex.Android.chrome;

import java.util.Map;

public class ChromeThemeDescriptor {
	public String name;
	public Map<String, Map<String,String>> views;
	public Map<String, String> hudVisiblity;
	public Map<String, ChromeStyleDescriptor> styles;
	public Object pinchZoom;
	public String menuVisibility;
    public String signInVisibility;
}
