/*
 * Pairs a list of content descriptors with a total item count, both null until set.
 */
package com.prirerex.Android.model.vo;

import java.util.List;

public class ElementsDescriptor extends EntityDescriptor {
	public Integer totalNumberOfItems = null;
	public List<ContentDescriptor> elements = null;
}
