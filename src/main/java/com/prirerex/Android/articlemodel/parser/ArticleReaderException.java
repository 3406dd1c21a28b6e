/*
 * Checked exception for article and manifest reading failures that writes itself to the
 * content-processing error log as it is built, with either the message or the cause.
 */
package com.prirerex.Android.articlemodel.parser;

import com.prirerex.Android.debug.log.DpsLog;
import com.prirerex.Android.debug.log.DpsLogCategory;

public class ArticleReaderException
        extends Exception
{
    private static final long serialVersionUID = -857706129862830410L;

    public ArticleReaderException(String message)
    {
        super(message);
        DpsLog.e(DpsLogCategory.CONTENT_PROCESSING, message);
    }

    public ArticleReaderException(Throwable throwable)
    {
        super(throwable);
        DpsLog.e(DpsLogCategory.CONTENT_PROCESSING, throwable);
    }
}
