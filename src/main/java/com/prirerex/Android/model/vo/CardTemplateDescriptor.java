/*
 * Describes how a card is drawn: its size, background color, per-side borders, margins and
 * padding, an optional image and a group of up to three text fields. The outer constructor and
 * each nested constructor put a value for LEFT, RIGHT, TOP and BOTTOM into their side maps, so a
 * fresh object answers a lookup for any of those sides. The nested classes serialize by hand:
 * writeObject puts a version long first and then the fields in a fixed order, and readObject reads
 * the same sequence back.
 */
package com.prirerex.Android.model.vo;

import com.prirerex.Android.model.CardTemplate;
import com.prirerex.Android.model.CardTemplate.CardBlueprint;
import com.prirerex.Android.model.CardTemplate.GroupAlignment;
import com.prirerex.Android.model.CardTemplate.Layout;
import com.prirerex.Android.model.CardTemplate.TextAlignment;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;

public class CardTemplateDescriptor extends EntityDescriptor {

	public CardBlueprint blueprint;

	/**
	 * Width and height stay null until set; no default size is filled in, unlike the side maps.
	 */
	public Integer width = null;
	public Integer height = null;
	/**
	 * ARGB packing with a zero alpha byte, so the default background is fully transparent.
	 */
	public Integer backgroundColor = 0x00FFFFFF;
	/**
	 * Keyed by side; the constructor seeds all four sides with a zero-width Border.
	 */
	public HashMap<Layout, Border> borders = new HashMap<Layout, Border>();
	public HashMap<Layout, String> margins = new HashMap<Layout, String>();
	public HashMap<Layout, String> padding = new HashMap<Layout, String>();
	public TemplateImage image = null;
	/**
	 * Built eagerly, so a new template has a text group whose three fields are still null.
	 */
	public MetadataGroup metadataGroup = new MetadataGroup();

	public CardTemplateDescriptor() {
		borders.put(Layout.LEFT, new Border());
		borders.put(Layout.RIGHT, new Border());
		borders.put(Layout.TOP, new Border());
		borders.put(Layout.BOTTOM, new Border());
		// Sizes are strings with a unit suffix; every side starts at zero dip.
		margins.put(Layout.LEFT, "0dip");
		margins.put(Layout.RIGHT, "0dip");
		margins.put(Layout.TOP, "0dip");
		margins.put(Layout.BOTTOM, "0dip");
		padding.put(Layout.LEFT, "0dip");
		padding.put(Layout.RIGHT, "0dip");
		padding.put(Layout.TOP, "0dip");
		padding.put(Layout.BOTTOM, "0dip");
	}

	/**
	 * One side's border: a stroke width string and a color, defaulting to zero stroke in opaque
	 * white.
	 */
	static public class Border implements Serializable {
		private static final long serialVersionUID = 1L;
		public String stroke = "0dip";
		public int color = 0xFFFFFFFF;

		private void writeObject(java.io.ObjectOutputStream out) throws IOException {
			out.writeLong(serialVersionUID);

			out.writeObject(stroke);
			out.writeInt(color);
		}
		private void readObject(java.io.ObjectInputStream in) throws IOException, ClassNotFoundException {
			// The version long is read and dropped without comparison, so it only keeps the stream
			// aligned with writeObject.
			in.readLong();

			stroke = (String)in.readObject();
			color = in.readInt();
		}
	}

	/**
	 * One text slot of a card: spacing, alignment, font, colors and the text itself, which starts
	 * as an empty string rather than null.
	 */
	static public class TextField implements Serializable {
		private static final long serialVersionUID = 1L;
		public HashMap<Layout, String> margins = new HashMap<Layout, String>();
		public HashMap<Layout, String> padding = new HashMap<Layout, String>();
		public CardTemplate.TextAlignment align = TextAlignment.LEFT;
		public String fontFace = null;
		public String fontSize = "12dip";
		public int fontColor = 0xFF000000;
		public int backgroundColor = 0x00FFFFFF;
		public String leading = "auto";
		public String letterSpacing = "auto";
		public String text = "";

		public TextField() {
			margins.put(Layout.LEFT, "0dip");
			margins.put(Layout.RIGHT, "0dip");
			margins.put(Layout.TOP, "0dip");
			margins.put(Layout.BOTTOM, "0dip");
			padding.put(Layout.LEFT, "0dip");
			padding.put(Layout.RIGHT, "0dip");
			padding.put(Layout.TOP, "0dip");
			padding.put(Layout.BOTTOM, "0dip");
		}

		/**
		 * Writes the version long and then the fields, backgroundColor last. readObject below must
		 * read the same types in the same order, so change both together or the stream falls out
		 * of step. Streams written before backgroundColor joined end at text; they read it as 0.
		 */
		private void writeObject(java.io.ObjectOutputStream out) throws IOException {
			out.writeLong(serialVersionUID);

			out.writeObject(margins);
			out.writeObject(padding);
			out.writeObject(align);
			out.writeObject(fontFace);
			out.writeObject(fontSize);
			out.writeInt(fontColor);
			out.writeObject(leading);
			out.writeObject(letterSpacing);
			out.writeObject(text);
			out.writeInt(backgroundColor);
		}
		private void readObject(java.io.ObjectInputStream in) throws IOException, ClassNotFoundException {
			in.readLong();

			// These unchecked casts rely on the stream holding the types writeObject wrote at each
			// position; anything else throws ClassCastException.
			margins = (HashMap<Layout, String>)in.readObject();
			padding = (HashMap<Layout, String>)in.readObject();
			align = (CardTemplate.TextAlignment)in.readObject();
			fontFace = (String)in.readObject();
			fontSize = (String)in.readObject();
			fontColor = in.readInt();
			leading = (String)in.readObject();
			letterSpacing = (String)in.readObject();
			text = (String)in.readObject();
			// Reading only when bytes remain lets a stream that stops after text load without
			// hitting end of data.
			if (in.available() > 0) {
				backgroundColor = in.readInt();
			}
		}
	}

	/**
	 * Groups the card's text: shared margins and padding, three optional TextFields and an
	 * alignment that starts at TOP.
	 */
	static public class MetadataGroup implements Serializable {
		private static final long serialVersionUID = 1L;
		public HashMap<Layout, String> margins = new HashMap<Layout, String>();
		public HashMap<Layout, String> padding = new HashMap<Layout, String>();
		public TextField field1 = null;
		public TextField field2 = null;
		public TextField field3 = null;
		public CardTemplate.GroupAlignment align = GroupAlignment.TOP;
		public int backgroundColor = 0x00FFFFFF;

		public MetadataGroup() {
			margins.put(Layout.LEFT, "0dip");
			margins.put(Layout.RIGHT, "0dip");
			margins.put(Layout.TOP, "0dip");
			margins.put(Layout.BOTTOM, "0dip");
			padding.put(Layout.LEFT, "0dip");
			padding.put(Layout.RIGHT, "0dip");
			padding.put(Layout.TOP, "0dip");
			padding.put(Layout.BOTTOM, "0dip");
		}

		/**
		 * Each TextField goes through its own writeObject; a null field is written as a null
		 * reference and reads back as null.
		 */
		private void writeObject(java.io.ObjectOutputStream out) throws IOException {
			out.writeLong(serialVersionUID);

			out.writeObject(margins);
			out.writeObject(padding);
			out.writeObject(field1);
			out.writeObject(field2);
			out.writeObject(field3);
			out.writeObject(align);
			out.writeInt(backgroundColor);
		}
		private void readObject(java.io.ObjectInputStream in) throws IOException, ClassNotFoundException {
			in.readLong();

			margins = (HashMap<Layout, String>)in.readObject();
			padding = (HashMap<Layout, String>)in.readObject();
			field1 = (TextField)in.readObject();
			field2 = (TextField)in.readObject();
			field3 = (TextField)in.readObject();
			align = (CardTemplate.GroupAlignment)in.readObject();
			// This read has no available() guard, so every stream read here must carry
			// backgroundColor after align.
			backgroundColor = in.readInt();
		}
	}

	/**
	 * The card's image slot: margins but no padding, an aspect ratio, background and overlay
	 * colors, and a source that starts null.
	 */
	static public class TemplateImage implements Serializable {
		private static final long serialVersionUID = 1L;
		public HashMap<Layout, String> margins = new HashMap<Layout, String>();
		public double aspectRatio = 0.0;
		public int backgroundColor = 0x00FFFFFF;
		public int overlayColor = 0x00FFFFFF;
		public String source = null;

		public TemplateImage() {
			margins.put(Layout.LEFT, "0dip");
			margins.put(Layout.RIGHT, "0dip");
			margins.put(Layout.TOP, "0dip");
			margins.put(Layout.BOTTOM, "0dip");
		}

		/**
		 * Stream order is margins, aspectRatio, overlayColor, source, backgroundColor. readObject
		 * reads the same sequence. Streams written before backgroundColor joined end at source;
		 * they read it as 0.
		 */
		private void writeObject(java.io.ObjectOutputStream out) throws IOException {
			out.writeLong(serialVersionUID);

			out.writeObject(margins);
			out.writeDouble(aspectRatio);
			out.writeInt(overlayColor);
			out.writeObject(source);
			out.writeInt(backgroundColor);
		}
		private void readObject(java.io.ObjectInputStream in) throws IOException, ClassNotFoundException {
			in.readLong();

			margins = (HashMap<Layout, String>)in.readObject();
			aspectRatio = in.readDouble();
			overlayColor = in.readInt();
			source = (String)in.readObject();
			// Same guard as in TextField: a stream ending after source leaves backgroundColor
			// unread.
			if (in.available() > 0) {
				backgroundColor = in.readInt();
			}
		}
	}
}
