// Stand-in for the analytics SDK's Visitor (com.adobe.mobile), which no registry serves here.
package com.adobe.mobile;

public final class Visitor {
    private Visitor() {
    }

    /** The marketing cloud id is issued by the identity server, which the stand-in has not. */
    public static String getMarketingCloudId() {
        return null;
    }
}
