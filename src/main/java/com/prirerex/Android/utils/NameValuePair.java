package com.prirerex.Android.utils;

/**
 * One name and its value, as a query parameter or an HTTP header.
 */
public class NameValuePair {
    public final String name;
    public final String value;

    public NameValuePair(String name, String value) {
        this.name = name;
        this.value = value;
    }
}
