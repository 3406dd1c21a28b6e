package com.prirerex.Android.utils;

import android.annotation.SuppressLint;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.regex.Pattern;

/**
 * Simple three-part version class to represent a revisioned item like an Application
 */
public class Version implements Serializable, Comparable<Version> {

    private static final long serialVersionUID = 1L;

    private int _major;
    private int _minor;
    private int _revision;

    public Version() {
        this(0, 0, 0);
    }

    public Version(int major, int minor) {
        this(major, minor, 0);
    }

    public Version(int major, int minor, int revision) {
        _major = major;
        _minor = minor;
        _revision = revision;
    }

    /**
     * @inheritDoc
     * <p/>
     * The objects are equal if they have the same characteristic numbers
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Version)) {
            return false;
        }

        Version rhs = (Version) o;

        return rhs == this
                || ((_major == rhs._major)
                && (_minor == rhs._minor)
                && (_revision == rhs._revision));
    }

    /**
     * @inheritDoc
     * <p/>
     * The hashcode is calculated as (major * 37 + minor) * 37 + revision
     */
    @Override
    public int hashCode() {
        // For 1.2.3: (1 * 37 + 2) * 37 + 3 = 1446.
        return (_major * 37 + _minor) * 37 + _revision;
    }

    /**
     * @inheritDoc
     */
    @SuppressLint("DefaultLocale")
    @Override
    public String toString() {
        return String.format("%d.%d.%d", _major, _minor, _revision);
    }


    /**
     * Pattern to tokenize if using string construction
     */
    private static final Pattern _versionParsePattern = Pattern.compile("\\.");

    /**
     * Static factory method that can be used to parse the version numbers from a string
     *
     * @param version Version to be parsed
     * @return Version representation of given string
     */
    public static Version fromString(String version) {
        // Missing parts stay 0: "2.5" gives 2.5.0. Parts after the third are ignored. A
        // non-numeric part stops parsing and keeps earlier parts, so "1.x.3" gives 1.0.0, and ""
        // gives 0.0.0. A null string throws.
        Version result = new Version();

        String[] numbers = _versionParsePattern.split(version);

        try {
            if (numbers.length > 0) {
                result._major = Integer.parseInt(numbers[0]);
                if (numbers.length > 1) {
                    result._minor = Integer.parseInt(numbers[1]);
                    if (numbers.length > 2) {
                        result._revision = Integer.parseInt(numbers[2]);
                    }
                }
            }
        } catch (NumberFormatException nfex) {
        }
        return result;
    }

    /**
     * @inheritDoc
     */
    @Override
    public int compareTo(Version rhs) {
        // Compares major, then minor, then revision. Only the sign of the result carries meaning.
        return (_major != rhs._major)
                ? _major - rhs._major
                : ((_minor != rhs._minor)
                ? _minor - rhs._minor
                : _revision - rhs._revision);
    }

    /**
     * Stream layout is one long then major, minor, revision as ints. readObject must read in this
     * same order.
     */
    private void writeObject(java.io.ObjectOutputStream out) throws IOException {
        out.writeLong(serialVersionUID); // Use this as the first long of the stream.
        out.writeInt(_major);
        out.writeInt(_minor);
        out.writeInt(_revision);
    }

    private void readObject(java.io.ObjectInputStream in) throws IOException, ClassNotFoundException {
        //Read the first long of the stream (the value of the
        //static field "serialVersionUID").
        in.readLong();
        _major = in.readInt();
        _minor = in.readInt();
        _revision = in.readInt();
    }
}
