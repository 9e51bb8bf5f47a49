/*
 * Shows a mirrored speedometer page that updates from local broadcasts carrying speed and
 * location, with the active danger and its limit taken from MapManager, and runs an immersive mode
 * around it. Once the page is visible, a 5-second timer toggles the system bars; the decor-view
 * listener then hides or shows the bottom navigation, scales the mirror layout by the measured
 * scale, and restarts the timer whenever the bars come back. A tap on the layout brings hidden
 * bars back. A separate 60-second timer counts visits in preferences and reports them to Firebase
 * Analytics and OneSignal. Leaving the page cancels both timers and undoes any enlargement.
 */
package com.renvaren.android.antiradar.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.renvaren.android.antiradar.MirroredViews.MirroredTextView;
import com.renvaren.android.antiradar.R;
import com.renvaren.android.antiradar.adapters.ViewPagerAdapter;
import com.renvaren.android.antiradar.enums.CurrentScreen;
import com.renvaren.android.antiradar.manager.DrawableManager;
import com.renvaren.android.antiradar.manager.MapManager;
import com.renvaren.android.antiradar.models.Danger;
import com.renvaren.android.antiradar.utils.Utils;
import com.renvaren.android.antiradar.utils.autofittextview.AutofitTextView;
import com.google.android.libraries.maps.model.LatLng;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.onesignal.OneSignal;

public class MirrorSpeedFragment extends Fragment {

    /**
     * Fraction the layout grows by when the bars hide: 60dp over the layout height, set by
     * setScale after the first layout pass and -1 before it.
     */
    private float scale = -1;
    /**
     * Posts the 60-second visit-counting runnable.
     */
    private Handler firstMirrorHandler;
    private Runnable firstMirrorRunnable;
    /**
     * Posts the 5-second bar-toggle runnable; the listener also restarts it each time the bars
     * reappear.
     */
    private Handler mirrorFitScreenHandler;
    private Runnable mirrorFitScreenRunnable;
    /**
     * True while the bars are shown and the layout is at normal size; flipped by the listener and
     * reset when the page is left.
     */
    private boolean isVisible = true;
    /**
     * Gate for the decor-view listener, true from becoming visible until becoming hidden in
     * setUserVisibleHint.
     */
    private boolean isEnableHide = false;

    public MirrorSpeedFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_mirror_speed, container, false);

        // The bottom navigation belongs to the activity's layout, not to this fragment's view.
        final BottomNavigationView bottomNavigation = getActivity().findViewById(R.id.bottomNavigation);
        final RelativeLayout mirrorLayout = view.findViewById(R.id.mirrorRelativeLayout);
        final View decorView = getActivity().getWindow().getDecorView();

        // The listener sits on the activity's decor view, which holds a single such listener, so
        // setting it replaces any earlier one there.
        decorView.setOnSystemUiVisibilityChangeListener(
                visibility -> {
                    // react only while this page is shown
                    if (isEnableHide) {
                        // FULLSCREEN cleared means the status bar came back: the nav returns, the
                        // layout shrinks by scale and the timer restarts so the bars hide again.
                        // With scale 0.1, hiding takes the layout from 1.0 to 1.1 and this branch
                        // returns it to 1.0.
                        if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                            // With a software navigation bar the bottom navigation is toggled by
                            // visibility; without one it fades over 500 ms.
                            if (hasNavBar(getResources())){
                                bottomNavigation.setVisibility(View.VISIBLE);
                            } else {
                                bottomNavigation.animate().setDuration(500).alpha(1.f).start();
                            }

                            // show status bar
                            mirrorLayout.animate().setDuration(500).scaleYBy(-scale).scaleXBy(-scale).start();
                            // start timer
                            mirrorFitScreenHandler.postDelayed(mirrorFitScreenRunnable, 5000);

                            isVisible = true;
                        } else {
                            if (hasNavBar(getResources())){
                                bottomNavigation.setVisibility(View.INVISIBLE);
                            } else {
                                bottomNavigation.animate().setDuration(500).alpha(0.f).start();
                            }

                            // hide status bar
                            mirrorLayout.animate().setDuration(500).scaleYBy(scale).scaleXBy(scale).start();

                            // stop timer
                            mirrorFitScreenHandler.removeCallbacks(mirrorFitScreenRunnable);

                            isVisible = false;
                        }
                    }
                });

        // Both handlers bind to the looper of the thread running onCreateView, the main thread, so
        // their runnables touch views there.
        firstMirrorHandler = new Handler();
        mirrorFitScreenHandler = new Handler();

        final SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        firstMirrorRunnable = () -> {
            // Skips the count if the fragment is no longer attached when the minute elapses.
            if (getContext() != null) {
                // mirror counts visits that lasted a full minute, starting at 1: the first such
                // visit also logs first_mirror_speed, the second logs second_or_more_mirror_speed,
                // and later ones only the count event.
                int mirror = defaultSharedPreferences.getInt("mirror", 1);
                Bundle params = new Bundle();
                params.putInt("fragment_mirror_speed", mirror);
                FirebaseAnalytics.getInstance(getContext()).logEvent("fragment_mirror_speeds", params);
                OneSignal.sendTag("fragment_mirror_speed", String.valueOf(mirror));

                if (mirror == 1) {
                    params = new Bundle();
                    params.putBoolean("first_mirror_speed", true);
                    FirebaseAnalytics.getInstance(getContext()).logEvent("first_mirror_speed", params);
                    OneSignal.sendTag("first_mirror_speed", String.valueOf(true));
                }

                if (mirror == 2) {
                    params = new Bundle();
                    params.putBoolean("second_or_more_mirror_speed", true);
                    FirebaseAnalytics.getInstance(getContext()).logEvent("second_or_more_mirror_speed", params);
                    OneSignal.sendTag("second_or_more_mirror_speed", String.valueOf(true));
                }

                mirror++;
                // The incremented count is saved so the next qualifying visit reads the following
                // number.
                defaultSharedPreferences.edit().putInt("mirror", mirror).apply();
            }
        };
        // Flips the bar state: shown bars are hidden and hidden ones shown. With a navigation bar
        // both bars toggle together; without one, only the status bar does.
        mirrorFitScreenRunnable = () -> {
            if (hasNavBar(getResources())) {
                if (isVisible) {
                    hideSystemUI(decorView);
                } else {
                    showSystemUI(decorView);
                }
            } else {
                if (isVisible) {
                    // status bar hidden view
                    decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
                } else {
                    // status bar visible view
                    decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                }
            }
        };

        // Measures scale once the layout has a real height.
        setScale(mirrorLayout);

        // A tap only restores hidden bars; the listener then shrinks the layout and restarts the
        // timer.
        mirrorLayout.setOnClickListener(v -> {
            if (hasNavBar(getResources())) {
                if (!isVisible) {
                    showSystemUI(decorView);
                }
            } else {
                if (!isVisible) {
                    // status bar visible view
                    decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                }
            }
        });

        return view;
    }

    /**
     * Reads the framework's config_showNavigationBar boolean by name; if the resource is absent
     * its id is 0 and the result is false.
     */
    public boolean hasNavBar (Resources resources) {
        int id = resources.getIdentifier("config_showNavigationBar", "bool", "android");
        return id > 0 && resources.getBoolean(id);
    }

    /**
     * Handles mirrorSpeedReceiver broadcasts while registered, from onStart to onStop.
     */
    BroadcastReceiver mirrorSpeedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts arriving while the view is gone are ignored.
            if (getView() != null) {
                final int speed = intent.getIntExtra("speed", 0);

                final MirroredTextView mirror_speed = getView().findViewById(R.id.mirror_speed);

                // Below 10, including a missing speed extra that defaults to 0, the speed shows 0
                // and the danger and limit views keep their previous state.
                if (speed >= 10) {
                    double currentLocationLatitude = intent.getDoubleExtra("currentLocationLatitude", 0);
                    double currentLocationLongitude = intent.getDoubleExtra("currentLocationLongitude", 0);

                    final ImageView searchDanger = getView().findViewById(R.id.danger);
                    AutofitTextView distance = getView().findViewById(R.id.dangerDistance);
                    RelativeLayout danger_layout = getView().findViewById(R.id.dangerLayout);

                    final MirroredTextView mirror_speed_limit = getView().findViewById(R.id.speed_limit_T);


                    Danger dangerClass = MapManager.getInstance().getActiveDanger();
                    // The limit shows only for an active danger with a non-null, non-zero
                    // speedLimit: 60 shows "60", 0 or null hides it.
                    if (dangerClass != null && dangerClass.speedLimit != null && dangerClass.speedLimit != 0) {
                        mirror_speed_limit.setVisibility(View.VISIBLE);
                        mirror_speed_limit.setText(String.valueOf(dangerClass.speedLimit));
                    } else {
                        mirror_speed_limit.setVisibility(View.INVISIBLE);
                    }
                    mirror_speed.setText(String.valueOf(speed));
                    if (dangerClass != null) {
                        if (getContext() != null) {
                            // The cast requires DrawableManager to return a BitmapDrawable for
                            // this danger type.
                            BitmapDrawable bitmapDrawable = (BitmapDrawable) DrawableManager.getInstance().getMirrorDanger(getContext(), dangerClass.type);
                            searchDanger.setImageBitmap(bitmapDrawable.getBitmap());

                            // MapManager's stored distance only decides whether the block shows;
                            // the figure itself is recomputed from the broadcast location to the
                            // danger's coordinates.
                            if (MapManager.getInstance().getActiveDangerDistance() != null) {
                                LatLng currentLocation = new LatLng(currentLocationLatitude, currentLocationLongitude);
                                LatLng currentDanger = new LatLng(dangerClass.latitude, dangerClass.longitude);
                                // The int cast truncates, so 149.8 shows as 149.
                                int dist = (int) MapManager.getInstance().getDistance(currentLocation, currentDanger);
                                distance.setText(getString(R.string.mirror_danger_distance, dist));
                                danger_layout.setVisibility(View.VISIBLE);
                            } else {
                                danger_layout.setVisibility(View.INVISIBLE);
                            }
                        }
                    } else {
                        danger_layout.setVisibility(View.INVISIBLE);
                    }

                } else {
                    mirror_speed.setText(String.valueOf(0));
                }
            }
        }
    };

    @Override
    public void onStart() {
        super.onStart();

        if (getActivity() != null && getActivity().getApplicationContext() != null) {
            // LocalBroadcastManager keeps one instance per process, so unregistering through
            // getContext in onStop reaches the same manager as this application-context
            // registration.
            LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).registerReceiver(mirrorSpeedReceiver, new IntentFilter("mirrorSpeedReceiver"));
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        if (getContext() != null) {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mirrorSpeedReceiver);
        }
    }

    public void setScale(final RelativeLayout mirrorRelativeLayout) {
        ViewTreeObserver vto = mirrorRelativeLayout.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed first so the height is measured only once.
                mirrorRelativeLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                // 60dp over the layout height, in floating point; at density 3, 60dp is 180 px,
                // and a 1800 px layout gives 0.1.
                scale = Utils.convertDpToPixel(getContext(), 60) / mirrorRelativeLayout.getHeight();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Cancels both timers so neither fires after the fragment is destroyed.
        firstMirrorHandler.removeCallbacks(firstMirrorRunnable);
        mirrorFitScreenHandler.removeCallbacks(mirrorFitScreenRunnable);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (getContext() != null) {
            if (isVisibleToUser) {
                firstMirrorHandler.postDelayed(firstMirrorRunnable, 60000);
                isEnableHide = true;

                Intent intent = new Intent("screenTypeReceiver");
                intent.putExtra("screenType", CurrentScreen.MIRROR.name());

                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);

                mirrorFitScreenHandler.postDelayed(mirrorFitScreenRunnable, 5000);
            } else {
                firstMirrorHandler.removeCallbacks(firstMirrorRunnable);
                isEnableHide = false;

                mirrorFitScreenHandler.removeCallbacks(mirrorFitScreenRunnable);

                if (getActivity() != null && getView() != null) {
                    // If the page was left enlarged, it shrinks back by scale and the bars are
                    // marked visible so the next visit starts at normal size.
                    if (!isVisible) {
                        isVisible = true;

                        // The view's parent must be a ViewPager; the shrink runs only when the
                        // pager has an adapter.
                        ViewPager viewPager = (ViewPager) getView().getParent();
                        ViewPagerAdapter viewPagerAdapter = (ViewPagerAdapter) viewPager.getAdapter();

                        if (viewPagerAdapter != null) {
                            RelativeLayout mirrorLayout = getView().findViewById(R.id.mirrorRelativeLayout);

                            mirrorLayout.animate().setDuration(500)
                                    .scaleYBy(-scale)
                                    .scaleXBy(-scale)
                                    .start();
                        }
                    }
                }

                // Without a navigation bar the bottom navigation was faded out, so it fades back
                // in.
                if (!hasNavBar(getResources())) {
                    final BottomNavigationView bottomNavigation = getActivity().findViewById(R.id.bottomNavigation);

                    bottomNavigation.animate().setDuration(500).alpha(1.f).start();
                }
            }
        }
    }

    /**
     * LAYOUT_STABLE keeps the content from relaying out as the status and navigation bars hide.
     */
    private void hideSystemUI(final View decorView) {
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }

    /**
     * Leaving only LAYOUT_STABLE clears FULLSCREEN and HIDE_NAVIGATION, bringing both bars back.
     */
    private void showSystemUI(final View decorView) {
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }
}
