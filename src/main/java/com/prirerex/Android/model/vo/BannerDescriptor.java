/*
 * Content descriptor that adds only a tap action string to the shared content fields.
 */
package com.prirerex.Android.model.vo;

public class BannerDescriptor extends ContentDescriptor {

    public String tapAction = null;

}
