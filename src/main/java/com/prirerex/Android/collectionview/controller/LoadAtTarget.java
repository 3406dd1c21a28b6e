/*
 * Holds a LoadAt type and target together as two public final fields.
 */
package com.prirerex.Android.collectionview.controller;

public class LoadAtTarget {
    public final LoadAt.Type type;
    public final LoadAt.Target target;

    public LoadAtTarget(LoadAt.Type loadAtType, LoadAt.Target loadAtTarget) {
        type = loadAtType;
        target = loadAtTarget;
    }
}
