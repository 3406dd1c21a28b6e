package com.prirerex.Android.articlemodel;

import android.annotation.SuppressLint;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Class that describes dimensions in pixels. It supports I/O operations that
 * are more robust than the default, field based implementation.
 */
@SuppressWarnings("serial")
public class Dimension implements Serializable {
	/**
	 * Life cycle version-id.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Instance of class Dimension with width and height set to 0.
	 */
	public static final Dimension NULL = new Dimension();

	/**
	 * Width in pixels of described dimension.
	 */
	public int width;

	/**
	 * Height in pixels of described dimension.
	 */
	public int height;

	/**
	 * Constructs default Dimension object. Width and height are set to 0.
	 */
	public Dimension() {
		this(0, 0);
	}

	/**
	 * Constructs Dimension object with given <code>width</code> and
	 * <code>height</code>.
	 *
	 * @param width
	 *            Width in pixels of given dimension.
	 * @param height
	 *            Height in pixels of given dimension.
	 */
	public Dimension(int width, int height) {
		this.width = width;
		this.height = height;
	}

	/**
	 * Indicates whether Dimension is NULL, i.e. width and height are both 0.
	 *
	 * @return If the specified dimension is null return true, false otherwise.
	 */
	public boolean isNull() {
		// Both sides must be zero: 0x5 is not NULL, yet it is also not valid.
		return this.width == 0 && this.height == 0;
	}

	/**
	 * Indicates whether current Dimension is a valid one. Width and height
	 * cannot be negative numbers or zero.
	 *
	 * @return If specified dimension is valid return true, false otherwise.
	 */
	public boolean isValid() {
		// Stricter than !isNull(): 0x5 and -1x3 both fail here, while 1x1 passes.
		return this.width > 0 && this.height > 0;
	}

	/**
	 * Compares specified object with current dimension for equality.
	 *
	 * @param object
	 *            The object to check for equality.
	 * @return Returns true if specified object is a Dimension instance and the
	 *         specified width and height are equal to this dimension's width
	 *         and height or if specified object is this instance.
	 *         Returns false otherwise.
	 */
	@Override
	public boolean equals(Object object) {
		boolean equals = false;

		if (object instanceof Dimension) {
			final Dimension dimension = (Dimension) object;
			// && binds tighter than ||, so this reads as: the same instance, or both width and
			// height equal.
			equals = dimension == this || this.width == dimension.width
					&& this.height == dimension.height;
		}

		return equals;
	}

	/**
	 * Computes and returns the hash code for specified dimension.
	 *
	 * @return Returns width multiplied by 37 and added to height.
	 */
	@Override
	public int hashCode() {
		int result = this.width;
		// Example: 3x4 hashes to 37*3+4 = 115. Distinct sizes can collide; 1x0 and 0x37 both give
		// 37.
		result = 37 * result + this.height;
		return result;
	}

	/**
	 * Returns a string representing specified dimension. The returned string
	 * uses <code>"<width>x<height>"</code> format where <code>width</code> is
	 * current dimension's width and <code>height</code> is current dimension's
	 * height.
	 *
	 * @return A String in <width>x<height> format representing this dimension.
	 */
	@SuppressLint("DefaultLocale")
	@Override
	public String toString() {
		// Example: width 640 and height 480 give "640x480".
		return String.format("%dx%d", this.width, this.height);
	}

	/**
	 * Writes object's data to the stream. Fields are written in fixed order:
	 * <ol>
	 * <li>serialVersionUID - used for backward compatibility.</li>
	 * <li>width</li>
	 * <li>height</li>
	 * </ol>
	 *
	 * @param out
	 *            The {@link ObjectOutputStream} used for object serialization.
	 * @throws IOException
	 *             Thrown if an exception occurs during an I/O operation.
	 */
	private void writeObject(ObjectOutputStream out) throws IOException {
		// Writes the literal 1, not the field. readObject must consume this long before the ints,
		// or width and height are read from the wrong bytes.
		out.writeLong(1);
		out.writeInt(this.width);
		out.writeInt(this.height);
	}

	/**
	 * Reads object's data from the stream. Fields are read in fixed order:
	 * <ol>
	 * <li>serialVersionUID - used for backward compatibility.</li>
	 * <li>width</li>
	 * <li>height</li>
	 * </ol>
	 *
	 * @param in
	 *            The {@link ObjectInputStream} used for object serialization.
	 * @throws IOException
	 *             Thrown if an exception occurs during an I/O operation.
	 * @throws ClassNotFoundException
	 *             Thrown if the class that implements object's serialization is
	 *             not available.
	 */
	private void readObject(ObjectInputStream in) throws IOException,
			ClassNotFoundException {
		// Skips the leading long without checking it. The read order must mirror writeObject
		// exactly.
		in.readLong();
		this.width = in.readInt();
		this.height = in.readInt();
	}
}
