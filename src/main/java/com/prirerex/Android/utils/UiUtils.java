/*
 * Converts dimension strings such as "12dp" or "50%" into whole pixel counts for a display, and
 * holds a few small view helpers. Both dimensionalStringToPx overloads match the string against
 * DIMENSION_UNIT_PATTERN and clamp the number to zero or more. They then map the unit through
 * DimensionUnit.parse and pass it to dimensionToPixels, and any failure logs and returns the
 * caller's default. The other helpers test whether a screen point hits a view, decide whether a
 * view counts as visible, and compute the part of a child rectangle inside a parent viewport.
 */
package com.prirerex.Android.utils;

import android.annotation.SuppressLint;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;

import com.prirerex.Android.collectionview.gesture.VisibilityOverrider;
import com.prirerex.Android.debug.log.DpsLog;
import com.prirerex.Android.debug.log.DpsLogCategory;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class UiUtils
{
	/**
	 * Group 1 is the signed number and group 3 the unit letters or a percent sign, with whitespace
	 * allowed around both, so " 12.5 dp " gives "12.5" and "dp".
	 */
	public static final Pattern DIMENSION_UNIT_PATTERN = Pattern.compile("^\\s*(-?\\d+(\\.\\d+)*)\\s*([a-zA-Z%]+)\\s*$");
	
	public enum DimensionUnit
	{
		PX,
		DIP,
		DP,
		SP,
		PT,
		IN,
		MM,
		PERC;
		
		@SuppressLint("DefaultLocale")
		public static DimensionUnit parse(String unit)
		{
			// Comparison ignores case, and an unknown unit yields null rather than an exception.
			final String unitLc = unit.toLowerCase();
			
			return unitLc.equals("px") ? DimensionUnit.PX :
					   unitLc.equals("dip") ? DimensionUnit.DIP :
					   unitLc.equals("dp") ? DimensionUnit.DP :
					   unitLc.equals("sp") ? DimensionUnit.SP :
                       unitLc.equals("pt") ? DimensionUnit.PT :
                       unitLc.equals("in") ? DimensionUnit.IN :
                       unitLc.equals("mm") ? DimensionUnit.MM :
                       unitLc.equals("%") ? DimensionUnit.PERC :
					   null;
		}
	}
	
	public static int dimensionalStringToPx(String dimension, int def, DisplayMetrics displayMetrics)
	{
		if (dimension != null)
		{
			final Matcher matcher = DIMENSION_UNIT_PATTERN.matcher(dimension);
			
			if (matcher.matches())
			{
				// Negative numbers are clamped, so "-4px" becomes 0 px.
				final float dimensionValue = Math.max(0, Float.valueOf(matcher.group(1)));
				final DimensionUnit unit = DimensionUnit.parse(matcher.group(3).toLowerCase());
				
				if (unit != null)
				{
					// This overload has no reference length, so a percentage is logged as an error
					// and falls through to the default.
					if (unit.equals(DimensionUnit.PERC))
					{
						DpsLog.e(DpsLogCategory.PARSING, "Wrong parsing method used for relative (%) dimensional string");
					}
					else
					{
						return dimensionToPixels(displayMetrics, dimensionValue, unit, 0);
					}
				}
				else
				{
					DpsLog.w(DpsLogCategory.PARSING, "Unrecognized dimensional unit: " + dimension);
				}
			}
			else
			{
				DpsLog.w(DpsLogCategory.PARSING, "Unparsable dimensional value: " + dimension);
			}
		}
		
		return def;
	}
	
	public static int dimensionalStringToPx(String dimension, int def, int relativeTo, DisplayMetrics displayMetrics)
	{
		if (dimension != null)
		{
			final Matcher matcher = DIMENSION_UNIT_PATTERN.matcher(dimension);
			
			if (matcher.matches())
			{
				final float dimensionValue = Math.max(0, Float.valueOf(matcher.group(1)));
				final DimensionUnit unit = DimensionUnit.parse(matcher.group(3).toLowerCase());
				
				if (unit != null)
				{
					// A percentage is taken of relativeTo, so "25%" with relativeTo 800 gives 200.
					return dimensionToPixels(displayMetrics, dimensionValue, unit, relativeTo);
				}
				else
				{
					DpsLog.w(DpsLogCategory.PARSING, "Unrecognized diemnsional unit: " + dimension);
				}
			}
			else
			{
				DpsLog.w(DpsLogCategory.PARSING, "Unparsable dimesnional value: " + dimension);
			}
		}
		
		return def;
	}
	
	public static int dimensionToPixels(DisplayMetrics displayMetrics, float dimensionValue, DimensionUnit unit, int relativeTo)
	{
		switch (unit)
		{
			case PX:
				return Math.round(dimensionValue);
				
			case PT:
				// A point is 1/72 inch, measured with the horizontal dpi, so 36pt at xdpi 144
				// gives 72 px.
				return Math.round(displayMetrics.xdpi * dimensionValue / 72f);

			case DIP:
			case DP:
				return dpToPx(displayMetrics, dimensionValue);
				
			case SP:
				return spToPx(displayMetrics, dimensionValue);
				
			case IN:
				return inToPx(displayMetrics, dimensionValue);
				
			case MM:
				return mmToPx(displayMetrics, dimensionValue);
				
			case PERC:
				// Truncates toward zero rather than rounding, so 12.5% of 10 gives 1.
				return (int)(relativeTo * (dimensionValue / 100.0));
				
			default:
				return 0;
		}
	}
	
	public static int dpToPx(DisplayMetrics displayMetrics, float dpValue)
	{
		// Example: density 2.0 times 10 gives 20 px.
		return Math.round(displayMetrics.density * dpValue);
	}

	public static int spToPx(DisplayMetrics displayMetrics, float spValue)
	{
		return Math.round(displayMetrics.scaledDensity * spValue);
	}
	
	public static int inToPx(DisplayMetrics displayMetrics, float inValue)
	{
		return Math.round(displayMetrics.xdpi * inValue);
	}
	
	public static int mmToPx(DisplayMetrics displayMetrics, float mmValue)
	{
		// There are 25.4 mm per inch, so xdpi 254 gives 10 px per mm, and 5 mm gives 50 px.
		return Math.round((float) (displayMetrics.xdpi / 25.4) * mmValue);
	}

	@SuppressLint("NewApi")
	public static void postInvalidateWithCompatibility(final View view)
	{
		// postInvalidateOnAnimation exists from API 16 and waits for the next animation frame;
		// older devices use plain postInvalidate.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
			view.postInvalidateOnAnimation();
		else
			view.postInvalidate();
	}
	public static boolean childViewHitTest(View v, float x, float y){
		Rect hitRect = new Rect();
		
		// The rectangle is built in screen coordinates, so x and y must be screen coordinates too;
		// they are truncated to int, and contains excludes the right and bottom edges.
		int[] loc = new int[2];
		v.getLocationOnScreen(loc);
		
		int left = loc[0];
		int right = left + v.getWidth();
		int top = loc[1];
		int bottom = top + v.getHeight();
		
		hitRect.set(left, top, right, bottom);
		
		return hitRect.contains((int)x, (int)y);
	}
	public static boolean childViewVisibilityTest(View v){
		// && binds tighter than ||, so a view counts as visible when it is VISIBLE, or when it
		// implements VisibilityOverrider and reports actingVisible.
		return v.getVisibility() == View.VISIBLE || v instanceof VisibilityOverrider && ((VisibilityOverrider)v).actingVisible();
	}
	

	/**
	 * 判断，亦即取得子View在全局坐标下可见的的范围，存入参数childViewport中
	 * 要求子View不能为空，否则抛出异常，停止处理。
	 * <p>
	 * 要求父View也不能为空，否则按空处理。
	 * </p>
	 * <p>
	 * 要求子View和父View必须有交集，否则按空处理。
	 * </p>
	 * @param childRect       value 子View的在全局坐标下的位置
	 * @param parentViewport  value 父View的在全局坐标下的可见区域
	 * @param childViewport   value/result 保存子View的在全局坐标下的可见区域，坐标变换到相对子View的坐标
	 */
	public static void setChildViewportRectRelativeToParentViewportRect(Rect childRect, Rect parentViewport, Rect childViewport){
		if(childViewport == null){
			throw new IllegalArgumentException("Child Viewport should not be null");
		} else if(parentViewport == null){
			childViewport.set(0, 0, 0, 0);
		} else{
			// setIntersect leaves childViewport unchanged when there is no overlap, hence the
			// explicit zeroing. For a child at (100,50) with overlap (120,60)-(200,90), the offset
			// gives (20,10)-(100,40).
			if(childViewport.setIntersect(parentViewport, childRect)){
				//要求交集存在，否则可见区是空，长宽值都置0. 
				//如果确实交集存在，offset平移值刚好是子控件左上角的坐标值负值（向左向上才是负）
				childViewport.offset(-childRect.left, -childRect.top);
			} else {
				childViewport.set(0, 0, 0, 0);
			}
		}
	}

}
