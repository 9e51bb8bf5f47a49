package com.renvaren.android.antiradar.map;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.GradientDrawable;
import android.hardware.camera2.CameraManager;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaRecorder;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.TextureView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.libraries.maps.GoogleMap;
import com.google.android.libraries.maps.SupportMapFragment;
import com.google.android.libraries.maps.model.GroundOverlay;
import com.google.android.libraries.maps.model.LatLng;
import com.google.android.libraries.maps.model.Marker;
import com.renvaren.android.antiradar.R;
import com.renvaren.android.antiradar.activities.MapsActivity;
import com.renvaren.android.antiradar.activities.SettingsActivity;
import com.renvaren.android.antiradar.adapters.ViewPagerAdapter;
import com.renvaren.android.antiradar.database.VideoTripDatabaseHelper;
import com.renvaren.android.antiradar.fragments.MapFragment;
import com.renvaren.android.antiradar.fragments.RootMapFragment;
import com.renvaren.android.antiradar.fragments.VideoFragment;
import com.renvaren.android.antiradar.manager.AudioManager;
import com.renvaren.android.antiradar.manager.DrawableManager;
import com.renvaren.android.antiradar.manager.LowActivityManager;
import com.renvaren.android.antiradar.manager.MapManager;
import com.renvaren.android.antiradar.models.Danger;
import com.renvaren.android.antiradar.models.Trip;
import com.renvaren.android.antiradar.utils.CameraService;
import com.renvaren.android.antiradar.utils.CustomViewPager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 6: the map page, LocationService, the warnings, low-speed pause and the dashcam. */
@RunWith(RobolectricTestRunner.class)
public class MapScreenTest {
    private Application app;
    private LocationManager locationManager;
    private ActivityController<MapsActivity> controller;
    private long time = 1_700_000_000_000L;
    private final List<String> clips = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void setUp() {
        // MapFragment's bindService creates and binds the real LocationService.
        System.setProperty("robolectric.bindRealServices", "true");
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        resetManagers();
    }

    @After
    public void tearDown() {
        System.clearProperty("robolectric.bindRealServices");
        resetManagers();
    }

    /** The managers are process-wide singletons: each test starts and leaves with new ones. */
    private static void resetManagers() {
        ReflectionHelpers.setStaticField(MapManager.class, "mapManager", null);
        ReflectionHelpers.setStaticField(AudioManager.class, "manager", null);
        ReflectionHelpers.setStaticField(LowActivityManager.class, "lowActivityManager", null);
    }

    private MapsActivity launch() {
        controller = Robolectric.buildActivity(MapsActivity.class).setup();
        idle(1000);
        return controller.get();
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static void tapTab(MapsActivity maps, int itemId) {
        maps.findViewById(R.id.bottomNavigation).findViewById(itemId).performClick();
        idle(2000);
    }

    private static MapFragment mapFragment(MapsActivity maps) {
        CustomViewPager pager = maps.findViewById(R.id.mainViewPager);
        RootMapFragment root = (RootMapFragment) ((ViewPagerAdapter) pager.getAdapter()).getItem(0);
        return (MapFragment) root.getChildFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private static GoogleMap googleMap(MapsActivity maps) {
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) mapFragment(maps).getChildFragmentManager().findFragmentById(R.id.map))
                .getMapAsync(m -> map[0] = m);
        return map[0];
    }

    private static Marker markerAt(GoogleMap map, double latitude, double longitude) {
        for (Marker marker : map.getMarkers())
            if (marker.getPosition().latitude == latitude && marker.getPosition().longitude == longitude)
                return marker;
        return null;
    }

    /** The resource the direction overlay at camera 1001 shows, or 0 without one. */
    private static int cameraOverlay(GoogleMap map) {
        for (GroundOverlay overlay : map.getGroundOverlays())
            if (overlay.getPosition().latitude == 40.1854 && overlay.getPosition().longitude == 44.5100)
                return shadowOf(overlay.getImage().getBitmap()).getCreatedFromResId();
        return 0;
    }

    /** Records the voice clips the player is handed, by their file name in the "Anna" folder. */
    private void recordClips() throws IOException {
        Map<DataSource, String> names = new HashMap<>();
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
        for (String name : app.getAssets().list("Anna"))
            names.put(DataSource.toDataSource("asset@" + app.getAssets().openFd("Anna/" + name).getStartOffset()), name);
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            clips.add(names.get(source));
            return new ShadowMediaPlayer.MediaInfo(1, 0);
        });
    }

    /** AudioManager's timer thread plays the queue, a clip at a time. */
    private void awaitClips(int count) throws InterruptedException {
        for (int i = 0; i < 20 && clips.size() < count; i++) {
            idle(100);
            Thread.sleep(50);
        }
    }

    /**
     * Drives north at 54 km/h, 4 m west of camera 1001's meridian (15 m a second), and returns
     * the overlay images of the camera in the order they showed.
     */
    private List<Integer> drive(GoogleMap map, double from, double to) {
        List<Integer> images = new ArrayList<>();
        for (double latitude = from; latitude <= to; latitude += 0.000135) {
            fix(latitude, 44.50995, 1);
            int image = cameraOverlay(map);
            if (images.isEmpty() || images.get(images.size() - 1) != image)
                images.add(image);
        }
        return images;
    }

    /** A GPS fix `seconds` after the previous one, as the platform's provider delivers it. */
    private void fix(double latitude, double longitude, int seconds) {
        idle(seconds * 1000L);
        time += seconds * 1000L;
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(time);
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        location.setAccuracy(5);
        shadowOf(locationManager).simulateLocation(location);
        idle(0);
    }

    private static long cameraThreads() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().equals("CameraBackground")).count();
    }

    // JOB 2: the bound service's fixes centre the map, draw a marker per visible danger of the
    // bundled base within 5 km, and show the speed; the GPS warning follows MapViewModel.
    @Test
    public void mapShowsDangersAroundFixSpeedAndGpsWarning() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("Red Light Camera", 0).commit();
        shadowOf(locationManager).setLocationEnabled(false);
        MapsActivity maps = launch();
        View warning = mapFragment(maps).getView().findViewById(R.id.gpsWarning);
        assertEquals(View.VISIBLE, warning.getVisibility());
        shadowOf(locationManager).setLocationEnabled(true);
        controller.pause().resume();
        idle(100);
        assertEquals(View.GONE, warning.getVisibility());
        assertEquals(1, shadowOf(app).getBoundServiceConnections().size());
        assertFalse(shadowOf(locationManager).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());

        fix(40.1800, 44.5100, 1);
        GoogleMap map = googleMap(maps);
        // All twelve bundled dangers lie within 5 km; the blocked red light camera (1002) is left out.
        assertEquals(11, map.getMarkers().size());
        assertEquals(11, map.getGroundOverlays().size());
        assertNotNull(markerAt(map, 40.1854, 44.5100));
        assertNull(markerAt(map, 40.1770, 44.5150));
        assertEquals(40.18, map.getCameraPosition().target.latitude, 1e-9);

        TextView speed = mapFragment(maps).getView().findViewById(R.id.speed);
        fix(40.1809, 44.5100, 5);
        assertEquals("72", speed.getText().toString());
        // On the mirror page the speed goes there; back on the map page it comes here again.
        tapTab(maps, R.id.mirrorFragment);
        fix(40.1818, 44.5100, 10);
        assertEquals("72", speed.getText().toString());
        tapTab(maps, R.id.rootMapFragment);
        fix(40.1827, 44.5100, 10);
        assertEquals("36", speed.getText().toString());
    }

    // JOB 2: a marker icon that is not a bitmap (a shape here) is drawn into the bitmap it gets.
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void markerIconFromShapeIsDrawn() {
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(Color.RED);
        shape.setSize(8, 8);
        assertEquals(Color.RED, DrawableManager.getInstance().getDangerBitmap(shape).getPixel(4, 4));
    }

    // JOB 3 and 21: approaching camera 1001 the voice queues the beep before it, its distance,
    // type and limit clips, and its overlay turns yellow, red near it, and plain again with the
    // beep once passed. With the beep before switched off in settings, the next pass has none.
    @Test
    public void driveTowardsSpeedCameraBeepsWarnsAndBeepsAfter() throws Exception {
        recordClips();
        MapsActivity maps = launch();
        GoogleMap map = googleMap(maps);
        List<Integer> images = drive(map, 40.1800, 40.1870);
        awaitClips(5);
        List<String> warning = Arrays.asList("DistanceAfter+Number300+MeterForm2.mp3", "CameraShort+SpeedCameraBegin.mp3",
                "Limit+Number60.mp3", "beepAfterDanger.wav");
        assertEquals("beepBeforeDanger.wav", clips.get(0));
        assertEquals(warning, clips.subList(1, clips.size()));
        assertEquals(Arrays.asList(R.drawable.viewsight_one_direction, R.drawable.viewsight_one_direction_yellow,
                R.drawable.viewsight_one_direction_red, R.drawable.viewsight_one_direction), images);

        mapFragment(maps).getView().findViewById(R.id.settingsButton).performClick();
        Intent settings = shadowOf(maps).getNextStartedActivityForResult().intent;
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("beepBeforeDanger", false).commit();
        shadowOf(maps).receiveResult(settings, Activity.RESULT_OK, new Intent().putExtra("isFinishSettings", true));
        fix(40.1800, 44.50995, 60);
        clips.clear();
        drive(map, 40.1800, 40.1870);
        awaitClips(4);
        assertEquals(warning, clips);
    }

    // JOB 3: a type muted in settings is warned on the map but not heard; once blocked (back
    // from settings) it is neither drawn nor warned.
    @Test
    public void mutedTypeIsSilentAndBlockedTypeIgnored() throws Exception {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);
        preferences.edit().putInt("Speed Camera voice", 0).commit();
        recordClips();
        MapsActivity maps = launch();
        GoogleMap map = googleMap(maps);
        assertTrue(drive(map, 40.1800, 40.1870).contains(R.drawable.viewsight_one_direction_yellow));

        mapFragment(maps).getView().findViewById(R.id.settingsButton).performClick();
        Intent settings = shadowOf(maps).getNextStartedActivityForResult().intent;
        assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
        preferences.edit().remove("Speed Camera voice").putInt("Speed Camera", 0).commit();
        shadowOf(maps).receiveResult(settings, Activity.RESULT_OK, new Intent().putExtra("isFinishSettings", true));
        idle(100);
        assertNull(markerAt(map, 40.1854, 44.5100));
        // Back at the start of the road, a minute later.
        fix(40.1800, 44.50995, 60);
        assertEquals(Collections.singletonList(0), drive(map, 40.1800, 40.1870));
        awaitClips(1);
        assertEquals(Collections.emptyList(), clips);
    }

    // JOB 3: camera 1005 faces south (180 in the base); driving due south (heading -180) past it
    // warns of it as driving north warns of camera 1001.
    @Test
    public void driveSouthTowardsCameraFacingSouthWarns() throws Exception {
        recordClips();
        launch();
        for (double latitude = 40.1720; latitude >= 40.1600; latitude -= 0.000135)
            fix(latitude, 44.49505, 1);
        awaitClips(5);
        assertEquals(Arrays.asList("beepBeforeDanger.wav", "DistanceAfter+Number300+MeterForm2.mp3",
                "CameraShort+RoadsideControl.mp3", "Limit+Number60.mp3", "beepAfterDanger.wav"), clips);
    }

    // JOB 3, MapManager handed the dangers around each fix as LocationService hands them: a
    // danger added between the driver and a camera seen once (not yet warned) is the one warned.
    @Test
    public void closerDangerAddedAheadIsWarned() throws Exception {
        recordClips();
        launch();
        ArrayList<Danger> dangers = new ArrayList<>(Collections.singletonList(danger(2001, 40.1850, 13)));
        check(40.182455, 40.1825, dangers); // the speed camera 278 m ahead, seen once
        dangers.add(danger(2002, 40.1849, 14)); // a mobile camera 11 m before it
        for (double latitude = 40.182545; latitude < 40.18265; latitude += 0.000045)
            check(latitude - 0.000045, latitude, dangers);
        awaitClips(4);
        assertEquals(Arrays.asList("beepBeforeDanger.wav", "DistanceAfter+Number300+MeterForm2.mp3",
                "MobileCameraName.mp3", "Limit+Number60.mp3"), clips);

        // Two speed bumps 0.56 m apart, the farther listed first, are sorted nearest first too.
        ArrayList<Danger> pair = new ArrayList<>(Arrays.asList(danger(2004, 40.18505, 19), danger(2003, 40.185045, 19)));
        check(40.1826, 40.182645, pair);
        assertEquals(2003L, (long) pair.get(0).id);
    }

    /** A danger for every direction with limit 60, 4 m east of the road driven north. */
    private static Danger danger(long id, double latitude, int type) {
        Danger danger = new Danger();
        danger.id = id;
        danger.latitude = latitude;
        danger.longitude = 44.5100;
        danger.type = type;
        danger.direction = 0;
        danger.directionType = 0;
        danger.speedLimit = 60;
        return danger;
    }

    private void check(double from, double to, ArrayList<Danger> dangers) {
        LatLng previous = new LatLng(from, 44.50995);
        LatLng current = new LatLng(to, 44.50995);
        MapManager.getInstance().findNearestDanger(current, previous, dangers, app);
        MapManager.getInstance().checkDanger(app, current, previous);
    }

    // JOB 19: with the low-speed pause on, 30 s of crawling stop the GPS updates with a warning
    // on the map and a notification; LowActivityManager turns them on again 30 s later.
    @Test
    public void slowDrivePausesGpsWithNotificationThenResumes() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("speedGpsLocation", true).putInt("speed", 10).commit();
        MapsActivity maps = launch();
        TextView warning = mapFragment(maps).getView().findViewById(R.id.gpsWarning);
        TextView speed = mapFragment(maps).getView().findViewById(R.id.speed);
        fix(40.17000, 44.5100, 1);
        fix(40.17002, 44.5100, 1);
        assertEquals("8", speed.getText().toString());
        // LowActivityManager times its 30 s window with the wall clock.
        Thread.sleep(30_000);
        fix(40.17004, 44.5100, 30);

        String lowSpeed = app.getString(R.string.low_speed);
        assertTrue(shadowOf(locationManager).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());
        assertEquals("0", speed.getText().toString());
        assertEquals(View.VISIBLE, warning.getVisibility());
        assertEquals(lowSpeed, warning.getText().toString());
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(lowSpeed, shadowOf(shadowOf(notifications).getNotification(1)).getContentTitle());

        fix(40.17454, 44.5100, 30);
        assertFalse(shadowOf(locationManager).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());
        assertEquals(View.GONE, warning.getVisibility());
        assertEquals("60", speed.getText().toString());
    }

    // JOB 11: the video button opens the dashcam; recording runs its timer and speedometer on
    // the service's fixes, and a 20 s recording is saved and listed on the trips page.
    @Test
    public void dashcamRecordsTripFromServiceSpeedAndListsIt() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        MapsActivity maps = launch();
        CameraManager cameras = (CameraManager) maps.getSystemService(Context.CAMERA_SERVICE);
        shadowOf(cameras).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        mapFragment(maps).getView().findViewById(R.id.videoButton).performClick();
        idle(100);
        CustomViewPager pager = maps.findViewById(R.id.mainViewPager);
        RootMapFragment root = (RootMapFragment) ((ViewPagerAdapter) pager.getAdapter()).getItem(0);
        VideoFragment video = (VideoFragment) root.getChildFragmentManager().findFragmentById(R.id.fragment_container);
        View view = video.getView();

        // The platform hands the preview its surface once the texture is drawn.
        TextureView texture = view.findViewById(R.id.texture);
        SurfaceTexture surface = new SurfaceTexture(0);
        texture.setSurfaceTexture(surface);
        texture.getSurfaceTextureListener().onSurfaceTextureAvailable(surface, 1080, 1920);
        CameraService camera = ReflectionHelpers.getField(video, "cameraService");
        for (int i = 0; i < 100 && !camera.isCameraOpen; i++)
            Thread.sleep(50);
        // Back from the background the open camera is kept, with no second camera thread.
        long threads = cameraThreads();
        controller.pause().resume();
        idle(100);
        assertEquals(threads, cameraThreads());
        view.findViewById(R.id.video_button).performClick();
        assertTrue(root.isRecordingVideo);
        // Robolectric's recorder writes no file: the test writes the one the camera would.
        MediaRecorder recorder = ReflectionHelpers.getField(camera, "mediaRecorder");
        assertTrue(new File(shadowOf(recorder).getOutputPath()).createNewFile());
        // Trips are timed with the wall clock: a fix each real second.
        fix(40.1700, 44.5100, 1);
        for (int i = 1; i <= 20; i++) {
            Thread.sleep(1000);
            fix(40.1700 + i * 0.000135, 44.5100, 1);
        }
        Thread.sleep(500);
        idle(500);
        assertEquals("00:00:21", ((TextView) view.findViewById(R.id.time)).getText().toString());
        assertEquals(54, (int) ReflectionHelpers.getField(view.findViewById(R.id.speedometer), "currentSpeed"));
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowOf(recorder).getState());
        maps.onBackPressed();
        assertFalse(maps.isFinishing());
        view.findViewById(R.id.video_button).performClick();
        idle(1000);
        // A next trip cancelled as soon as it records is too short: it warns and is not kept.
        view.findViewById(R.id.video_button).performClick();
        for (int i = 0; i < 100 && shadowOf(recorder).getState() != ShadowMediaRecorder.STATE_RECORDING; i++) {
            Thread.sleep(50);
            idle(0);
        }
        video.cancelRecordingVideo(new LinearLayout(maps), pager);
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(warning);
        assertEquals(maps.getString(R.string.video_warning), shadowOf(warning).getMessage().toString());
        warning.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(1000);
        // Not recording, Back closes the video screen; on the map it leaves.
        maps.onBackPressed();
        idle(100);
        assertTrue(root.getChildFragmentManager().findFragmentById(R.id.fragment_container) instanceof MapFragment);
        assertFalse(maps.isFinishing());
        maps.onBackPressed();
        assertTrue(maps.isFinishing());

        List<Trip> trips = new VideoTripDatabaseHelper(app).getVideoTrips();
        assertEquals(1, trips.size());
        assertTrue(trips.get(0).getPath().endsWith(".mp4"));
        assertTrue(trips.get(0).getSpeeds().contains(54));
        View tripsPage = ((ViewPagerAdapter) pager.getAdapter()).getItem(2).getView();
        assertEquals(1, ((RecyclerView) tripsPage.findViewById(R.id.video_trip_recycler_view)).getAdapter().getItemCount());
    }
}
