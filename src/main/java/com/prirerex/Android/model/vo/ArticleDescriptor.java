/*
 * Carries article metadata on top of the dynamic content fields: page count, tiles, layout policy,
 * format version, assets, overlays, dimensions, text, orientation and format flags. All fields but
 * isParsed start null, so null reads as unset.
 */
package com.prirerex.Android.model.vo;

import com.prirerex.Android.articlemodel.Dimension;
import com.prirerex.Android.articlemodel.LayoutType;
import com.prirerex.Android.articlemodel.Overlay;
import com.prirerex.Android.articlemodel.parser.ContentStackAsset;
import com.prirerex.Android.model.Tile;
import com.prirerex.Android.model.enums.Orientation;
import com.prirerex.Android.utils.Version;

import java.util.List;

public class ArticleDescriptor extends DynamicContentDescriptor {
	public Boolean hideFromBrowsePage = null;
	public String accessState = null;
	public Boolean includeInHome = null;
	public Boolean isFitToScreen = null;
	public Integer pages = null;
	public List<Tile> tiles = null;
	public LayoutType layoutPolicy = null;
	public Boolean isSmoothscrolling = null;
	public Version formatVersion = null;
	public List<ContentStackAsset> assets = null;
	public List<Overlay> overlays = null;
	public Dimension dimensions = null;
    /**
     * Starts at false, not null, so a new descriptor reads as unparsed without a null check.
     */
    public Boolean isParsed = false;
	public String articleText = null;
	public Orientation orientation = null;
    public Boolean isLegacyFolioFormat = null;
    public Boolean isMigrated = null;
    public Boolean isServedFromPhoneGap = null;
}
