package com.renvaren.android.antiradar;

import android.content.Intent;

import com.renvaren.android.antiradar.activities.MapsActivity;
import com.renvaren.android.antiradar.activities.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void launch() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = Shadows.shadowOf(splash).getNextStartedActivity();
        assertEquals(MapsActivity.class.getName(), next.getComponent().getClassName());
        MapsActivity maps = Robolectric.buildActivity(MapsActivity.class, next).setup().get();
        System.out.println("started " + maps);
    }
}
