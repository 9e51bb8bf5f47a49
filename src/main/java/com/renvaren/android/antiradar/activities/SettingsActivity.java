/*
 * Hosts five settings pages in a swipeable pager whose tabs use custom views; the selected tab
 * shows its icon from the active icon array and every other tab shows its icon from the plain
 * array. Selecting a page, or receiving a local "clickEvent" broadcast, schedules an attempt to
 * show an interstitial ad 1.5 seconds later. The attempt reads a timestamp from the "lastadshow"
 * preferences file and shows the ad only when at least 240 seconds have passed since it. The
 * interstitial is created in onCreate before the receiver is registered, so it exists whenever an
 * attempt runs. Pressing back returns RESULT_OK with an "isFinishSettings" extra.
 */
package com.renvaren.android.antiradar.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.renvaren.android.antiradar.R;
import com.renvaren.android.antiradar.adapters.ViewPagerAdapter;
import com.renvaren.android.antiradar.fragments.BatterySaveFragment;
import com.renvaren.android.antiradar.fragments.DangerTypeFragment;
import com.renvaren.android.antiradar.fragments.RadarRangeFragment;
import com.renvaren.android.antiradar.fragments.SpeedLimitFragment;
import com.renvaren.android.antiradar.fragments.VoiceControlFragment;
import com.renvaren.android.antiradar.manager.LocaleManager;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SettingsActivity extends AppCompatActivity {

    /**
     * Index of the tab currently drawn with its active icon; it starts at 0 to match tab 0 being
     * drawn active in onCreate.
     */
    private int oldPosition;
    /**
     * The single interstitial used by every show attempt; created in initializeAdmob and reloaded
     * by loadRequests whenever an attempt finds it not yet loaded.
     */
    InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locale setup runs before setContentView so that the layout and the tab arrays below are
        // read afterwards.
        LocaleManager.getInstance().setLocale(this);
        onConfigurationChanged(LocaleManager.getInstance().config);

        setContentView(R.layout.activity_settings);
        // Must run before the receiver is registered and before any page change, because both
        // paths dereference mInterstitialAd.
        initializeAdmob();

        // Both icon arrays are indexed by tab position, 0 to 4, in the same order as the titles
        // and the fragments.
        TypedArray active_tab_icons = getResources().obtainTypedArray(R.array.settings_active_tab_icons);
        final TypedArray tab_icons = getResources().obtainTypedArray(R.array.settings_tab_icons);
        final String[] tab_titles = getResources().getStringArray(R.array.settings_tab_titles);

        final ViewPager viewPager = findViewById(R.id.viewPager);
        TabLayout tabLayout = findViewById(R.id.tabs);

        // With five pages, a limit of 5 keeps every page alive, so swiping does not rebuild the
        // fragments.
        viewPager.setOffscreenPageLimit(5);
        // The adapter must be attached before setupWithViewPager below, which creates one tab per
        // adapter page; the loop then relies on tabs 0 to 4 existing.
        setupViewPager(viewPager, tab_titles, tab_icons, active_tab_icons, tabLayout);

        LocalBroadcastManager.getInstance(this).registerReceiver(clickReceiver, new IntentFilter("clickEvent"));

        tabLayout.setupWithViewPager(viewPager);
        // Tab 0 gets its active icon because the pager opens on page 0, which matches the initial
        // oldPosition.
        for (int i = 0; i < 5; i++)
            if (i == 0)
                tabLayout.getTabAt(i).setCustomView(getTabView(active_tab_icons.getResourceId(i, 0), tab_titles[i]));
            else
                tabLayout.getTabAt(i).setCustomView(getTabView(tab_icons.getResourceId(i, 0), tab_titles[i]));
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate so the receiver does not outlive the activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(clickReceiver);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // The caller receives this flag in its activity result, telling it the settings screen was
        // closed with back.
        final Intent input = new Intent();
        input.putExtra("isFinishSettings", true);

        setResult(RESULT_OK, input);
        super.onBackPressed();
    }

    /**
     * Receives local "clickEvent" broadcasts; each one installs an empty listener on the
     * interstitial and then goes through the same delayed, time-gated attempt as a page change.
     */
    private BroadcastReceiver clickReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {

                }

                @Override
                public void onAdClosed() {
                }
            });
            tryToShowADS();
        }
    };

    /**
     * Initializes the ads SDK, creates the interstitial with its unit id, and starts the first
     * load, so an ad may be ready by the time the first attempt runs.
     */
    private void initializeAdmob() {
        MobileAds.initialize(this, "YOUR_ADMOB_APP_ID");
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
        loadRequests();
    }

    /**
     * Builds a request that marks a test device and loads it into mInterstitialAd; this is used
     * for the first load and for each retry after an attempt finds nothing loaded.
     */
    private void loadRequests() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("YOUR_TEST_DEVICE_ID")
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    private void tryToShowADS() {
        // A Handler allows you to send and process Message and Runnable objects associated with a thread's MessageQueue. Each Handler instance is associated with a single thread and that thread's message queue.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                tryToShowADSDelay();
            }
        }, 1500);
    }

    /**
     * The first call ever made only records the current time, so no ad is shown until at least 240
     * seconds after that first attempt. For example, with a stored time of 100000 ms and now at
     * 340000 ms, (340000 - 100000) / 1000 = 240, which is not below 240, so the show proceeds; at
     * 339999 ms the result is 239 and the method returns.
     */
    private void tryToShowADSDelay() {
        Date now = new Date();

        // getSharedPreferences retrieves and holds the contents of the preferences file 'lastadshow', returning a SharedPreferences through which you can retrieve and modify its values.
        SharedPreferences pref = getSharedPreferences("lastadshow", MODE_PRIVATE);

        // Retrieve a long value from the preferences.
        long lastShown = pref.getLong("time", -1);
        if (lastShown == -1) {
            saveInterstitialTime();
            return;
        }

        // getTime returns the number of milliseconds. A "second" is 1000 ms
        long secondsSinceShown = (now.getTime() - lastShown) / 1000;
        if (secondsSinceShown < 240)
            return;

        // The time is saved only when an ad actually shows; when nothing is loaded, a reload
        // starts and the next trigger checks again.
        if (mInterstitialAd.isLoaded()) {
            saveInterstitialTime();
            mInterstitialAd.show();
        } else
            loadRequests();
    }

    /**
     * Stores the current epoch milliseconds under "time" in "lastadshow", the value that
     * tryToShowADSDelay compares against.
     */
    private void saveInterstitialTime() {
        Date now = new Date();
        SharedPreferences pref = getSharedPreferences("lastadshow", MODE_PRIVATE);

        // Create a new editor for the preferences, allowing you to modify values in the preferences.
        SharedPreferences.Editor editor = pref.edit();

        // Store the current time under the key 'time'.
        editor.putLong("time", now.getTime());

        // Commit to storage asynchronously.
        editor.apply();

        // Commit your preferences changes back from this Editor to the SharedPreferences object it edits.
        editor.commit();
    }

    /**
     * Only delegates to the superclass; onCreate calls it directly with the locale configuration.
     */
    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
    }

    /**
     * Inflates tab_layout with no parent and fills its icon and title; the returned view becomes a
     * tab's custom view.
     */
    public View getTabView(int res, String text) {
        View v = LayoutInflater.from(this).inflate(R.layout.tab_layout, null);
        TextView tv = v.findViewById(R.id.title);
        ImageView img = v.findViewById(R.id.icon);
        img.setImageResource(res);
        tv.setText(text);
        return v;
    }

    /**
     * Changes only the icon inside an existing custom view, so the tab at tabPosition must already
     * have one from onCreate.
     */
    private void updateTabLayout(final int tabPosition, final int newResId, TabLayout tabLayout) {
        ImageView icon = tabLayout.getTabAt(tabPosition).getCustomView().findViewById(R.id.icon);
        icon.setImageResource(newResId);
    }

    /**
     * Fragments are added in tab order, so tab_titles needs at least five entries, and index i of
     * each icon array must belong to fragment i.
     */
    private void setupViewPager(ViewPager viewPager, String[] tab_titles, final TypedArray tab_icons, final TypedArray active_tab_icons, final TabLayout tabLayout) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFrag(new RadarRangeFragment(), tab_titles[0]);
        adapter.addFrag(new SpeedLimitFragment(), tab_titles[1]);
        adapter.addFrag(new BatterySaveFragment(), tab_titles[2]);
        adapter.addFrag(new DangerTypeFragment(), tab_titles[3]);
        adapter.addFrag(new VoiceControlFragment(), tab_titles[4]);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageScrollStateChanged(int state) {

            }

            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            // Moving from page 0 to page 2 sets tab 0 to tab_icons[0], sets tab 2 to
            // active_tab_icons[2] and stores 2, so the next change reverts tab 2 to its plain
            // icon.
            public void onPageSelected(int position) {
                tryToShowADS();
                updateTabLayout(oldPosition, tab_icons.getResourceId(oldPosition, 0), tabLayout);
                updateTabLayout(position, active_tab_icons.getResourceId(position, 0), tabLayout);
                oldPosition = position;
            }
        });
        // The listener is attached before the adapter, so it is already in place for any page
        // selection that happens after the pager is populated.
        viewPager.setAdapter(adapter);
    }

}
