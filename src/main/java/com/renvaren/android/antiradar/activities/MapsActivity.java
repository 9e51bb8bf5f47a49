/*
 * Main screen of the app: four pages in a ViewPager, driven by a bottom navigation bar whose items
 * use custom title and icon views. The pages and the bar stay hidden behind an animated logo until
 * its first loop ends. Tapping a bar item only moves the pager. The page-change listener then
 * marks the item checked, swaps the old and new icons, and may show an interstitial ad, with at
 * least 240 seconds between ads. Results from other activities that carry a new danger are passed
 * on through NewDangerViewModel. A configuration change rebuilds the pager and refreshes the bar's
 * titles.
 */
package com.renvaren.android.antiradar.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProviders;
import androidx.viewpager.widget.ViewPager;

import com.renvaren.android.antiradar.R;
import com.renvaren.android.antiradar.adapters.ViewPagerAdapter;
import com.renvaren.android.antiradar.fragments.MirrorSpeedFragment;
import com.renvaren.android.antiradar.fragments.RootInfoFragment;
import com.renvaren.android.antiradar.fragments.RootMapFragment;
import com.renvaren.android.antiradar.fragments.TripsFragment;
import com.renvaren.android.antiradar.manager.AudioManager;
import com.renvaren.android.antiradar.models.NewDanger;
import com.renvaren.android.antiradar.utils.CustomViewPager;
import com.renvaren.android.antiradar.viewmodels.MapViewModel;
import com.renvaren.android.antiradar.viewmodels.NewDangerViewModel;
import com.renvaren.android.antiradar.viewmodels.VideoStateViewModel;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.material.bottomnavigation.BottomNavigationItemView;
import com.google.android.material.bottomnavigation.BottomNavigationMenuView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.kobakei.ratethisapp.RateThisApp;

import io.fabric.sdk.android.Fabric;

import java.io.IOException;
import java.util.Date;

import pl.droidsonroids.gif.GifDrawable;

public class MapsActivity extends BaseActivity {

    /**
     * Index of the page selected before the current one; starts at 0, the map page.
     */
    private int oldPosition;
    /**
     * Logo animation; its listener reveals the navigation bar and the pager.
     */
    GifDrawable gifDrawable;
    InterstitialAd mInterstitialAd;
    /**
     * Set from VideoStateViewModel; when true, page 0's icon uses the video drawable instead of
     * its tab icon.
     */
    boolean isVideo = false;

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.activity_maps);

        ImageView gif = findViewById(R.id.imgLogo);

        gifDrawable = null;

        try {
            // If the asset cannot be opened, the drawable stays null, no listener is added, and
            // the bar and pager are not made visible here.
            gifDrawable = new GifDrawable(getAssets(), "renvaren_final.gif");
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (gifDrawable != null) {
            // Runs when an animation loop ends: it stops the logo after the first loop, hides it
            // and shows the bar and pager.
            gifDrawable.addAnimationListener(count -> {

                gifDrawable.stop();
                gif.setVisibility(View.INVISIBLE);
                findViewById(R.id.bottomNavigation).setVisibility(View.VISIBLE);
                findViewById(R.id.mainViewPager).setVisibility(View.VISIBLE);
            });
        }

        gif.setImageDrawable(gifDrawable);

        // Starts the AudioManager play timer with the application context, which outlives this
        // activity.
        AudioManager.getInstance().runPlayTimer(getApplicationContext());
        RateThisApp.onCreate(this);
        RateThisApp.showRateDialogIfNeeded(this);
        // Not recycled here, because the page listener reads resource ids from it for as long as
        // the pager is in use.
        TypedArray tabIcons = getResources().obtainTypedArray(R.array.bottom_navigation_items);
        String[] tabTitles = getResources().getStringArray(R.array.map_tab_titles);

        initializeAdmob();

        ViewPager mainViewPager = findViewById(R.id.mainViewPager);
        mainViewPager.setOffscreenPageLimit(4);
        BottomNavigationView bottomNavigationView = findViewById(R.id.bottomNavigation);

        bottomNavigationView.setOnNavigationItemSelectedListener(menuItem -> {

            // Menu ids map to pager indexes in the order setupViewPager adds the pages: map 0,
            // mirror 1, trips 2, info 3.
            switch (menuItem.getItemId()) {
                case R.id.mirrorFragment:
                    mainViewPager.setCurrentItem(1);
                    break;
                case R.id.rootInfoFragment:
                    mainViewPager.setCurrentItem(3);
                    break;
                case R.id.rootMapFragment:
                    mainViewPager.setCurrentItem(0);
                    break;
                case R.id.tripsFragment:
                    mainViewPager.setCurrentItem(2);
                    break;
            }

            // Returning false leaves the item unselected here; onPageSelected checks it instead,
            // so pager swipes and bar taps update the bar the same way.
            return false;
        });

        // Must run before setupViewPager, because the page listener only swaps icons in the views
        // that this call fills in and attaches.
        setupBottomNavigation(bottomNavigationView);
        setupViewPager(tabTitles, mainViewPager, bottomNavigationView, tabIcons);

        VideoStateViewModel videoStateViewModel = ViewModelProviders.of(this).get(VideoStateViewModel.class);

        // Keeps isVideo up to date so that the next icon update for page 0 picks the right
        // drawable.
        videoStateViewModel.checkCurrentScreen().observe(this, aBoolean -> isVideo = aBoolean);
    }

    private void setupBottomNavigation(BottomNavigationView bottomNavigationView) {

        String[] tabTitles = getResources().getStringArray(R.array.map_tab_titles);
        TypedArray tabIcons = getResources().obtainTypedArray(R.array.bottom_navigation_items);

        // Fixed at four, matching the four titles, icons and pages; a menu with fewer items would
        // fail on getItem.
        for (int i = 0; i < 4; ++i) {
            BottomNavigationMenuView menuView = (BottomNavigationMenuView) bottomNavigationView.getChildAt(0);
            // The item's action view holds the title and icon views, and is later attached to that
            // item's own view on the bar.
            View view = bottomNavigationView.getMenu().getItem(i).getActionView();

            TextView title = view.findViewById(R.id.title);
            title.setText(tabTitles[i]);

            ImageView icon = view.findViewById(R.id.icon);

            StateListDrawable stateListDrawable = new StateListDrawable();
            Drawable drawable = tabIcons.getDrawable(i);

            // Only the first item, the map page, starts in the selected state.
            if (i == 0) {
                icon.setSelected(true);
                stateListDrawable.addState(new int[]{android.R.attr.state_selected}, drawable);
            } else {
                icon.setSelected(false);
                stateListDrawable.addState(new int[]{-android.R.attr.state_selected}, drawable);
            }

            stateListDrawable.addState(new int[]{-android.R.attr.state_selected}, drawable);

            icon.setImageDrawable(drawable);

            BottomNavigationItemView itemView = (BottomNavigationItemView) menuView.getChildAt(i);
            itemView.addView(view);
        }
        // Recycles the array obtained in this method; the one from onCreate is a separate array.
        tabIcons.recycle();
    }

    /**
     * Puts the right drawable into the icon view of one bar item and sets its selected state;
     * position 0 shows the video drawable while isVideo is true.
     */
    private void updateBottomNavigationView(int position, int imageId, BottomNavigationView bottomNavigationView, boolean checked) {
        View view = bottomNavigationView.getMenu().getItem(position).getActionView();
        ImageView icon = view.findViewById(R.id.icon);

        Drawable drawable;

        if (position == 0) {
            if (isVideo) {
                drawable = getDrawable(R.drawable.bottom_navigation_video);
            } else {
                drawable = getDrawable(imageId);
            }
        } else {
            drawable = getDrawable(imageId);
        }

        StateListDrawable stateListDrawable = new StateListDrawable();

        if (checked) {
            icon.setSelected(true);
            stateListDrawable.addState(new int[]{android.R.attr.state_selected}, drawable);
        } else {
            icon.setSelected(false);
            stateListDrawable.addState(new int[]{-android.R.attr.state_selected}, drawable);
        }

        icon.setImageDrawable(drawable);
    }

    /**
     * Reloads the four titles from resources, so a language change shows up without rebuilding the
     * item views.
     */
    private void updateBottomNavigationText(BottomNavigationView bottomNavigationView) {

        String[] tabTitles = getResources().getStringArray(R.array.map_tab_titles);

        for (int i = 0; i < 4; ++i) {
            View view = bottomNavigationView.getMenu().getItem(i).getActionView();
            TextView title = view.findViewById(R.id.title);
            title.setText(tabTitles[i]);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MapViewModel model = ViewModelProviders.of(this).get(MapViewModel.class);
        LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // The warning call is made only when the GPS provider reports enabled; otherwise the model
        // is left unchanged.
        boolean gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);

        if (gps_enabled) {
            model.setGpsWarning();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results for request code 2, and results without data, are ignored here.
        if (data != null && requestCode != 2) {

            // Missing extras default to 0, so a partial result still produces a danger with zero
            // fields.
            if (data.getBooleanExtra("isNewDanger", false)) {

                NewDanger newDanger = new NewDanger();
                newDanger.directionType = data.getIntExtra("directionType", 0);
                newDanger.latitude = data.getDoubleExtra("latitude", 0);
                newDanger.longitude = data.getDoubleExtra("longitude", 0);
                newDanger.myLatitude = data.getDoubleExtra("myLatitude", 0);
                newDanger.myLongitude = data.getDoubleExtra("myLongitude", 0);
                newDanger.speedLimit = data.getIntExtra("speedLimit", 0);
                newDanger.type = data.getIntExtra("type", 0);

                NewDangerViewModel newDangerViewModel = ViewModelProviders.of(this).get(NewDangerViewModel.class);
                newDangerViewModel.setSelected(newDanger);

                BottomNavigationView bottomNavigationView = findViewById(R.id.bottomNavigation);
                // Hides the navigation bar fully (GONE) while the new danger is being handled; it
                // is not restored in this method.
                bottomNavigationView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onBackPressed() {
        CustomViewPager mainViewPager = findViewById(R.id.mainViewPager);
        ViewPagerAdapter viewPagerAdapter = (ViewPagerAdapter) mainViewPager.getAdapter();
        // Page 0 is always the RootMapFragment added first in setupViewPager.
        RootMapFragment fragment = (RootMapFragment) viewPagerAdapter.getItem(0);

        // When cancelRecordingVideo returns true, the back press is used up and nothing else
        // happens.
        if (!fragment.cancelRecordingVideo()) {
            // Not recording, Back on the video screen shows the map again, as its Map button does.
            View mapButton = mainViewPager.getCurrentItem() == 0 ? findViewById(R.id.mapButton) : null;
            if (mapButton != null)
                mapButton.performClick();
            else
                super.onBackPressed();
        }
    }

    private void initializeAdmob() {

        MobileAds.initialize(this, "YOUR_ADMOB_APP_ID");

        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");

        // Requests the first ad right away so that one may be loaded by the first page change.
        loadRequests();
    }

    private void loadRequests() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("YOUR_TEST_DEVICE_ID")
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    private void tryToShowADS() {
        // Waits 1.5 seconds after a page change before checking whether an ad may be shown.
        new Handler().postDelayed(() -> {
            tryToShowADSDelay();
        }, 1500);
    }

    private void tryToShowADSDelay() {
        Date current = new Date();
        SharedPreferences pref = getSharedPreferences("lastadshow", MODE_PRIVATE);
        long lastShown = pref.getLong("time", -1);

        // The very first check only records the time, so no ad appears until at least 240 seconds
        // after it.
        if (lastShown == -1) {
            saveInterstitialTime();
            return;
        } else {
            // For example, a last record 200000 ms ago gives 200 seconds, which is under 240, so
            // nothing is shown.
            long secondsSinceShown = (current.getTime() - lastShown) / 1000;

            if (secondsSinceShown < 240)
                return;
        }

        // The time is saved only when an ad is actually shown; if none is loaded, a new request is
        // made and the next page change tries again.
        if (mInterstitialAd.isLoaded()) {
            saveInterstitialTime();
            mInterstitialAd.show();

        } else {
            loadRequests();
        }
    }

    /**
     * Records the current time in milliseconds under the key that tryToShowADSDelay reads.
     */
    private void saveInterstitialTime() {
        Date current = new Date();
        SharedPreferences pref = getSharedPreferences("lastadshow", MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putLong("time", current.getTime());
        editor.apply();
        editor.commit();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Asks the map view model to set its callbacks again after the configuration change.
        ViewModelProviders.of(this).get(MapViewModel.class).setCallbacks();

        TypedArray tabIcons = getResources().obtainTypedArray(R.array.bottom_navigation_items);
        String[] tabTitles = getResources().getStringArray(R.array.map_tab_titles);

        ViewPager mainViewPager = findViewById(R.id.mainViewPager);
        mainViewPager.setOffscreenPageLimit(4);
        BottomNavigationView bottomNavigationView = findViewById(R.id.bottomNavigation);

        bottomNavigationView.setOnNavigationItemSelectedListener(menuItem -> {

            switch (menuItem.getItemId()) {
                case R.id.mirrorFragment:
                    mainViewPager.setCurrentItem(1);
                    break;
                case R.id.rootInfoFragment:
                    mainViewPager.setCurrentItem(3);
                    break;
                case R.id.rootMapFragment:
                    mainViewPager.setCurrentItem(0);
                    break;
                case R.id.tripsFragment:
                    mainViewPager.setCurrentItem(2);
                    break;
            }
            return false;
        });

        // Builds a new adapter with new fragment instances and replaces the listener;
        // setupBottomNavigation is not called again because the item views are already attached.
        setupViewPager(tabTitles, mainViewPager, bottomNavigationView, tabIcons);
        updateBottomNavigationText(bottomNavigationView);
    }

    /**
     * Adds the four pages in index order and installs the listener that keeps the bar, its icons
     * and ad timing in step with the pager.
     */
    private void setupViewPager(String[] tabTitles, ViewPager viewPager,
                                BottomNavigationView bottomNavigationView, TypedArray tabIcons) {

        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());

        adapter.addFrag(new RootMapFragment(), tabTitles[0]);
        adapter.addFrag(new MirrorSpeedFragment(), tabTitles[1]);
        adapter.addFrag(new TripsFragment(), tabTitles[2]);
        adapter.addFrag(new RootInfoFragment(), tabTitles[3]);

        // A rebuild replaces the listener of the previous build instead of adding a second one.
        viewPager.clearOnPageChangeListeners();
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageSelected(int position) {
                // Leaving the map page slides the bar back to its resting position over 500 ms.
                if (oldPosition == 0)
                    bottomNavigationView.animate().setDuration(500).translationY(0).start();

                bottomNavigationView.getMenu().getItem(position).setChecked(true);
                // The page being left gets its unselected icon and the new page its selected one;
                // resource ids come from the tab icon array by page index.
                updateBottomNavigationView(oldPosition, tabIcons.getResourceId(oldPosition, 0), bottomNavigationView, false);
                updateBottomNavigationView(position, tabIcons.getResourceId(position, 0), bottomNavigationView, true);

                tryToShowADS();

                // Saved last so that the next selection knows which item to reset.
                oldPosition = position;
            }
        });

        viewPager.setAdapter(adapter);
    }
}
