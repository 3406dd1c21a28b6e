/*
 * Entity descriptor adding a last-modified value kept as a string.
 */
package com.prirerex.Android.model.vo;

public class SharedResourceDescriptor extends EntityDescriptor {
	public String lastModified = null;
}
