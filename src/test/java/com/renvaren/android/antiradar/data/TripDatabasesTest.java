/*
 * Exercises the three SQLite helpers under Robolectric. Each test saves records through a helper,
 * reads them back with that helper's getters and checks what a delete leaves. The map-trip test
 * ties points and dangers to a trip id. The video-trip test checks the per-trip speed and
 * danger-distance lists, and that listing drops a trip whose file is absent. The speed-limit test
 * checks order and duplicates. The static builders at the end produce the Trip and Coordinate
 * values the tests save.
 */
package com.renvaren.android.antiradar.data;

import android.app.Application;
import android.database.DatabaseUtils;

import com.renvaren.android.antiradar.database.MapTripDatabaseHelper;
import com.renvaren.android.antiradar.database.SpeedLimitDatabaseHelper;
import com.renvaren.android.antiradar.database.VideoTripDatabaseHelper;
import com.renvaren.android.antiradar.models.Coordinate;
import com.renvaren.android.antiradar.models.Danger;
import com.renvaren.android.antiradar.models.DangerTypeDistance;
import com.renvaren.android.antiradar.models.Trip;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** Trips (JOBS 8-12) and speed limits (JOB 18) saved, listed and deleted by their helpers. */
@RunWith(RobolectricTestRunner.class)
public class TripDatabasesTest {
    /**
     * The Robolectric application is the Context passed to every helper constructor in this class.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void mapTripsKeepTheirOwnPointsAndDangers() {
        MapTripDatabaseHelper helper = new MapTripDatabaseHelper(app);
        Danger camera = new Danger();
        camera.id = 1001L;
        camera.latitude = 40.1854;
        camera.longitude = 44.51;
        camera.type = 13;
        camera.flags = -1;
        camera.direction = 0;
        camera.directionType = 1;
        camera.speedLimit = 60;
        // Trip 1000 gets three points and one camera, and trip 2000 gets one point and no dangers,
        // so the reads below can show that rows stay with their own trip id.
        helper.saveTrip(mapTrip(1000L, 1540), points(40.170, 40.175, 40.180),
                new ArrayList<>(Arrays.asList(camera)));
        helper.saveTrip(mapTrip(2000L, 300), points(40.190), new ArrayList<>());

        ArrayList<Trip> trips = helper.getTrips();
        assertEquals(2, trips.size());
        // The test expects trips listed in the order saved, so index 0 is trip 1000 with length
        // 1540.
        assertEquals(1540, (int) trips.get(0).getLength());
        assertEquals(3, helper.getCoordinates(1000L).size());
        // Index 1 is the middle latitude of points(40.170, 40.175, 40.180), so points must come
        // back in the order they were saved.
        assertEquals(40.175, helper.getCoordinates(1000L).get(1).getLatitude(), 1e-9);
        assertEquals(1, helper.getCoordinates(2000L).size());
        ArrayList<Danger> dangers = helper.getDangers(1000L);
        assertEquals(1, dangers.size());
        assertEquals(13, (int) dangers.get(0).type);
        assertEquals(40.1854, dangers.get(0).latitude, 1e-9);
        // The stored danger must keep the id 1001 set on it, which differs from its trip's id
        // 1000.
        assertEquals(1001L, (long) dangers.get(0).id);
        assertEquals(0, helper.getDangers(2000L).size());

        // Deleting trip 1000 must leave trip 2000 as the only listed trip, with no effect on it.
        helper.deleteTrip(1000L);
        assertEquals(1, helper.getTrips().size());
        assertEquals(2000L, (long) helper.getTrips().get(0).getId());
    }

    @Test
    public void videoTripsKeepSpeedsAndDistancesAndDropTripsWithoutVideo() throws Exception {
        VideoTripDatabaseHelper helper = new VideoTripDatabaseHelper(app);
        // createNewFile makes an empty file, so trip 1 has a video that exists.
        File video = new File(app.getCacheDir(), "trip.mp4");
        video.createNewFile();
        DangerTypeDistance camera = new DangerTypeDistance();
        camera.id = 500L;
        camera.dangerType = 13;
        camera.startingDate = 10_000L;
        camera.endingDate = 12_000L;
        // Distances, their dates and the active distances are parallel two-entry lists; the reads
        // below check that both values and their order survive the round trip.
        camera.distances = new ArrayList<>(Arrays.asList(300, 150));
        camera.distanceDates = new ArrayList<>(Arrays.asList(10_000L, 11_000L));
        camera.activeDangerDistances = new ArrayList<>(Arrays.asList(298.5, 149.0));
        helper.saveVideoTrip(videoTrip(1L, video.getPath(), camera));
        // Trip 2 has a null danger, which videoTrip turns into an empty list, and a path to
        // gone.mp4, a file that is never created.
        helper.saveVideoTrip(videoTrip(2L, new File(app.getCacheDir(), "gone.mp4").getPath(), null));

        Trip saved = helper.getVideoTrip(1L);
        // Asserting the whole list checks both speeds, 50 and 62, and their order.
        assertEquals(Arrays.asList(50, 62), saved.getSpeeds());
        assertEquals(Arrays.asList(10_000L, 11_000L), saved.getSpeedDates());
        assertEquals(1, saved.dangerTypeDistances.size());
        assertEquals(13, (int) saved.dangerTypeDistances.get(0).dangerType);
        assertEquals(Arrays.asList(300, 150), saved.dangerTypeDistances.get(0).distances);
        assertEquals(149.0, saved.dangerTypeDistances.get(0).activeDangerDistances.get(1), 1e-9);

        // The trip whose video file is missing is left out (and removed).
        ArrayList<Trip> listed = helper.getVideoTrips();
        assertEquals(1, listed.size());
        assertEquals(1L, (long) listed.get(0).getId());

        // TripsAdapter's delete passes the video path: the file, the trip and all its rows go.
        helper.deleteTrip(video.getPath(), 1L);
        assertEquals(0, helper.getVideoTrips().size());
        // Deleting by path must also remove the mp4 file from the cache directory.
        assertFalse(video.exists());
        // Every table named here must be empty afterwards; the table name is the assertion
        // message, so a failure shows which table kept rows.
        for (String table : new String[]{"VIDEO_TRIP", "table_video_speed", "table_video_trip_speed", "table_video_danger_type",
                "table_video_trip_danger", "table_danger_distance", "table_danger_type_distance"})
            assertEquals(table, 0, DatabaseUtils.queryNumEntries(helper.getReadableDatabase(), table));
    }

    @Test
    public void speedLimitsKeepOrderAndDeleteRemovesEveryRowOfAValue() {
        SpeedLimitDatabaseHelper helper = new SpeedLimitDatabaseHelper(app);
        // The values 0 and a repeated 70 check that zero is stored like any other value and that a
        // duplicate is kept until it is deleted.
        for (int limit : new int[]{0, 70, 90, 110, 70}) {
            helper.saveSpeedLimit(limit);
        }
        assertEquals(Arrays.asList(0, 70, 90, 110, 70), helper.getSpeedLimits());
        // Deleting 70 removes both of its rows and leaves 0, 90 and 110 in their original order.
        helper.deleteSpeedLimit(70);
        assertEquals(Arrays.asList(0, 90, 110), helper.getSpeedLimits());
    }

    /**
     * Builds a map trip with the given id and length; none of the assertions read the other fields
     * it sets.
     */
    private static Trip mapTrip(long id, int length) {
        Trip trip = new Trip();
        trip.setId(id);
        trip.setLength(length);
        trip.setAverageSpeed(45);
        trip.setAddress("Yerevan");
        trip.setDateTime("01/06-10:00 AM");
        trip.setPeriod(120_000L);
        return trip;
    }

    /**
     * Makes one Coordinate per latitude, all on longitude 44.51 with the same time, so the number
     * of arguments sets the point count: points(40.190) yields one.
     */
    private static ArrayList<Coordinate> points(double... latitudes) {
        ArrayList<Coordinate> points = new ArrayList<>();
        for (double latitude : latitudes) {
            Coordinate point = new Coordinate();
            point.setLatitude(latitude);
            point.setLongitude(44.51);
            point.setDate("10:00:00");
            points.add(point);
        }
        return points;
    }

    /**
     * Speeds 50 and 62 with dates 10000 and 11000 match the assertions on trip 1, and a null
     * danger gives an empty dangerTypeDistances list.
     */
    private static Trip videoTrip(long id, String path, DangerTypeDistance danger) {
        Trip trip = new Trip();
        trip.setId(id);
        trip.setPath(path);
        trip.setPeriod(21_000L);
        trip.setCreatedDate(9_000L);
        trip.setSpeeds(new ArrayList<>(Arrays.asList(50, 62)));
        trip.setSpeedDates(new ArrayList<>(Arrays.asList(10_000L, 11_000L)));
        trip.dangerTypeDistances = danger == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(danger));
        return trip;
    }
}
