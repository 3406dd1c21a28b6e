/*
 * Pairs a drawer row type with an optional payload: the CollectionElement for element rows, the
 * AuthenticationModel for sign-in, and otherwise a logo href or null.
 */
package com.prirerex.Android.collectionview.drawer;

public class DrawerMenuItem {
    public enum ItemType {
        BRANDING_IMAGE,
        COLLECTION_ELEMENT,
        SIGN_IN,
        SETTINGS,
        MY_PROJECTS,
        DIVIDER,
        TEST_ACTIVITY
    };
    public final ItemType type;
    public final Object extra;

    public DrawerMenuItem(ItemType type, Object extra) {
        this.type = type;
        this.extra = extra;
    }

    public DrawerMenuItem(ItemType type) {
        this.type = type;
        this.extra = null;
    }
}
