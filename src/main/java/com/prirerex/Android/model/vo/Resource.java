package com.prirerex.Android.model.vo;

public class Resource implements Comparable<Resource> {
	final public String href;
	final public String type;
	final public int length;
	final public String md5;

	public Resource(final String href, final String type, final int length, final String md5) {
		this.href = href;
		this.type = type;
		this.length = length;
		this.md5 = md5;
	}

	/**
	 * Implementation of java.lang.Comparable interface, comparing on payload length,
	 * in descending order.
	 *
	 * @param another resource to compare to.
	 * @return -1, if this resource's length is greater than the other's,
	 *         0, in case of equality,
	 *         1, if this resource's length is less or the other resource is null.
	 */
	@Override
	public int compareTo(final Resource another) {
		// Larger lengths sort first, so lengths 100, 300, 200 sort to 300, 200, 100. Equal lengths
		// return 0.
		if (another != null && this.length >= another.length) {
			return (this.length > another.length ? -1 : 0);
		}

		return 1;
	}
}
