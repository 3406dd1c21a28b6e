package com.prirerex.Android.preflightview;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.res.Resources;

import com.prirerex.Android.R;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowResources;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Test-only resource override for a preflight build: R.bool.isPreflight reads true (the shipped
 * value stays false); every other resource reads as shipped. Use with
 * {@code @Config(shadows = PreflightBuild.class)}.
 */
@Implements(Resources.class)
public class PreflightBuild extends ShadowResources {
    @RealObject
    private Resources _resources;

    @Implementation
    protected boolean getBoolean(int id) {
        return id == R.bool.isPreflight || reflector(ResourcesReflector.class, _resources).getBoolean(id);
    }

    @ForType(Resources.class)
    interface ResourcesReflector {
        @Direct
        boolean getBoolean(int id);
    }
}
