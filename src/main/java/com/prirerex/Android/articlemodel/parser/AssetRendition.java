/*
 * Holds one parsed rendition: its type, the href as written and the resolved URI, its size, and
 * two flags.
 */
package com.prirerex.Android.articlemodel.parser;

import android.net.Uri;

import com.prirerex.Android.articlemodel.Dimension;

class AssetRendition
{
    public AssetType  type;
    public Uri        uri;
    public String     source;
    public boolean    includesOverlays = false;
    public boolean    paginated = false;
    public Dimension  size;
}
