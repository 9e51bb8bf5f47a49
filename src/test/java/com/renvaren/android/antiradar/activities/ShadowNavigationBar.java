package com.renvaren.android.antiradar.activities;

import android.content.res.Resources;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowResources;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import static org.robolectric.util.reflector.Reflector.reflector;

/**
 * Stand-in for a phone with an on-screen navigation bar, which the Robolectric host lacks: the
 * platform's config_showNavigationBar reads true; every other boolean resource is read as before.
 */
@Implements(Resources.class)
public class ShadowNavigationBar extends ShadowResources {
    @RealObject private Resources resources;

    @Implementation
    protected boolean getBoolean(int id) {
        if (id == resources.getIdentifier("config_showNavigationBar", "bool", "android"))
            return true;
        return reflector(ResourcesReflector.class, resources).getBoolean(id);
    }

    @ForType(Resources.class)
    interface ResourcesReflector {
        @Direct
        boolean getBoolean(int id);
    }
}
