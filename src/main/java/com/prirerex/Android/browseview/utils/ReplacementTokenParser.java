package com.prirerex.Android.browseview.utils;

import android.content.Context;

import com.prirerex.Android.model.ContentElement;
import com.google.common.base.Joiner;

import java.text.DateFormat;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Fills the {{token}} placeholders of a card template's text with the metadata of the card's
 * content element, for example "{{title}}" or "v{{version}}".
 */
public class ReplacementTokenParser
{
	private static final Pattern TOKEN_PATTERN = Pattern.compile("\\{\\{\\s*([A-Za-z]+)\\s*\\}\\}");

	/**
	 * Replaces every token of the text. A token without a value, or an unknown token, becomes an
	 * empty string; text outside the tokens is kept as it is. A null text gives an empty string.
	 */
	public static String parseTokenString(String text, ContentElement<?> contentElement, Context context)
	{
		if (text == null)
		{
			return "";
		}

		Matcher matcher = TOKEN_PATTERN.matcher(text);
		StringBuffer result = new StringBuffer();
		while (matcher.find())
		{
			String value = getTokenValue(matcher.group(1), contentElement, context);
			matcher.appendReplacement(result, Matcher.quoteReplacement(value == null ? "" : value));
		}
		matcher.appendTail(result);
		return result.toString();
	}

	private static String getTokenValue(String token, ContentElement<?> contentElement, Context context)
	{
		switch (token)
		{
			case "title":
				return contentElement.getTitle();
			case "shortTitle":
				return contentElement.getShortTitle();
			case "abstract":
				return contentElement.getAbstract();
			case "shortAbstract":
				return contentElement.getShortAbstract();
			case "author":
				return contentElement.getAuthor();
			case "category":
				return contentElement.getCategory();
			case "department":
				return contentElement.getDepartment();
			case "advertiser":
				return contentElement.getAdvertiser();
			case "importance":
				return contentElement.getImportance();
			case "name":
				return contentElement.getName();
			case "version":
				return contentElement.getVersion();
			case "keywords":
				List<String> keywords = contentElement.getKeywords();
				return keywords == null ? null : Joiner.on(", ").skipNulls().join(keywords);
			case "published":
				return formatDate(contentElement.getPublished(), context);
			case "availabilityDate":
				return formatDate(contentElement.getAvailabilityDate(), context);
			default:
				return null;
		}
	}

	/**
	 * Dates show in the device's medium date format, for example "Jan 3, 2017".
	 */
	private static String formatDate(Date date, Context context)
	{
		if (date == null)
		{
			return null;
		}
		DateFormat format = android.text.format.DateFormat.getMediumDateFormat(context);
		return format.format(date);
	}
}
