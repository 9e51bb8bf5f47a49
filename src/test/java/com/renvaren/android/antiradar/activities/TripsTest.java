package com.renvaren.android.antiradar.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import com.renvaren.android.antiradar.R;
import com.renvaren.android.antiradar.database.MapTripDatabaseHelper;
import com.renvaren.android.antiradar.database.VideoTripDatabaseHelper;
import com.renvaren.android.antiradar.models.Coordinate;
import com.renvaren.android.antiradar.models.Danger;
import com.renvaren.android.antiradar.models.DangerTypeDistance;
import com.renvaren.android.antiradar.models.Trip;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import static com.renvaren.android.antiradar.activities.MapsActivityTest.idle;
import static com.renvaren.android.antiradar.activities.MapsActivityTest.launch;
import static com.renvaren.android.antiradar.activities.MapsActivityTest.page;
import static com.renvaren.android.antiradar.activities.MapsActivityTest.tapTab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TripsTest {
    private static final long CREATED = 1_700_000_000_000L;
    private String videoPath;

    /**
     * One map trip (3 points, 2 dangers) and one video trip (3 speeds, and 2 danger segments, the
     * second a single reading) saved before the launch.
     */
    @Before
    public void saveTrips() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Trip trip = new Trip();
        trip.setId(7L);
        trip.setAverageSpeed(63);
        trip.setLength(2500);
        trip.setAddress("Airport road");
        trip.setDateTime("01/06-10:00 AM");
        trip.setPeriod(930_000L);
        ArrayList<Coordinate> points = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            Coordinate c = new Coordinate();
            c.setLatitude(40.18 + i * 0.01);
            c.setLongitude(44.51);
            c.setDate("d" + i);
            points.add(c);
        }
        ArrayList<Danger> dangers = new ArrayList<>(Arrays.asList(danger(40.185), danger(40.195)));
        new MapTripDatabaseHelper(app).saveTrip(trip, points, dangers);

        File video = new File(app.getCacheDir(), "trip.mp4");
        assertTrue(video.createNewFile());
        videoPath = video.getPath();
        Trip videoTrip = new Trip();
        videoTrip.setId(3L);
        videoTrip.setPath(videoPath);
        videoTrip.setAddress("River street");
        videoTrip.setPeriod(25_000L);
        videoTrip.setCreatedDate(CREATED);
        videoTrip.setSpeeds(new ArrayList<>(Arrays.asList(30, 50, 70)));
        videoTrip.setSpeedDates(new ArrayList<>(Arrays.asList(CREATED + 1000, CREATED + 2000, CREATED + 3000)));
        videoTrip.dangerTypeDistances = new ArrayList<>(Arrays.asList(
                segment(1, 1, 500, 1500, 300, 200), segment(2, 14, 2500, 3500, 100)));
        new VideoTripDatabaseHelper(app).saveVideoTrip(videoTrip);
    }

    /** A danger segment from CREATED + start to CREATED + end, a distance each 500 ms from its start. */
    private static DangerTypeDistance segment(long id, int type, long start, long end, int... distances) {
        DangerTypeDistance segment = new DangerTypeDistance();
        segment.id = id;
        segment.dangerType = type;
        segment.startingDate = CREATED + start;
        segment.endingDate = CREATED + end;
        segment.distances = new ArrayList<>();
        segment.distanceDates = new ArrayList<>();
        segment.activeDangerDistances = new ArrayList<>();
        for (int distance : distances) {
            segment.distanceDates.add(segment.startingDate + 500L * segment.distances.size());
            segment.distances.add(distance);
            segment.activeDangerDistances.add(distance - 1.5);
        }
        return segment;
    }

    private static Danger danger(double latitude) {
        Danger d = new Danger();
        d.latitude = latitude;
        d.longitude = 44.51;
        d.type = 1;
        d.flags = 0;
        d.direction = 90;
        d.directionType = 1;
        d.speedLimit = 60;
        return d;
    }

    private static RecyclerView list(MapsActivity maps, int id) {
        return page(maps, 2).findViewById(id);
    }

    private static View row(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps a row on the trips page and returns the Intent it starts. */
    private static Intent open(MapsActivity maps, int listId, int position) {
        tapTab(maps, R.id.tripsFragment);
        row(list(maps, listId), position).performClick();
        return shadowOf(maps).getNextStartedActivity();
    }

    // JOB 9: both lists show their trips, fold and unfold, open their replays, delete after the
    // confirm dialog; the ad row opens nothing.
    @Test
    public void tripsPageListsOpensAndDeletesTrips() {
        MapsActivity maps = launch();
        tapTab(maps, R.id.tripsFragment);
        RecyclerView mapList = list(maps, R.id.map_trip_recycler_view);
        RecyclerView videoList = list(maps, R.id.video_trip_recycler_view);
        assertEquals(View.VISIBLE, mapList.getVisibility());
        assertEquals(2, mapList.getAdapter().getItemCount());
        assertEquals("Airport road", ((TextView) row(mapList, 1).findViewById(R.id.trip_address)).getText().toString());
        assertEquals("15:30", ((TextView) row(mapList, 1).findViewById(R.id.trip_period)).getText().toString());
        assertEquals("River street", ((TextView) row(videoList, 0).findViewById(R.id.trip_address)).getText().toString());

        page(maps, 2).findViewById(R.id.mapTripRelativeLayout).performClick();
        assertEquals(View.GONE, mapList.getVisibility());
        page(maps, 2).findViewById(R.id.mapTripRelativeLayout).performClick();
        assertEquals(View.VISIBLE, mapList.getVisibility());
        idle(500);

        shadowOf(maps).clearNextStartedActivities();
        row(mapList, 0).performClick();
        assertNull(shadowOf(maps).getNextStartedActivity());
        row(mapList, 1).performClick();
        Intent mapTrip = shadowOf(maps).getNextStartedActivity();
        assertEquals(MapTripActivity.class.getName(), mapTrip.getComponent().getClassName());
        assertEquals(7L, mapTrip.getLongExtra("mapTripId", 0));
        row(videoList, 0).performClick();
        Intent videoTrip = shadowOf(maps).getNextStartedActivity();
        assertEquals(VideoTripActivity.class.getName(), videoTrip.getComponent().getClassName());
        assertEquals(3L, videoTrip.getLongExtra("videoTripId", 0));

        row(videoList, 0).findViewById(R.id.recycle_bin).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(500);
        assertEquals(0, videoList.getAdapter().getItemCount());
        assertTrue(new VideoTripDatabaseHelper(maps).getVideoTrips().isEmpty());

        row(mapList, 1).findViewById(R.id.recycle_bin).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(500);
        assertEquals(1, mapList.getAdapter().getItemCount());
        assertTrue(new MapTripDatabaseHelper(maps).getTrips().isEmpty());
    }

    // JOB 10: the map trip replay shows length, average speed, danger count, route and markers.
    @Test
    public void mapTripShowsLengthSpeedAndDangers() {
        Intent intent = open(launch(), R.id.map_trip_recycler_view, 1);
        MapTripActivity trip = Robolectric.buildActivity(MapTripActivity.class, intent).setup().get();
        idle(500);

        assertEquals("2", ((TextView) trip.findViewById(R.id.tripLengthValue)).getText().toString());
        assertEquals(trip.getString(R.string.km), ((TextView) trip.findViewById(R.id.lengthUnit)).getText().toString());
        assertEquals("63", ((TextView) trip.findViewById(R.id.averageSpeedValue)).getText().toString());
        assertEquals("2", ((TextView) trip.findViewById(R.id.dangersSizeValue)).getText().toString());
        assertEquals(2, trip.googleMap.getPolylines().size());
        assertEquals(2, trip.googleMap.getGroundOverlays().size());
        assertEquals(4, trip.googleMap.getMarkers().size());
    }

    // JOB 12: the video trip replay plays the file, steps the speedometer through the speeds and
    // shows each danger segment with its distances until the segment ends; Restart replays both
    // from the start.
    @Test
    public void videoTripReplaysSpeedsAndDangersAndRestarts() {
        Intent intent = open(launch(), R.id.video_trip_recycler_view, 0);
        VideoTripActivity trip = Robolectric.buildActivity(VideoTripActivity.class, intent).setup().get();
        View speedometer = trip.findViewById(R.id.speedometer);
        View danger = trip.findViewById(R.id.dangerView);
        TextView distance = ReflectionHelpers.getField(danger, "distanceText");

        assertEquals(videoPath, shadowOf((VideoView) trip.findViewById(R.id.video_view)).getVideoURIString());
        assertEquals(30, (int) ReflectionHelpers.getField(speedometer, "currentSpeed"));
        assertEquals(View.INVISIBLE, danger.getVisibility());
        idle(500);
        assertEquals(View.VISIBLE, danger.getVisibility());
        assertEquals("300", distance.getText().toString());
        idle(500);
        assertEquals(50, (int) ReflectionHelpers.getField(speedometer, "currentSpeed"));
        assertEquals("200", distance.getText().toString());
        idle(500);
        assertEquals(View.INVISIBLE, danger.getVisibility());
        idle(1000);
        assertEquals(View.VISIBLE, danger.getVisibility());
        assertEquals("100", distance.getText().toString());
        idle(500);
        assertEquals(70, (int) ReflectionHelpers.getField(speedometer, "currentSpeed"));
        idle(500);
        assertEquals(View.INVISIBLE, danger.getVisibility());

        trip.findViewById(R.id.restart).performClick();
        assertEquals(30, (int) ReflectionHelpers.getField(speedometer, "currentSpeed"));
        idle(500);
        assertEquals(View.VISIBLE, danger.getVisibility());
        assertEquals("300", distance.getText().toString());
        idle(500);
        assertEquals(50, (int) ReflectionHelpers.getField(speedometer, "currentSpeed"));
    }
}
