/*
 * Holds down-sampled variants of a link as a map from integer key to string, null until set.
 */
package com.prirerex.Android.model.vo;

import java.util.Map;

public class DownSamplesLinkDescriptor {

	public Map<Integer, String> downSamples = null;
}
