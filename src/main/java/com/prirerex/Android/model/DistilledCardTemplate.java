/*
 * Mutable layout data for a card, held in public fields: padding, margins, sizes, borders,
 * background colour, an image area and a group of up to three text fields, plus the blueprint it
 * belongs to. Each instance creates its own distillationComplete signal from the static factory
 * when it is built, so the static injection must run first. The nested classes are plain holders
 * with public fields and no behaviour. Only the background colours have explicit zero
 * initializers, and the other numbers also default to zero. The initialized flag starts false, and
 * nothing here sets it.
 */
package com.prirerex.Android.model;

import com.prirerex.Android.signal.SignalFactory;

import javax.inject.Inject;

public class DistilledCardTemplate {
	public boolean initialized = false;
	@Inject static SignalFactory _signalFactory;
	/**
	 * This runs during construction. A null static factory at that point makes every constructor
	 * call throw NullPointerException.
	 */
	public SignalFactory.SignalImpl<Void> distillationComplete = _signalFactory.createSignal();
	public int paddingLeft;
	public int paddingRight;
	public int paddingTop;
	public int paddingBottom;
	public int marginLeft;
	public int marginRight;
	public int marginTop;
	public int marginBottom;
	public int internalWidth;
	public int internalHeight;
	public int width;
	public int height;
	public DistilledBorder borderLeft;
	public DistilledBorder borderRight;
	public DistilledBorder borderTop;
	public DistilledBorder borderBottom;
	public int backgroundColor;
	public DistilledTemplateImage image;
	public DistilledMetadataGroup metadataGroup;
	public CardTemplate.CardBlueprint blueprint;

	/**
	 * Colour and stroke values for one side of the card.
	 */
	public static class DistilledBorder {
		public int color;
		public int stroke;
	}

	/**
	 * Layout and font settings for one text slot of a metadata group.
	 */
	public static class DistilledTextField {
		public int paddingLeft;
		public int paddingRight;
		public int paddingTop;
		public int paddingBottom;
		public int width;
		public int marginLeft;
		public int marginRight;
		public int marginTop;
		public int marginBottom;
		public CardTemplate.TextAlignment align;
		public String fontFace;
		public int fontSize;
		public int fontColor;
		public int backgroundColor = 0;
		public float letterSpacing;
		public int addedLineHeight;
	}

	/**
	 * Position, size and padding of the text group, with three text slots and the group's
	 * alignment.
	 */
	public static class DistilledMetadataGroup {
		public int left;
		public int right;
		public int top;
		public int bottom;
		public int height;
		public int width;

		public int paddingTop;
		public int paddingBottom;
		public int paddingLeft;
		public int paddingRight;

		public int backgroundColor = 0;

		public DistilledTextField field1;
		public DistilledTextField field2;
		public DistilledTextField field3;

		public CardTemplate.GroupAlignment align;
	}

	/**
	 * Position, size, visibility and colours of the card's image area.
	 */
	public static class DistilledTemplateImage {
		public int left;
		public int right;
		public int top;
		public int bottom;
		public int width;
		public int height;

		public boolean isVisible;
		public int overlayColor;
		public int backgroundColor = 0;
	}
}
