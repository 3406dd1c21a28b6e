/*
 * Banner type built on dynamic content, adding no fields of its own.
 */
package com.prirerex.Android.model.vo;

public class DynamicBannerDescriptor extends DynamicContentDescriptor {

}
