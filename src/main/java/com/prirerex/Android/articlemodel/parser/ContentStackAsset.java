/*
 * Groups a page's renditions by role; only content is required.
 */
package com.prirerex.Android.articlemodel.parser;

public class ContentStackAsset
{
    public AssetRendition content;
    public AssetRendition thumbnail;
    public AssetRendition scrubber;

}
