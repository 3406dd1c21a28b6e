package com.prirerex.Android.browseview.utils;

import android.util.DisplayMetrics;

import com.prirerex.Android.model.CardTemplate;
import com.prirerex.Android.model.DistilledCardTemplate;
import com.prirerex.Android.model.vo.CardTemplateDescriptor;
import com.prirerex.Android.utils.UiUtils;

/**
 * Turns a card template, whose sizes are cells and dimensional strings ("8dip", "5%"), into the
 * pixel boxes a card view lays out: the card's size and margins inside its cells, its borders,
 * the image box and the metadata group box (both in the card's own coordinates) and the text
 * fields.
 */
public class CardTemplateDistiller
{
	/**
	 * Fills the given distilled template, marks it initialized and dispatches its
	 * distillationComplete signal.
	 *
	 * @param cellWidth  width of one cell of the layout, in px
	 * @param cellHeight height of one cell of the layout, in px
	 * @param margin     the layout's lateral margin, in px; a full-width card (width -1) spans it too
	 * @param gutter     the space between two cells, in px
	 * @param numColumns the number of cells in a row
	 */
	public static void distill(DistilledCardTemplate distilled, CardTemplate template, int cellWidth, int cellHeight,
							   int margin, int gutter, int numColumns, DisplayMetrics displayMetrics)
	{
		final boolean isFullWidth = template.getWidth() == -1;
		final int columns = isFullWidth ? numColumns : Math.max(1, template.getWidth());
		final int rows = Math.max(1, template.getHeight());

		// The cells a card covers include the gutters between them, e.g. two 300px cells with a
		// 10px gutter give 610px.
		int outerWidth = columns * cellWidth + (columns - 1) * gutter;
		if (isFullWidth)
		{
			outerWidth += 2 * margin;
		}
		final int outerHeight = rows * cellHeight + (rows - 1) * gutter;

		distilled.marginLeft = toPx(template.getMargin(CardTemplate.Layout.LEFT), outerWidth, displayMetrics);
		distilled.marginRight = toPx(template.getMargin(CardTemplate.Layout.RIGHT), outerWidth, displayMetrics);
		distilled.marginTop = toPx(template.getMargin(CardTemplate.Layout.TOP), outerHeight, displayMetrics);
		distilled.marginBottom = toPx(template.getMargin(CardTemplate.Layout.BOTTOM), outerHeight, displayMetrics);
		distilled.width = Math.max(0, outerWidth - distilled.marginLeft - distilled.marginRight);
		distilled.height = Math.max(0, outerHeight - distilled.marginTop - distilled.marginBottom);

		distilled.paddingLeft = toPx(template.getPadding(CardTemplate.Layout.LEFT), distilled.width, displayMetrics);
		distilled.paddingRight = toPx(template.getPadding(CardTemplate.Layout.RIGHT), distilled.width, displayMetrics);
		distilled.paddingTop = toPx(template.getPadding(CardTemplate.Layout.TOP), distilled.height, displayMetrics);
		distilled.paddingBottom = toPx(template.getPadding(CardTemplate.Layout.BOTTOM), distilled.height, displayMetrics);
		distilled.internalWidth = Math.max(0, distilled.width - distilled.paddingLeft - distilled.paddingRight);
		distilled.internalHeight = Math.max(0, distilled.height - distilled.paddingTop - distilled.paddingBottom);

		distilled.borderLeft = distillBorder(template.getBorder(CardTemplate.Layout.LEFT), displayMetrics);
		distilled.borderRight = distillBorder(template.getBorder(CardTemplate.Layout.RIGHT), displayMetrics);
		distilled.borderTop = distillBorder(template.getBorder(CardTemplate.Layout.TOP), displayMetrics);
		distilled.borderBottom = distillBorder(template.getBorder(CardTemplate.Layout.BOTTOM), displayMetrics);

		distilled.backgroundColor = template.getBackgroundColor();
		distilled.blueprint = template.getBlueprint();

		// The content box: the card less its padding.
		final int left = distilled.paddingLeft;
		final int top = distilled.paddingTop;
		final int right = left + distilled.internalWidth;
		final int bottom = top + distilled.internalHeight;

		// The image takes its part of the content box; the metadata group gets the rest (or all
		// of it, under a full image or without an image).
		final CardTemplateDescriptor.TemplateImage templateImage = template.getImage();
		final DistilledCardTemplate.DistilledTemplateImage image = new DistilledCardTemplate.DistilledTemplateImage();
		int groupLeft = left, groupTop = top, groupRight = right, groupBottom = bottom;
		CardTemplate.CardBlueprint blueprint = distilled.blueprint;
		if (templateImage != null && blueprint != null && blueprint != CardTemplate.CardBlueprint.METADATA_ONLY)
		{
			final int imageMarginLeft = toPx(templateImage.margins.get(CardTemplate.Layout.LEFT), distilled.internalWidth, displayMetrics);
			final int imageMarginRight = toPx(templateImage.margins.get(CardTemplate.Layout.RIGHT), distilled.internalWidth, displayMetrics);
			final int imageMarginTop = toPx(templateImage.margins.get(CardTemplate.Layout.TOP), distilled.internalHeight, displayMetrics);
			final int imageMarginBottom = toPx(templateImage.margins.get(CardTemplate.Layout.BOTTOM), distilled.internalHeight, displayMetrics);
			final int availableWidth = Math.max(0, distilled.internalWidth - imageMarginLeft - imageMarginRight);
			final int availableHeight = Math.max(0, distilled.internalHeight - imageMarginTop - imageMarginBottom);
			final double aspectRatio = templateImage.aspectRatio;

			switch (blueprint)
			{
				case IMAGE_ON_TOP:
					image.width = availableWidth;
					// Without an aspect ratio the image takes half of the height.
					image.height = Math.min(availableHeight,
							aspectRatio > 0 ? (int) Math.round(availableWidth / aspectRatio) : availableHeight / 2);
					image.left = left + imageMarginLeft;
					image.top = top + imageMarginTop;
					groupTop = image.top + image.height + imageMarginBottom;
					break;
				case IMAGE_ON_LEFT:
				case IMAGE_ON_RIGHT:
					image.height = availableHeight;
					// Without an aspect ratio the image takes half of the width.
					image.width = Math.min(availableWidth,
							aspectRatio > 0 ? (int) Math.round(availableHeight * aspectRatio) : availableWidth / 2);
					image.top = top + imageMarginTop;
					if (blueprint == CardTemplate.CardBlueprint.IMAGE_ON_LEFT)
					{
						image.left = left + imageMarginLeft;
						groupLeft = image.left + image.width + imageMarginRight;
					}
					else
					{
						image.left = right - imageMarginRight - image.width;
						groupRight = image.left - imageMarginLeft;
					}
					break;
				default: // FULL_IMAGE
					image.width = availableWidth;
					image.height = availableHeight;
					image.left = left + imageMarginLeft;
					image.top = top + imageMarginTop;
					break;
			}
			image.right = image.left + image.width;
			image.bottom = image.top + image.height;
			image.isVisible = true;
			image.overlayColor = templateImage.overlayColor;
			image.backgroundColor = templateImage.backgroundColor;
		}
		else
		{
			image.isVisible = false;
		}
		distilled.image = image;

		distilled.metadataGroup = distillMetadataGroup(template.getMetadataGroup(), groupLeft, groupTop, groupRight,
				groupBottom, displayMetrics);

		distilled.initialized = true;
		distilled.distillationComplete.dispatch(null);
	}

	private static DistilledCardTemplate.DistilledBorder distillBorder(CardTemplateDescriptor.Border border,
																		 DisplayMetrics displayMetrics)
	{
		DistilledCardTemplate.DistilledBorder distilledBorder = new DistilledCardTemplate.DistilledBorder();
		if (border != null)
		{
			distilledBorder.color = border.color;
			distilledBorder.stroke = toPx(border.stroke, 0, displayMetrics);
		}
		return distilledBorder;
	}

	private static DistilledCardTemplate.DistilledMetadataGroup distillMetadataGroup(
			CardTemplateDescriptor.MetadataGroup metadataGroup, int left, int top, int right, int bottom,
			DisplayMetrics displayMetrics)
	{
		DistilledCardTemplate.DistilledMetadataGroup group = new DistilledCardTemplate.DistilledMetadataGroup();
		final int boxWidth = Math.max(0, right - left);
		final int boxHeight = Math.max(0, bottom - top);
		if (metadataGroup == null)
		{
			metadataGroup = new CardTemplateDescriptor.MetadataGroup();
		}

		group.left = left + toPx(metadataGroup.margins.get(CardTemplate.Layout.LEFT), boxWidth, displayMetrics);
		group.top = top + toPx(metadataGroup.margins.get(CardTemplate.Layout.TOP), boxHeight, displayMetrics);
		group.right = Math.max(group.left, right - toPx(metadataGroup.margins.get(CardTemplate.Layout.RIGHT), boxWidth, displayMetrics));
		group.bottom = Math.max(group.top, bottom - toPx(metadataGroup.margins.get(CardTemplate.Layout.BOTTOM), boxHeight, displayMetrics));
		group.width = group.right - group.left;
		group.height = group.bottom - group.top;

		group.paddingLeft = toPx(metadataGroup.padding.get(CardTemplate.Layout.LEFT), group.width, displayMetrics);
		group.paddingRight = toPx(metadataGroup.padding.get(CardTemplate.Layout.RIGHT), group.width, displayMetrics);
		group.paddingTop = toPx(metadataGroup.padding.get(CardTemplate.Layout.TOP), group.height, displayMetrics);
		group.paddingBottom = toPx(metadataGroup.padding.get(CardTemplate.Layout.BOTTOM), group.height, displayMetrics);
		group.align = metadataGroup.align;
		group.backgroundColor = metadataGroup.backgroundColor;

		final int fieldsWidth = Math.max(0, group.width - group.paddingLeft - group.paddingRight);
		group.field1 = distillTextField(metadataGroup.field1, fieldsWidth, displayMetrics);
		group.field2 = distillTextField(metadataGroup.field2, fieldsWidth, displayMetrics);
		group.field3 = distillTextField(metadataGroup.field3, fieldsWidth, displayMetrics);
		return group;
	}

	/**
	 * A field spans the group's width less its margins. Its font size is in sp, as TextView's
	 * setTextSize takes it; letter spacing is in ems; the leading becomes the line spacing added
	 * to the font size ("auto" adds none).
	 */
	private static DistilledCardTemplate.DistilledTextField distillTextField(CardTemplateDescriptor.TextField field,
																			 int availableWidth,
																			 DisplayMetrics displayMetrics)
	{
		if (field == null)
		{
			return null;
		}

		DistilledCardTemplate.DistilledTextField distilledField = new DistilledCardTemplate.DistilledTextField();
		distilledField.marginLeft = toPx(field.margins.get(CardTemplate.Layout.LEFT), availableWidth, displayMetrics);
		distilledField.marginRight = toPx(field.margins.get(CardTemplate.Layout.RIGHT), availableWidth, displayMetrics);
		distilledField.marginTop = toPx(field.margins.get(CardTemplate.Layout.TOP), 0, displayMetrics);
		distilledField.marginBottom = toPx(field.margins.get(CardTemplate.Layout.BOTTOM), 0, displayMetrics);
		distilledField.width = Math.max(0, availableWidth - distilledField.marginLeft - distilledField.marginRight);
		distilledField.paddingLeft = toPx(field.padding.get(CardTemplate.Layout.LEFT), distilledField.width, displayMetrics);
		distilledField.paddingRight = toPx(field.padding.get(CardTemplate.Layout.RIGHT), distilledField.width, displayMetrics);
		distilledField.paddingTop = toPx(field.padding.get(CardTemplate.Layout.TOP), 0, displayMetrics);
		distilledField.paddingBottom = toPx(field.padding.get(CardTemplate.Layout.BOTTOM), 0, displayMetrics);
		distilledField.align = field.align;
		distilledField.fontFace = field.fontFace;
		distilledField.fontColor = field.fontColor;
		distilledField.backgroundColor = field.backgroundColor;

		final int fontSizePx = UiUtils.dimensionalStringToPx(field.fontSize, UiUtils.dpToPx(displayMetrics, 12), displayMetrics);
		distilledField.fontSize = Math.round(fontSizePx / displayMetrics.scaledDensity);

		final String letterSpacing = field.letterSpacing == null ? "auto" : field.letterSpacing.trim().toLowerCase();
		if (letterSpacing.endsWith("em"))
		{
			distilledField.letterSpacing = parseFloat(letterSpacing.substring(0, letterSpacing.length() - 2));
		}
		else if (!letterSpacing.equals("auto") && fontSizePx > 0)
		{
			distilledField.letterSpacing = (float) UiUtils.dimensionalStringToPx(letterSpacing, 0, displayMetrics) / fontSizePx;
		}

		if (field.leading != null && !field.leading.trim().equalsIgnoreCase("auto"))
		{
			distilledField.addedLineHeight = UiUtils.dimensionalStringToPx(field.leading, fontSizePx, fontSizePx, displayMetrics) - fontSizePx;
		}
		return distilledField;
	}

	private static int toPx(String dimension, int relativeTo, DisplayMetrics displayMetrics)
	{
		return UiUtils.dimensionalStringToPx(dimension, 0, relativeTo, displayMetrics);
	}

	private static float parseFloat(String value)
	{
		try
		{
			return Float.parseFloat(value.trim());
		}
		catch (NumberFormatException e)
		{
			return 0f;
		}
	}
}
