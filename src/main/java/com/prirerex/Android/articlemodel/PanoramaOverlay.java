/*
 * Panorama overlay with view limits, rotation, field-of-view bounds with an initial value of 55,
 * and a fixed six-slot asset array.
 */
package com.prirerex.Android.articlemodel;

public class PanoramaOverlay extends Overlay {
    public float upLimit = 0.0f;
    public float downLimit = 0.0f;
    public float leftLimit = 0.0f;
    public float rightLimit = 0.0f;
    
    public float rotX = 0.0f;
    public float rotY = 0.0f;
    
    public float initialFieldOfView = 55.0f;
    public float minFieldOfView = 0.0f;
    public float maxFieldOfView = 100.0f;
    public boolean useRectilinearFieldOfView = false;
    
    /**
     * Six slots are allocated up front, each null until filled.
     */
    public Asset[] assets = new Asset[6];
    
    public PanoramaOverlay(String id) {
        super(id);
    }
}
