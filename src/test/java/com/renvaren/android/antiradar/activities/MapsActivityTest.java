/*
 * Robolectric tests of the main screen. launch starts the manifest's launcher, checks it is
 * SplashActivity and finishes, builds MapsActivity from the intent it started, and advances the
 * looper for the logo. tapTab, page and idle click bar items, fetch a page's view and advance the
 * paused main looper. The tests cover page setup, tab selection, interstitial throttling through
 * the "lastadshow" preferences, and the mirror page reading speed broadcasts together with
 * MapManager's active danger, which clearActiveDanger resets after each test.
 */
package com.renvaren.android.antiradar.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.ads.AdListener;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.renvaren.android.antiradar.R;
import com.renvaren.android.antiradar.adapters.ViewPagerAdapter;
import com.renvaren.android.antiradar.fragments.MirrorSpeedFragment;
import com.renvaren.android.antiradar.fragments.RootInfoFragment;
import com.renvaren.android.antiradar.fragments.RootMapFragment;
import com.renvaren.android.antiradar.fragments.TripsFragment;
import com.renvaren.android.antiradar.manager.MapManager;
import com.renvaren.android.antiradar.models.Danger;
import com.renvaren.android.antiradar.utils.CustomViewPager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MapsActivityTest {

    /** Starts the manifest's launcher, follows its Intent to MapsActivity and lets the logo end. */
    static MapsActivity launch() {
        Context app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Pins the entry path, so the tests go through the same first screen the launcher opens.
        assertEquals(SplashActivity.class.getName(), launcher.getComponent().getClassName());
        Activity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        // The splash finishes during setup; the intent it started is the one that leads to
        // MapsActivity.
        assertTrue(splash.isFinishing());
        Intent next = shadowOf(splash).getNextStartedActivity();
        MapsActivity maps = Robolectric.buildActivity(MapsActivity.class, next).setup().get();
        // One second of looper time lets the logo play and the bottom bar appear.
        idle(1000);
        return maps;
    }

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Taps a bottom bar tab as the user does. */
    static void tapTab(MapsActivity maps, int itemId) {
        maps.findViewById(R.id.bottomNavigation).findViewById(itemId).performClick();
        // Two seconds of looper time let the page switch and any handlers it posts run.
        idle(2000);
    }

    static View page(MapsActivity maps, int position) {
        CustomViewPager pager = maps.findViewById(R.id.mainViewPager);
        // getView is null if that page's fragment has not created its view yet.
        return ((ViewPagerAdapter) pager.getAdapter()).getItem(position).getView();
    }

    @After
    public void clearActiveDanger() {
        // MapManager is reached through getInstance in every test, so clearing these fields keeps
        // a danger set in one test out of the next.
        ReflectionHelpers.setField(MapManager.getInstance(), "activeDanger", null);
        ReflectionHelpers.setField(MapManager.getInstance(), "activeDangerDistance", null);
    }

    // JOB 1: the logo plays once, then the bar and the four pages show; the launch is counted.
    @Test
    public void launcherOpensMapsWithBarAndFourPagesAfterLogo() {
        Context app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        MapsActivity maps = Robolectric.buildActivity(MapsActivity.class,
                shadowOf(splash).getNextStartedActivity()).setup().get();
        // With no looper time run yet, the bar is still hidden behind the logo.
        assertEquals(View.INVISIBLE, maps.findViewById(R.id.bottomNavigation).getVisibility());

        idle(1000);
        assertEquals(View.INVISIBLE, maps.findViewById(R.id.imgLogo).getVisibility());
        assertEquals(View.VISIBLE, maps.findViewById(R.id.bottomNavigation).getVisibility());
        CustomViewPager pager = maps.findViewById(R.id.mainViewPager);
        assertEquals(View.VISIBLE, pager.getVisibility());
        assertEquals(0, pager.getCurrentItem());
        // The pages must appear in exactly this order, checked index by index below.
        Class<?>[] pages = {RootMapFragment.class, MirrorSpeedFragment.class, TripsFragment.class, RootInfoFragment.class};
        assertEquals(4, pager.getAdapter().getCount());
        for (int i = 0; i < 4; i++)
            assertTrue(pages[i].isInstance(((ViewPagerAdapter) pager.getAdapter()).getItem(i)));
        String[] titles = maps.getResources().getStringArray(R.array.map_tab_titles);
        BottomNavigationView bar = maps.findViewById(R.id.bottomNavigation);
        // Tab titles come from each item's action view with its own title TextView; item 2 must
        // match entry 2 of the title array.
        assertEquals(titles[2], ((TextView) bar.getMenu().getItem(2).getActionView().findViewById(R.id.title)).getText().toString());
        // One launch is counted under "launches" in "rate_this_app".
        assertEquals(1, maps.getSharedPreferences("rate_this_app", Context.MODE_PRIVATE).getInt("launches", 0));
    }

    // JOB 1: a tab tap switches the page, the checked item and the selected icon.
    @Test
    public void tabTapSwitchesPageAndIcon() {
        MapsActivity maps = launch();
        tapTab(maps, R.id.tripsFragment);

        BottomNavigationView bar = maps.findViewById(R.id.bottomNavigation);
        assertEquals(2, ((CustomViewPager) maps.findViewById(R.id.mainViewPager)).getCurrentItem());
        assertTrue(bar.getMenu().getItem(2).isChecked());
        assertTrue(bar.getMenu().getItem(2).getActionView().findViewById(R.id.icon).isSelected());
        assertFalse(bar.getMenu().getItem(0).getActionView().findViewById(R.id.icon).isSelected());
    }

    // JOB 1: the first page change only records a time; within 240 s nothing is asked; later a
    // new ad is requested (none is ever loaded, so the time stays).
    @Test
    public void interstitialAtMostOncePer240Seconds() {
        MapsActivity maps = launch();
        // A configuration change the activity handles itself rebuilds the pager, and each page
        // change must still ask only once.
        maps.onConfigurationChanged(maps.getResources().getConfiguration());
        // A one-element array lets the anonymous listener increment the count.
        int[] requests = {0};
        // No ad loads here, so each request ends in onAdFailedToLoad, which counts it.
        maps.mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                requests[0]++;
            }
        });
        SharedPreferences prefs = maps.getSharedPreferences("lastadshow", Context.MODE_PRIVATE);
        // The default of -1 shows no time has been recorded yet.
        assertEquals(-1, prefs.getLong("time", -1));

        tapTab(maps, R.id.mirrorFragment);
        long first = prefs.getLong("time", -1);
        // The first page change records the current time and makes no request.
        assertTrue(first > 0);
        assertEquals(0, requests[0]);

        tapTab(maps, R.id.tripsFragment);
        // A second change within the window also makes no request.
        assertEquals(0, requests[0]);

        // Moves the recorded time back 241 000 ms, one second past the 240 s window, so the next
        // page change asks for an ad.
        prefs.edit().putLong("time", first - 241_000).commit();
        tapTab(maps, R.id.rootInfoFragment);
        assertEquals(1, requests[0]);
        // The stored time is unchanged, as no ad was shown.
        assertEquals(first - 241_000, prefs.getLong("time", -1));
    }

    // JOB 13: the mirror page shows the broadcast speed and the active danger with its limit
    // and distance.
    @Test
    public void mirrorPageShowsSpeedAndDangerOfBroadcast() {
        MapsActivity maps = launch();
        tapTab(maps, R.id.mirrorFragment);
        Danger danger = new Danger();
        danger.type = 1;
        danger.speedLimit = 60;
        danger.latitude = 40.1900;
        danger.longitude = 44.5000;
        ReflectionHelpers.setField(MapManager.getInstance(), "activeDanger", danger);
        // The expected "111 m" matches the broadcast position, 0.001° of latitude from the danger
        // (about 111 m), not this 200.
        ReflectionHelpers.setField(MapManager.getInstance(), "activeDangerDistance", 200.0);

        Intent intent = new Intent("mirrorSpeedReceiver");
        // The broadcast carries the speed and the current position that the page reads.
        intent.putExtra("speed", 72);
        intent.putExtra("currentLocationLatitude", 40.1890);
        intent.putExtra("currentLocationLongitude", 44.5000);
        LocalBroadcastManager.getInstance(maps).sendBroadcast(intent);
        idle(100);

        View page = page(maps, 1);
        assertEquals("72", ((TextView) page.findViewById(R.id.mirror_speed)).getText().toString());
        TextView limit = page.findViewById(R.id.speed_limit_T);
        assertEquals(View.VISIBLE, limit.getVisibility());
        assertEquals("60", limit.getText().toString());
        assertEquals(View.VISIBLE, page.findViewById(R.id.dangerLayout).getVisibility());
        assertNotNull(((ImageView) page.findViewById(R.id.danger)).getDrawable());
        assertEquals("111 m", ((TextView) page.findViewById(R.id.dangerDistance)).getText().toString());

        intent.putExtra("speed", 5);
        LocalBroadcastManager.getInstance(maps).sendBroadcast(intent);
        idle(100);
        // A speed of 5 is shown as 0, while 72 is shown as it is.
        assertEquals("0", ((TextView) page.findViewById(R.id.mirror_speed)).getText().toString());
    }

    // JOB 13: with an on-screen navigation bar the bars hide 5 s after the mirror page shows; a
    // tap on the page brings them and the bottom bar back.
    @Test
    @Config(shadows = ShadowNavigationBar.class)
    public void mirrorPageTapShowsHiddenBarsWithNavigationBar() {
        MapsActivity maps = launch();
        tapTab(maps, R.id.mirrorFragment);
        View bar = maps.findViewById(R.id.bottomNavigation);
        // With tapTab's 2 s, 5 s have now passed since the mirror page showed.
        idle(3000);
        assertEquals(View.INVISIBLE, bar.getVisibility());

        // The tap goes to the page's root layout, as a user's touch on the page would.
        page(maps, 1).findViewById(R.id.mirrorRelativeLayout).performClick();
        idle(100);
        // Zero means the fullscreen flag has been cleared from the decor view.
        assertEquals(0, maps.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN);
        assertEquals(View.VISIBLE, bar.getVisibility());
    }
}
