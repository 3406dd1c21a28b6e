/*
 * Decides whether extensibility is on for a piece of content. A stored EnableExtensibility
 * preference, when it yields a value, decides for all content; otherwise only DynamicContent that
 * reports itself trusted is enabled.
 */
package com.prirerex.Android.utils;

import com.prirerex.Android.debug.log.DpsLog;
import com.prirerex.Android.debug.log.DpsLogCategory;
import com.prirerex.Android.model.ContentElement;
import com.prirerex.Android.model.DynamicContent;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class ExtensibilityUtils
{
    @Inject
    PreferencesService _preferencesService;

    @Inject
    public ExtensibilityUtils()
    {
    }

    public boolean isExtensibilityEnabled(ContentElement contentElement)
    {
        // A stored preference overrides the content's own trusted flag.
        Boolean isEnabled = _preferencesService.getBoolean("EnableExtensibility");

        // With no preference value, content that is not DynamicContent is always disabled.
        if (isEnabled == null)
        {
            isEnabled = false;
            if (contentElement instanceof DynamicContent)
            {
                DynamicContent dynamicContent = (DynamicContent)contentElement;
                isEnabled = dynamicContent.isTrusted();
            }
        }

        // getEntityId is called for the log, so contentElement must not be null.
        DpsLog.v(DpsLogCategory.PLUGIN, "%s isExtensibilityEnabled=%b", contentElement.getEntityId(), isEnabled);

        return isEnabled;
    }
}
