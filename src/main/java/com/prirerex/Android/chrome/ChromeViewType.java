/*
 * Enumerates the styled areas of the app; each constant carries a key string that toString
 * returns, such as "toast" for TOAST_STYLE.
 */
package com.prirerex.Android.chrome;

public enum ChromeViewType {
	APP_STYLE("app"),
	NAVIGATION_BAR_STYLE("navigationBar"),
	ARTICLE("article"),
	STATUS_BAR_STYLE("statusBar"),
	SEARCH("search"),
	TOAST_STYLE("toast"),
    ACCOUNT("account"),
    SIGN_IN("signin"),
    PAYWALL_STYLE("paywall"),
    APP_MENU_STYLE("appMenu"),
    LOADING_STYLE("loading"),
    UPDATE_PILL_STYLE("updateAvailableButton"),
    SETTINGS("settings");


	/**
	 * Key returned by toString; for example, UPDATE_PILL_STYLE yields "updateAvailableButton".
	 */
	private final String text;
	
    private ChromeViewType(final String text) {
        this.text = text;
    }
	
    @Override
    public String toString() {
        return text;
    }
	
}
