package com.prirerex.Android.articlemodel.parser;

import com.prirerex.Android.utils.Version;

/**
 * Static constants shared by the article parsers in this package.
 */
final class ArticleXmlParserConstants
{
    /**
     * The default target viewer version.
     */
    final static Version DEFAULT_TARGET_VIEWER_VERSION = new Version( 20, 0 );
}
