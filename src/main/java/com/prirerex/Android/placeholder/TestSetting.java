/*
 * Lists the test switches that TestService and the settings list toggle. Each constant's name
 * field is its preference key, and the constant's own name is the action string TestService
 * matches. TestSettingsItemClickListener indexes values() by list row, so reordering constants
 * changes which row controls which setting.
 */
package com.prirerex.Android.placeholder;

enum TestSetting
{
    FILL_SCREEN( "EnableArticleFillScreen" ),
    SKIP_COLLECTION_BROWSE_PAGE( "SkipCollectionBrowsePage" ),
    ENABLE_PEEKABOO_VIEW( "EnablePeekabooView" ),
    ENABLE_EXPLICIT_DOWNLOAD( "EnableExplicitDownload" ),
    DISABLE_CARD_PREFETCH( "DisableCardPrefetch" ),
    ENABLE_EXTENSIBILITY( "EnableExtensibility" ),
    ENABLE_PDF_RENDER_TIMER( "EnablePdfRenderTimer" ),
    ENABLE_PDF_HYPERLINK_OUTLINER( "EnablePdfHyperlinkOutliner" ),
    AUTO_APPLY_UPDATE( "AutoApplyUpdate" ),
    ENABLE_ANALYTICS_LOGGING( "EnableAnalyticsLogging" ),
    SIMULATE_LOW_MEMORY_CONDITION( "SimulateLowMemoryCondition" ),
    SHOW_BROWSE_ENTITY_VERSION( "ShowBrowseEntityVersion" ),
    DISABLE_EDGE_AUTH_TOKENS( "DisableEdgeAuthTokens" ),
    ;

    public final String name;

    private TestSetting( String name )
    {
        this.name = name;
    }
}
