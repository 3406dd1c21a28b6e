/*
 * Checked exception for parser failures that logs its message or cause in the PARSING category as
 * soon as it is constructed, whether or not it is ever thrown.
 */
package com.prirerex.Android.utils;

import com.prirerex.Android.debug.log.DpsLog;
import com.prirerex.Android.debug.log.DpsLogCategory;

public class EntityDeliveryServiceParserException extends Exception
{
    private static final long serialVersionUID = 1L;

    public EntityDeliveryServiceParserException(String message)
    {
        super(message);
        DpsLog.e(DpsLogCategory.PARSING, message);
    }

    public EntityDeliveryServiceParserException(Throwable e)
    {
        super(e);
        DpsLog.e(DpsLogCategory.PARSING, e);
    }
}
