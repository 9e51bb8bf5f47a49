/*
 * Drives the map screen end to end under Robolectric. Each test first creates LocationService with
 * the start flag, binds it, and follows the launcher path through SplashActivity into
 * MapsActivity. GPS fixes go in through the shadowed LocationManager, spaced 5 s apart in fix
 * time. The main looper is advanced by hand after each UI step so that posted work runs. Helpers
 * locate the current MapFragment, its GoogleMap, dialogs by tag and markers by position.
 * Assertions then read the danger and trip databases, shared preferences, notifications and, where
 * a BackendStandIn exists, its stored rows.
 */
package com.renvaren.android.antiradar.mapactions;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.app.NotificationManager;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.BatteryManager;
import android.preference.PreferenceManager;
import android.widget.TextView;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.libraries.maps.GoogleMap;
import com.google.android.libraries.maps.SupportMapFragment;
import com.google.android.libraries.maps.model.LatLng;
import com.google.android.libraries.maps.model.Marker;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.renvaren.android.antiradar.BackendStandIn;
import com.renvaren.android.antiradar.R;
import com.renvaren.android.antiradar.activities.DangerSettingsActivity;
import com.renvaren.android.antiradar.activities.MapsActivity;
import com.renvaren.android.antiradar.activities.SplashActivity;
import com.renvaren.android.antiradar.adapters.ViewPagerAdapter;
import com.renvaren.android.antiradar.api.BackendApi;
import com.renvaren.android.antiradar.database.DangerDatabaseHelper;
import com.renvaren.android.antiradar.database.MapTripDatabaseHelper;
import com.renvaren.android.antiradar.fragments.MapFragment;
import com.renvaren.android.antiradar.fragments.RootMapFragment;
import com.renvaren.android.antiradar.manager.DrawableManager;
import com.renvaren.android.antiradar.manager.LowActivityManager;
import com.renvaren.android.antiradar.manager.MapManager;
import com.renvaren.android.antiradar.models.Danger;
import com.renvaren.android.antiradar.models.Trip;
import com.renvaren.android.antiradar.sharing.LocationService;
import com.renvaren.android.antiradar.utils.CustomViewPager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** JOBS 4-8: the map screen's actions, from MapsActivity with LocationService bound. */
@RunWith(RobolectricTestRunner.class)
public class MapActionsTest {
    /**
     * Holds the backend database file for the tests that create a BackendStandIn, so no file
     * outlives a test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The destroyed-service test swaps in a restarted controller, so teardown destroys whichever
     * service is current.
     */
    private ServiceController<LocationService> service;
    private ActivityController<MapsActivity> controller;
    private MapsActivity maps;
    private BackendStandIn backend;
    /**
     * Fix clock in milliseconds. fix() adds 5000 before each use, so the first fix carries
     * 1_005_000 and the second 1_010_000.
     */
    private long fixTime = 1_000_000;
    // The language switch changes the JVM's default locale.
    private final Locale locale = Locale.getDefault();

    /**
     * Every test starts from a resumed MapsActivity with the service already running and reachable
     * through bindService.
     */
    @Before
    public void launch() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Intent intent = new Intent(app, LocationService.class).putExtra("start", true);
        // Only create() runs here, so the service sees no start command. The destroyed-service
        // test shows that a start command without the flag makes the service stop itself.
        service = Robolectric.buildService(LocationService.class, intent).create();
        // Registers this controller's binder, so a bindService from MapsActivity connects to this
        // same service instance instead of getting nothing.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, LocationService.class), service.get().onBind(intent));
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Starting from the launcher intent exercises the real entry path. The splash's next
        // started intent becomes MapsActivity's intent, and the splash is torn down before the map
        // starts.
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup();
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        splash.pause().stop().destroy();
        controller = Robolectric.buildActivity(MapsActivity.class, next).setup();
        maps = controller.get();
        // Advances the looper one second so that startup work, including map setup and loading of
        // the stored dangers, is posted and run before a test begins.
        idle(1000);
    }

    @After
    public void finish() throws Exception {
        // The activity goes first so it can unbind before its service is destroyed.
        controller.pause().stop().destroy();
        service.destroy();
        // LowActivityManager is a singleton, and the background-mode test leaves its flag set.
        // Without this reset, the flag would carry into later tests in the same process.
        LowActivityManager.getInstance().setBackgroundStopped(false);
        Locale.setDefault(locale);
        // backend stays null in tests that never create one.
        if (backend != null) backend.stop();
    }

    // JOB 4: long press -> add here -> DangerSettingsActivity (speed camera, two directions, 70)
    // -> MapsActivity: own danger in danger.db, on the map, held by the backend, bar back.
    @Test
    public void longPressAddsOwnDangerSavedShownAndSent() throws Exception {
        backend = new BackendStandIn(new File(tmp.getRoot(), "backend.db"));
        // A first fix is given before the long press, so the map has a current location when the
        // dialog opens.
        fix(40.1800, 44.5100);
        map().performLongClick(new LatLng(40.1811, 44.5122));
        idle(100);
        dialog("DangerDialogFragment").getView().findViewById(R.id.add_here).performClick();
        idle(100);
        ShadowActivity.IntentForResult started = shadowOf(maps).getNextStartedActivityForResult();
        assertEquals(DangerSettingsActivity.class.getName(), started.intent.getComponent().getClassName());

        DangerSettingsActivity settings = Robolectric.buildActivity(DangerSettingsActivity.class, started.intent).setup().get();
        GridView grid = settings.findViewById(R.id.gridView);
        // setSelection scrolls position 11 into the laid-out rows. getChildAt takes an index among
        // visible children, hence the subtraction of the first visible position.
        grid.setSelection(11);
        idle(100);
        grid.getChildAt(11 - grid.getFirstVisiblePosition()).findViewById(R.id.relative_layout).performClick();
        settings.findViewById(R.id.twoDirections).performClick();
        ((SeekBar) settings.findViewById(R.id.speedLimitSeekBar)).setProgress(70);
        settings.findViewById(R.id.save).performClick();
        assertTrue(settings.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
        // Hands the settings result to MapsActivity's onActivityResult, which is where the danger
        // is saved, drawn and sent.
        shadowOf(maps).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(settings).getResultIntent());
        idle(100);

        // Latitude is matched as the string "40.1811", so the stored value must compare equal to
        // exactly that text.
        try (Cursor row = new DangerDatabaseHelper(app).getReadableDatabase().rawQuery(
                "SELECT type, direction_type, speed_limit, creation FROM table_danger1 WHERE latitude = ?",
                new String[]{"40.1811"})) {
            assertTrue(row.moveToFirst());
            // The test expects type 13, direction type 2 for the two-direction choice, the limit
            // of 70, and creation 1 for a danger added here.
            assertEquals(13, row.getInt(0));
            assertEquals(2, row.getInt(1));
            assertEquals(70, row.getInt(2));
            assertEquals(1, row.getInt(3));
        }
        assertNotNull(markerAt(40.1811, 44.5122));
        assertEquals(View.VISIBLE, maps.findViewById(R.id.bottomNavigation).getVisibility());
        // Sending to the backend happens off the main thread, so the check polls. It succeeds once
        // the backend holds 13 rows, and the new danger is then the last row, at index 12.
        JSONObject sent = waitFor(() -> {
            JSONArray rows = backend.list();
            return rows.length() == 13 ? rows.getJSONObject(12) : null;
        });
        assertEquals(40.1811, sent.getDouble("latitude"), 1e-4);
        assertEquals(13, sent.getInt("type"));
        assertEquals(70, sent.getInt("speedLimit"));
        assertEquals(2, sent.getInt("directionType"));
    }

    // JOB 5: a marker tap shows the danger's type, limit and direction; an own danger is deleted
    // from danger.db and the map, an imported one offers no delete.
    @Test
    public void markerTapShowsInfoAndDeletesOnlyOwnDanger() {
        Danger own = new Danger();
        own.latitude = 40.1790;
        own.longitude = 44.5080;
        own.type = 13;
        own.direction = 0;
        own.directionType = 1;
        own.speedLimit = 60;
        // Saved straight through the helper before any fix, so it must appear on the map once the
        // first fix arrives.
        new DangerDatabaseHelper(app).saveDanger(own);
        fix(40.1800, 44.5100);

        // performMarkerClick returns the listener's result. True means the app handled the tap
        // itself and opened its own dialog.
        assertTrue(map().performMarkerClick(markerAt(40.1790, 44.5080)));
        idle(100);
        View info = dialog("DangerInfoDialogFragment").getView();
        assertEquals("Speed Camera", text(info, R.id.danger_type));
        assertEquals("60" + maps.getString(R.string.kmh), text(info, R.id.speed_limit));
        assertEquals(maps.getString(R.string.to_front), text(info, R.id.direction_type));
        info.findViewById(R.id.delete_camera).performClick();
        idle(100);
        assertNull(markerAt(40.1790, 44.5080));
        // After the delete, 12 rows remain in table_danger1, all of them dangers this test did not
        // add.
        assertEquals(12, count("SELECT * FROM table_danger1"));

        // This marker was never saved by the test, so it comes from the imported data, and its
        // dialog must hide the delete button.
        map().performMarkerClick(markerAt(40.1854, 44.5100));
        idle(100);
        info = dialog("DangerInfoDialogFragment").getView();
        assertEquals(View.GONE, info.findViewById(R.id.delete_camera).getVisibility());
    }

    // JOB 6: satellite and night are stored and applied (map type, night icons); Russian switches
    // the screen's texts.
    @Test
    public void mapSettingsChangeTypeDayModeAndLanguage() {
        fix(40.1800, 44.5100);
        mapFragment().getView().findViewById(R.id.mapsSettingsButton).performClick();
        idle(100);
        View view = dialog("MapsSettingsDialogFragment").getView();
        view.findViewById(R.id.satellite).performClick();
        view.findViewById(R.id.night).performClick();
        idle(100);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map().getMapType());
        // The defaults passed are true, so a missing key fails these checks. Only a stored false
        // passes.
        assertFalse(prefs.getBoolean("mapType", true));
        assertFalse(prefs.getBoolean("dayMode", true));
        // Builds the bitmap for type 13 with the false argument, then compares it pixel by pixel
        // with the icon the map now shows for that marker.
        Bitmap night = DrawableManager.getInstance().getDangerBitmap(
                DrawableManager.getInstance().getDangerDrawable(maps, 13, false));
        assertTrue(night.sameAs(markerAt(40.1854, 44.5100).getIcon().getBitmap()));

        view.findViewById(R.id.russian).performClick();
        idle(100);
        assertEquals("ru", prefs.getString("language_key", "en"));
        // mapFragment() is looked up again here because the language change replaces the pager's
        // pages.
        assertEquals("Настройки карты", text(mapFragment().getView(), R.id.mapsSettingsButton));
        BottomNavigationView bar = maps.findViewById(R.id.bottomNavigation);
        assertEquals("Карта", text(bar.getMenu().getItem(0).getActionView(), R.id.title));
    }

    // JOB 7: the quick settings show an icon on every row; notification off there silences the
    // low-battery notification that LocationService posts; on again, it is posted.
    @Test
    public void notificationSwitchIsReadByLocationService() {
        // Enables the battery check that LocationService reads before it warns about low battery.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("batteryGpsLocation", true).commit();
        // Level 5 on scale 100 is 5 %. Because the broadcast is sticky, a receiver registered
        // later still gets it at once.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 5).putExtra(BatteryManager.EXTRA_SCALE, 100));
        View quick = openQuickSettings();
        // Expected icons with no trip running and default settings. The update-base row shows its
        // off icon.
        assertEquals(R.drawable.start_trip, icon(quick, R.id.tripIcon));
        assertEquals(R.drawable.notification_on, icon(quick, R.id.notificationIcon));
        assertEquals(R.drawable.background_on, icon(quick, R.id.backgroundModeIcon));
        assertEquals(R.drawable.updatebaseoff, icon(quick, R.id.updateBaseIcon));
        quick.findViewById(R.id.notificationRelativeLayout).performClick();
        assertEquals(R.drawable.notification_off, icon(quick, R.id.notificationIcon));
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("notification", true));
        // Two fixes are given, because the warning is expected on screen only after the second.
        fix(40.1800, 44.5100);
        fix(40.1805, 44.5100);
        assertEquals(maps.getString(R.string.low_battery), text(mapFragment().getView(), R.id.gpsWarning));
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        // The warning is shown in the map's own view while the notification switch is off, but
        // nothing is posted.
        assertEquals(0, shadowOf(notifications).size());

        quick.findViewById(R.id.notificationRelativeLayout).performClick();
        // Advances the looper clock 30 s before the next fix, after notifications are switched
        // back on.
        idle(30_000);
        fix(40.1810, 44.5100);
        assertEquals(maps.getString(R.string.low_battery),
                shadowOf(shadowOf(notifications).getNotification(1)).getContentTitle().toString());
    }

    // JOB 7 and 8: background mode off in quick settings; once the app is in the background the
    // next fix stops LocationService's updates and ends the running trip, which the map saves.
    @Test
    public void backgroundModeOffStopsUpdatesAndSavesTripInBackground() {
        View quick = openQuickSettings();
        // Starts a trip first, so there is a running trip for the background stop to end.
        quick.findViewById(R.id.mapTripRelativeLayout).performClick();
        quick.findViewById(R.id.backgroundRelativeLayout).performClick();
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("backgroundMode", true));
        // The click also sets the LowActivityManager flag directly, besides storing the
        // preference.
        assertTrue(LowActivityManager.getInstance().getBackgroundStopped());
        fix(40.1800, 44.5100);
        fix(40.1805, 44.5100);
        // Moves the activity to stopped, so the app counts as in the background for the next fix.
        controller.pause().stop();
        fix(40.1810, 44.5100);
        // The fix taken while in the background ends the trip, and exactly one trip is saved.
        assertEquals(1, new MapTripDatabaseHelper(app).getTrips().size());
        fix(40.1815, 44.5100);
        // The fix at 40.1815 is not taken, so the current location stays at the last accepted fix,
        // 40.1810.
        assertEquals(40.1810, MapManager.getInstance().getCurrentLocation().getLatitude(), 1e-9);
        // Brings the activity back to resumed, so teardown's pause and stop follow a valid
        // lifecycle order.
        controller.start().resume();
    }

    // JOB 8: a trip started in quick settings, driven north past camera 1001 and stopped, is
    // listed on the trips page with its length and the passed camera.
    @Test
    public void tripDrivenAndStoppedIsListedWithLengthAndDangers() {
        openQuickSettings().findViewById(R.id.mapTripRelativeLayout).performClick();
        dialog("SettingsDialogFragment").dismiss();
        // 21 fixes from 40.1790 to 40.1890, 0.0005° apart: 20 steps of about 55.6 m each.
        for (int i = 0; i <= 20; i++)
            fix(40.1790 + i * 0.0005, 44.5100);
        assertTrue(map().getPolylines().size() > 0);
        View quick = openQuickSettings();
        quick.findViewById(R.id.mapTripRelativeLayout).performClick();
        idle(100);
        // Stopping the trip clears the drawn route from the map.
        assertEquals(0, map().getPolylines().size());

        MapTripDatabaseHelper trips = new MapTripDatabaseHelper(app);
        Trip trip = trips.getTrips().get(0);
        // 0.01° of latitude is about 1111 m (1° ≈ 111.2 km), checked within 5 m.
        assertEquals(1111, trip.getLength(), 5);
        ArrayList<Danger> passed = trips.getDangers(trip.getId());
        assertEquals(1, passed.size());
        assertEquals(13, (int) passed.get(0).type);
        // Page 2 of the main pager holds the trips list. For the single saved trip, the test
        // expects two adapter items.
        RecyclerView list = ((ViewPagerAdapter) ((CustomViewPager) maps.findViewById(R.id.mainViewPager))
                .getAdapter()).getItem(2).getView().findViewById(R.id.map_trip_recycler_view);
        assertEquals(2, list.getAdapter().getItemCount());
    }

    // JOB 8 and 13: a trip started before the first fix and driven with the mirror page showing
    // is recorded from that first fix on.
    @Test
    public void tripStartedBeforeFirstFixIsRecordedOnMirrorPage() {
        // The trip is started before any fix exists, so recording must begin at the first fix that
        // arrives later.
        openQuickSettings().findViewById(R.id.mapTripRelativeLayout).performClick();
        dialog("SettingsDialogFragment").dismiss();
        maps.findViewById(R.id.bottomNavigation).findViewById(R.id.mirrorFragment).performClick();
        idle(2000);
        // 11 fixes from 40.1800 to 40.1850: 10 steps of 0.0005°, that is 0.005° ≈ 556 m, which is
        // the length checked below.
        for (int i = 0; i <= 10; i++)
            fix(40.1800 + i * 0.0005, 44.5100);
        maps.findViewById(R.id.bottomNavigation).findViewById(R.id.rootMapFragment).performClick();
        // Returns to the map page so that the quick settings button is reachable again.
        idle(2000);
        openQuickSettings().findViewById(R.id.mapTripRelativeLayout).performClick();
        idle(100);
        assertEquals(556, new MapTripDatabaseHelper(app).getTrips().get(0).getLength(), 5);
    }

    // JOB 2's service: once destroyed it takes no more fixes and a one-time alarm brings it back
    // started; a service started without the flag stops itself and leaves no receivers behind.
    @Test
    public void destroyedServiceStopsFixesAndRestartsStarted() {
        fix(40.1800, 44.5100);
        service.destroy();
        fix(40.1805, 44.5100);
        // The fix after destroy is not taken: the current location stays at 40.1800.
        assertEquals(40.1800, MapManager.getInstance().getCurrentLocation().getLatitude(), 1e-9);
        ShadowAlarmManager.ScheduledAlarm restart = shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
        // An interval of 0 marks a one-time alarm rather than a repeating one.
        assertEquals(0, restart.getIntervalMs());
        // The intent saved in the alarm's PendingIntent carries whatever the service needs to be
        // started with the flag, so this start command must not stop the service.
        service = Robolectric.buildService(LocationService.class, shadowOf(restart.operation).getSavedIntent())
                .create().startCommand(0, 1);
        assertFalse(shadowOf(service.get()).isStoppedBySelf());

        // Built with no intent, so the start command lacks the flag and the service stops itself.
        ServiceController<LocationService> unstarted = Robolectric.buildService(LocationService.class).create().startCommand(0, 1);
        assertTrue(shadowOf(unstarted.get()).isStoppedBySelf());
        // Reads the private receiver field, so the check below can look for that exact object
        // after destroy.
        Object receiver = ReflectionHelpers.getField(unstarted.get(), "screenTypeReceiver");
        unstarted.destroy();
        // mReceivers is LocalBroadcastManager's internal registry. The destroyed service's
        // receiver must be absent from it.
        Map<?, ?> receivers = ReflectionHelpers.getField(LocalBroadcastManager.getInstance(app), "mReceivers");
        assertFalse(receivers.containsKey(receiver));
    }

    // JOB 7: update base (offered while a trip runs) downloads the backend's database as the
    // new db/2dBase.bin.
    @Test
    public void updateBaseDownloadsBackendDatabase() throws Exception {
        backend = new BackendStandIn(new File(tmp.getRoot(), "backend.db"));
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        // Marks the active network as having internet and as validated, since the app may check
        // both before it downloads.
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
        Danger added = new Danger();
        added.latitude = 40.21;
        added.longitude = 44.5;
        added.type = 4;
        added.direction = 0;
        added.directionType = 1;
        added.speedLimit = 70;
        BackendApi.getInstance().sendDanger(added, app);
        File base = new File(app.getExternalCacheDir(), "db/2dBase.bin");
        // Waits until the backend holds the newly sent danger as its 13th row, then snapshots the
        // backend database file. The next assertion proves that the local base differs from it at
        // first.
        byte[] backendBase = waitFor(() -> backend.list().length() == 13
                ? Files.readAllBytes(backend.db.toPath()) : null);
        assertFalse(Arrays.equals(backendBase, Files.readAllBytes(base.toPath())));

        // A trip is started first because update base is offered only while a trip runs.
        openQuickSettings().findViewById(R.id.mapTripRelativeLayout).performClick();
        dialog("SettingsDialogFragment").dismiss();
        openQuickSettings().findViewById(R.id.updateBaseRelativeLayout).performClick();
        // waitFor keeps polling on null, so a mismatch maps to null and success to true.
        assertTrue(waitFor(() -> Arrays.equals(backendBase, Files.readAllBytes(base.toPath())) ? true : null));
    }

    // JOB 4's rule: a type without a limit hides the speed control, also after the grid redraws,
    // and returns no limit; it offers no "all directions".
    @Test
    public void typeWithoutLimitHidesSpeedControl() {
        Intent intent = new Intent(app, DangerSettingsActivity.class).putExtra("latitude", 40.18).putExtra("longitude", 44.51);
        DangerSettingsActivity settings = Robolectric.buildActivity(DangerSettingsActivity.class, intent).setup().get();
        GridView grid = settings.findViewById(R.id.gridView);
        // Position 20 gives type 23 below, a type with no speed limit.
        grid.setSelection(20);
        idle(100);
        grid.getChildAt(20 - grid.getFirstVisiblePosition()).findViewById(R.id.relative_layout).performClick();
        idle(100);
        assertEquals(View.GONE, settings.findViewById(R.id.speedLimitLayout).getVisibility());
        assertEquals(View.GONE, settings.findViewById(R.id.allDirections).getVisibility());
        ((SeekBar) settings.findViewById(R.id.speedLimitSeekBar)).setProgress(50);
        settings.findViewById(R.id.save).performClick();
        Intent result = shadowOf(settings).getResultIntent();
        assertEquals(23, result.getIntExtra("type", 0));
        // -1 as the default proves that the extra is present and is 0, not merely missing.
        assertEquals(0, result.getIntExtra("speedLimit", -1));
        assertEquals(1, result.getIntExtra("directionType", -1));
        assertEquals(40.18, result.getDoubleExtra("latitude", 0), 1e-9);
    }

    /**
     * Walks the activity's fragments for the RootMapFragment and takes the MapFragment from its
     * container. Returns null if no RootMapFragment is attached.
     */
    private MapFragment mapFragment() {
        // The pager's page 0 (a language change gives the pager new, unattached page objects).
        for (Fragment root : maps.getSupportFragmentManager().getFragments())
            if (root instanceof RootMapFragment)
                return (MapFragment) root.getChildFragmentManager().findFragmentById(R.id.fragment_container);
        return null;
    }

    private GoogleMap map() {
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) mapFragment().getChildFragmentManager().findFragmentById(R.id.map))
                .getMapAsync(googleMap -> map[0] = googleMap);
        // Returns what the callback has stored by this point, which is null if the map was not
        // delivered synchronously.
        return map[0];
    }

    private DialogFragment dialog(String tag) {
        // Dialogs are shown on the RootMapFragment's child manager, reached as the MapFragment's
        // parent. Null if no dialog has that tag.
        return (DialogFragment) mapFragment().getParentFragment().getChildFragmentManager().findFragmentByTag(tag);
    }

    private Marker markerAt(double latitude, double longitude) {
        // Matches within 1e-6°, so positions built from the same decimal literals compare equal
        // despite floating-point error. Returns the first match, or null.
        for (Marker marker : map().getMarkers())
            if (Math.abs(marker.getPosition().latitude - latitude) < 1e-6
                    && Math.abs(marker.getPosition().longitude - longitude) < 1e-6)
                return marker;
        return null;
    }

    private View openQuickSettings() {
        mapFragment().getView().findViewById(R.id.quickSettingsButton).performClick();
        idle(100);
        return dialog("SettingsDialogFragment").getView();
    }

    /** The drawable resource an ImageView shows. */
    private static int icon(View parent, int id) {
        // Reads from Robolectric's drawable shadow the resource id the drawable was inflated from,
        // so icons compare by id rather than by pixels.
        return shadowOf(((ImageView) parent.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Counts rows by walking the cursor, so the query's column list does not matter.
     */
    private int count(String sql) {
        try (Cursor cursor = new DangerDatabaseHelper(app).getReadableDatabase().rawQuery(sql, null)) {
            return cursor.getCount();
        }
    }

    /** One GPS fix, 5 s after the last one. */
    private void fix(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(5);
        location.setTime(fixTime += 5000);
        // Stamps the fix with the current shadow clock so it counts as fresh. Accuracy 5 m marks
        // it as a precise fix.
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(location);
        // Lets the listeners and the map updates posted for this fix run before the caller
        // asserts.
        idle(100);
    }

    private static void idle(long ms) {
        // Advances Robolectric's main-looper clock and runs each task that falls due within that
        // time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Polls (idling the main looper) until check gives non-null; fails after 15 s. */
    private static <T> T waitFor(Callable<T> check) throws Exception {
        // The 15 s deadline is wall-clock time, because the awaited work runs on real background
        // threads.
        long end = System.currentTimeMillis() + 15_000;
        while (true) {
            idle(50);
            T result = check.call();
            if (result != null)
                return result;
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out");
            // A real sleep gives those background threads time to progress. Idling alone only
            // advances the main looper.
            Thread.sleep(50);
        }
    }
}
