package com.prirerex.Android.debug.log;

/**
 * Logging categories used by {@link DpsLog}. Each category has a log tag and can be enabled or disabled.
 */
public enum DpsLogCategory
{
	/**
	 * Log messages dealing with acquisition tracking.
	 */
	ACQUISITION_TRACKING ("ACQUISITION_TRACKING", true),

	/**
	 * Messages from activity subclasses.
	 */
	ACTIVITY ("ACTIVITY"),

	/**
	 * Anything that is tracking/hooking analytics data.
	 */
	ANALYTICS ("ANALYTICS", false),

	/**
	 * Messages from article controllers.
	 */
	ARTICLE_CONTROLLER ("ARTICLE_CONTROLLER"),

	/**
	 * Logging for article updates.
	 */
	ARTICLE_UPDATE ("ARTICLE_UPDATE"),

	/**
	 * Anything that is used by article view code.
	 */
	ARTICLE_VIEW ("ARTICLE_VIEW"),

	/**
	 * Logging for audio related code.
	 */
	AUDIO ("AUDIO"),

	/**
	 * Authentication logging.
	 */
	AUTHENTICATION ("AUTHENTICATION"),

	/**
	 * Logging for views related to authentication.
	 */
	AUTH_VIEW ("AUTH_VIEW"),

	/**
	 * Logging for the back-door used for investigating the app.
	 */
	BACKDOOR ("BACKDOOR"),

	/**
	 * Bitmap pooling logging.
	 */
	BITMAP_POOLING ("BITMAP_POOLING", false),

	/**
	 * Report on browse page downloads.
	 */
	BROWSE_PAGE_DOWNLOAD ("BROWSE_PAGE_DOWNLOAD"),

	/**
	 * Messages from browse view classes.
	 */
	BROWSE_VIEW ("BROWSE_VIEW"),

	/**
	 * Messages from card views.
	 */
	CARD_VIEW ("CARD_VIEW"),

	/**
	 * Chunked download logging.
	 */
	CHUNKS ("CHUNKS"),

	/**
	 * Reporting all activity related to Chrome Customization.
	 *
	 * @see com.prirerex.Android.chrome.ChromeCustomization
	 */
	CHROME_CUSTOMIZATION ("CHROME_CUSTOMIZATION", true),

	/**
	 * Anything dealing with loading or using configuration data.
	 */
	CONFIG ("CONFIG"),

	/**
	 * Logging messages related to content downloads.
	 */
	CONTENT_DOWNLOAD ("CONTENT_DOWNLOAD"),

	/**
	 * Logging messages related to content lifecycle methods.
	 */
	CONTENT_LIFECYCLE ("CONTENT_LIFECYCLE"),

	/**
	 * Logging messages related to content processing.
	 */
	CONTENT_PROCESSING ("CONTENT_PROCESSING"),

	/**
	 * Logging messages related to content updates.
	 */
	CONTENT_UPDATE ("CONTENT_UPDATE"),

	/**
	 * Used for reporting on database interactions.
	 */
	DATABASE ("DATABASE"),

	/**
	 * Used for reporting delivery info.
	 */
	DELIVERY ("DELIVERY"),

	/**
	 * Messages about download activities.
	 */
	DOWNLOAD ("DOWNLOAD"),

	/**
	 * Image dimension optimizations for size.
	 */
	IMAGE_SIZE_OPTIMIZATION ("IMAGE_SIZE_OPTIMIZATION", false),

	/**
	 * Messages from drawer controllers and views.
	 */
	DRAWER ("DRAWER"),

	/**
	 * Reports about entitlement activity.
	 */
	ENTITLEMENT ("ENTITLEMENT"),

	/**
	 * Report on entity downloads.
	 */
	ENTITY_DOWNLOAD ("ENTITY_DOWNLOAD"),

	/**
	 * Logging messages that represent a desire to launch an external intent.
	 */
	EXTERNAL_INTENT_HANDLER ("EXTERNAL_INTENT_HANDLER"),

	/**
	 * Messages about file purging.
	 */
	FILE_PURGE ("FILE_PURGE"),

	/**
	 * Logging filtered collection functionality.
	 */
	FILTERED_COLLECTIONS ("FILTERED_COLLECTIONS"),

	/**
	 * Anything that is used by fragment classes.
	 */
	FRAGMENT ("FRAGMENT"),

	/**
	 * Logging for gesture-related events.
	 */
	GESTURE ("GESTURE", false),

	/**
	 * Any messages related to HTML capabilities.
	 */
	HTML ("HTML"),

	/**
	 * Logging related to the HUD.
	 */
	HUD ("HUD"),

	/**
	 * Logging activity related to hyperlinks.
	 */
	HYPERLINKS ("HYPERLINKS"),

	/**
	 * Logging related to javascript to native communication.
	 */
	JS_BRIDGE ("JS_BRIDGE"),

	/**
	 * Logging of any logging related messages.
	 */
	LOGGING ("LOGGING"),

	/**
	 * Used for reporting on memory handling.
	 */
	MEMORY ("MEMORY"),

	/**
	 * Reporting on metering.
	 */
	METERING ("METERING"),

	/**
	 * Reporting on model data.
	 */
	MODEL ("MODEL"),

	/**
	 * Reporting on MSO related messages.
	 */
	MSO ("MSO"),

	/**
	 * Messages from navigation controller classes.
	 */
	NAVIGATION_CONTROLLER ("NAVIGATION_CONTROLLER"),

	/**
	 * Anything that is used by networking code.
	 */
	NETWORK ("NETWORK"),

	/**
	 * Used for reporting on offers.
	 */
	OFFERS ("OFFERS"),

	/**
	 * Report on operations.
	 */
	OPERATIONS ("OPERATIONS"),

	/**
	 * Used for overlay logging.
	 */
	OVERLAYS ("OVERLAYS"),

	/**
	 * Used for reporting on parsing issues.
	 */
	PARSING ("PARSING"),

	/**
	 * Logging for PDF activity.
	 */
	PDF ("PDF"),

	/**
	 * Logging related to PDF fit-width behavior.
	 */
	PDF_FIT_WIDTH ("PDF_FIT_WIDTH"),

	/**
	 * Messages related to any pdf activity that pertains to hyperlinks.
	 */
	PDF_HYPER_LINK ("PDF_HYPER_LINK"),

	/**
	 * Any sort of performance related logging.
	 */
	PERFORMANCE ("PERFORMANCE", false),

	/**
	 * Used for any pertinent logging related to pinning.
	 */
	PINNING ("PINNING"),

	/**
	 * Anything related to plugins.
	 */
	PLUGIN ("PLUGIN"),

	/**
	 * Used for logging the communication between the js and native application plugins.
	 */
	PLUGIN_APPLICATION ("PLUGIN_APPLICATION"),

	/**
	 * Used for logging the communication between the js and native context plugins.
	 */
	PLUGIN_CONTEXT ("PLUGIN_CONTEXT"),

	/**
	 * Used for logging the communication between the js and native device plugins.
	 */
	PLUGIN_DEVICE ("PLUGIN_DEVICE"),

	/**
	 * Used for logging the communication between the js and native entitlement plugins.
	 */
	PLUGIN_ENTITLEMENT ("PLUGIN_ENTITLEMENT"),

	/**
	 * Used for logging the communication between the js and native user plugins.
	 */
	PLUGIN_USER ("PLUGIN_USER"),

	/**
	 * Used for reporting on prefetching behavior.
	 */
	PREFETCH ("PREFETCH"),

	/**
	 * Anything related to running the preflight checks.
	 */
	PREFLIGHT ("PREFLIGHT"),

	/**
	 * Logging proofing operations and related actions.
	 */
	PROOFING ("PROOFING"),

	/**
	 * Reporting on purchasing.
	 */
	PURCHASING ("PURCHASING"),

	/**
	 * Logging push notification handlers.
	 */
	PUSH ("PUSH"),

	/**
	 * Logging for rendering.
	 */
	RENDERER ("RENDERER", false),

	/**
	 * Messages from scroll view classes.
	 */
	SCROLL_VIEW ("SCROLL_VIEW"),

	/**
	 * Logging the messages from any setting related controller, view, model, etc.
	 */
	SETTINGS ("SETTINGS"),

	/**
	 * Logging the messages from any shared resource classes.
	 */
	SHARED_RESOURCE ("SHARED_RESOURCE"),

	/**
	 * This should be used when temporarily attempting to debug a problem.
	 */
	TEMPORARY ("TEMPORARY"),

	/**
	 * This category should be in use any time that a test is being written or executed.
	 */
	TEST ("TEST"),

	/**
	 * Logging upgrade activity.
	 */
	UPGRADE ("UPGRADE"),

	/**
	 * Anything related to the util package.
	 */
	UTILS ("UTILS"),

	/**
	 * Logging messages from video related code.
	 */
	VIDEO ("VIDEO"),

	/**
	 * Messages from view controllers.
	 */
	VIEW_CONTROLLER ("VIEW_CONTROLLER"),

	/**
	 * Used for reporting on any webview behavior.
	 */
	WEBVIEW ("WEBVIEW");

	// Longer tags are truncated to this many characters.
	private static final int MAX_TAG_LENGTH = 23;

	/**
	 * Every tag declared here equals its constant's name. The longest, IMAGE_SIZE_OPTIMIZATION and
	 * EXTERNAL_INTENT_HANDLER, are exactly 23 characters, so no current tag is truncated.
	 */
	private final String _tag;
	/**
	 * Categories created with the one-argument constructor are enabled. Those passed false
	 * (ANALYTICS, BITMAP_POOLING, IMAGE_SIZE_OPTIMIZATION, GESTURE, PERFORMANCE, RENDERER) produce
	 * no output from any DpsLog method, because each method checks isEnabled first.
	 */
	private boolean _isEnabled = true;

	DpsLogCategory( String tag )
	{
		if( tag == null )
		{
			// A null tag is replaced rather than kept, so getTag never returns null.
			tag = "INVALIDTAG";
		}
		// Only tags longer than the limit are cut. For example, a 30-character tag keeps its first
		// 23 characters, and a 23-character tag is kept whole.
		_tag = tag.length() > MAX_TAG_LENGTH ? tag.substring( 0, MAX_TAG_LENGTH ) : tag;
	}

	DpsLogCategory( final String tag, final boolean isEnabled )
	{
		// The tag is set up first, and the enabled flag is overridden afterwards.
		this( tag );
		_isEnabled = isEnabled;
	}

	public boolean isEnabled()
	{
		return _isEnabled;
	}

	public String getTag()
	{
		return _tag;
	}
}
