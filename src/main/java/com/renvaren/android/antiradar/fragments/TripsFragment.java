/*
 * Shows two collapsible trip lists, map trips and video trips, each read from its own database
 * helper and bound to its own TripsAdapter. A list starts expanded only when it has trips, and
 * tapping its header toggles the list while turning the arrow between 0 and 90 degrees. The
 * adapters call back through TripsFragmentInterface to confirm deletions, refresh the video list
 * and launch a trip activity. Launching a trip pauses location updates through the activity's
 * MapViewModel, and a result with request code 1 resumes them. The fragment keeps no trip list of
 * its own; each getter call runs a fresh database query.
 */
package com.renvaren.android.antiradar.fragments;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renvaren.android.antiradar.R;
import com.renvaren.android.antiradar.adapters.TripsAdapter;
import com.renvaren.android.antiradar.database.MapTripDatabaseHelper;
import com.renvaren.android.antiradar.database.VideoTripDatabaseHelper;
import com.renvaren.android.antiradar.enums.TripType;
import com.renvaren.android.antiradar.manager.AudioManager;
import com.renvaren.android.antiradar.models.Trip;
import com.renvaren.android.antiradar.utils.ItemOffsetDecoration;
import com.renvaren.android.antiradar.utils.Utils;
import com.renvaren.android.antiradar.viewmodels.MapViewModel;

import java.util.ArrayList;

public class TripsFragment extends Fragment implements TripsAdapter.TripsFragmentInterface {

    /**
     * The adapters are kept as fields so the delete and refresh callbacks can replace their data
     * after the view is built.
     */
    private TripsAdapter mapTripsAdapter;
    private TripsAdapter videoTripsAdapter;

    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState
    ) {
        View view = inflater.inflate(R.layout.fragment_trips, container, false);

        ImageView mapTripArrow = view.findViewById(R.id.mapTripArrow);
        ImageView videoTripArrow = view.findViewById(R.id.videoTripArrow);
        RelativeLayout mapTripRL = view.findViewById(R.id.mapTripRelativeLayout);
        RelativeLayout videoTripRL = view.findViewById(R.id.videoTripRelativeLayout);
        TextView title = view.findViewById(R.id.tripTitle);
        // The title's final position is set after the first layout pass; see positionTitle.
        positionTitle(title);

        RecyclerView mapTripRecyclerView = view.findViewById(R.id.map_trip_recycler_view);
        mapTripRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mapTripRecyclerView.addItemDecoration(new ItemOffsetDecoration((int) Utils.convertDpToPixel(getContext(), 1)));
        setMapTripsAdapter(mapTripRecyclerView);

        // This sets the initial expanded state: an empty list keeps its layout visibility and
        // arrow, and a non-empty one opens with the arrow at 90 degrees.
        if (getMapTrips().size() != 0) {
            mapTripArrow.animate().setDuration(200).rotation(90).start();
            mapTripRecyclerView.setVisibility(RecyclerView.VISIBLE);

        }

        // The header toggles on the list's current visibility, so the arrow stays in step with
        // whatever state the list is in, even when a refresh changed it.
        mapTripRL.setOnClickListener(v -> {
            if (mapTripRecyclerView.getVisibility() == RecyclerView.VISIBLE) {
                mapTripRecyclerView.setVisibility(RecyclerView.GONE);
                mapTripArrow.animate().setDuration(200).rotation(0).start();
            } else {
                mapTripRecyclerView.setVisibility(RecyclerView.VISIBLE);
                mapTripArrow.animate().setDuration(200).rotation(90).start();
            }
        });

        RecyclerView videoTripRecyclerView = view.findViewById(R.id.video_trip_recycler_view);
        videoTripRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        videoTripRecyclerView.addItemDecoration(new ItemOffsetDecoration((int) Utils.convertDpToPixel(getContext(), 1)));
        setVideoTripsAdapter(videoTripRecyclerView);

        // The video list follows the same rule as the map list: it opens only when at least one
        // trip is stored.
        if (getVideoTrips().size() != 0) {
            videoTripArrow.animate().setDuration(200).rotation(90).start();
            videoTripRecyclerView.setVisibility(RecyclerView.VISIBLE);
        }

        videoTripRL.setOnClickListener(v -> {
            if (videoTripRecyclerView.getVisibility() == RecyclerView.VISIBLE) {
                videoTripRecyclerView.setVisibility(RecyclerView.GONE);
                videoTripArrow.animate().setDuration(200).rotation(0).start();
            } else {
                videoTripRecyclerView.setVisibility(RecyclerView.VISIBLE);
                videoTripArrow.animate().setDuration(200).rotation(90).start();
            }
        });

        return view;
    }

    /**
     * Waits for the first global layout, then removes the listener so the listener runs only once.
     * It then gives the title a 60dp height and a top margin equal to the status bar height, which
     * places the title below the status bar.
     */
    private void positionTitle(TextView title) {
        title.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        title.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) Utils.convertDpToPixel(getContext(),60));
                        params.setMargins(0,getStatusBarHeight(),0,0);
                        title.setLayoutParams(params);

                    }
                });
    }

    /**
     * Looks up the platform dimension "status_bar_height" and returns 0 when the resource is not
     * found, so the title then gets no top margin.
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Updates Recycler view
     */
    public void updateMapTrips() {
        // Runs only when map trips exist and the view is alive. An empty result leaves the list
        // and arrow as they are, so it does not collapse anything.
        if (getMapTrips().size() != 0 &&
                getView() != null) {
            RecyclerView mapTripRecyclerView = getView().findViewById(R.id.map_trip_recycler_view);
            ImageView mapTripArrow = getView().findViewById(R.id.mapTripArrow);

            if (getMapTrips().size() != 0) {
                mapTripRecyclerView.setVisibility(RecyclerView.VISIBLE);
                mapTripArrow.animate().setDuration(200).rotation(90).start();
                ArrayList<Trip> mapTrips = getMapTrips();
                // Both the adapter data and the RecyclerView binding are refreshed, so the whole
                // list is redrawn from the new query.
                mapTripsAdapter.setMapTrips(mapTrips);
                mapTripRecyclerView.setAdapter(mapTripsAdapter);
            }
        }
    }


    /**
     * Updates Recycler view
     */
    public void updateVideoTrips() {
        // Mirrors updateMapTrips for video trips: with no trips or no view it does nothing, and
        // otherwise it expands the list and rebinds it.
        if (getVideoTrips().size() != 0 &&
                getView() != null) {
            RecyclerView videoTripRecyclerView = getView().findViewById(R.id.video_trip_recycler_view);
            ImageView videoTripArrow = getView().findViewById(R.id.videoTripArrow);

            if (getVideoTrips().size() != 0) {
                videoTripRecyclerView.setVisibility(RecyclerView.VISIBLE);
                videoTripArrow.animate().setDuration(200).rotation(90).start();
                ArrayList<Trip> videoTrips = getVideoTrips();
                videoTripsAdapter.setVideoTrips(videoTrips);
                videoTripRecyclerView.setAdapter(videoTripsAdapter);
            }
        }
    }

    private void setVideoTripsAdapter(RecyclerView videoTripRecyclerView) {
        videoTripsAdapter = new TripsAdapter();
        videoTripsAdapter.setContext(getContext());
        videoTripsAdapter.setTripsFragmentInterface(this);
        videoTripsAdapter.setVideoTrips(getVideoTrips());
        // The adapter hands this type back to confirmDeleting, where it is used as an index into
        // TripType.values().
        videoTripsAdapter.setType(1);
        videoTripRecyclerView.setAdapter(videoTripsAdapter);
    }

    private void setMapTripsAdapter(RecyclerView mapTripRecyclerView) {
        mapTripsAdapter = new TripsAdapter();
        mapTripsAdapter.setContext(getContext());
        // Type 0 marks the map-trip adapter; it comes back through confirmDeleting the same way.
        mapTripsAdapter.setMapTrips(getMapTrips());
        mapTripsAdapter.setTripsFragmentInterface(this);
        mapTripsAdapter.setType(0);
        mapTripRecyclerView.setAdapter(mapTripsAdapter);
    }

    private ArrayList<Trip> getVideoTrips() {
        VideoTripDatabaseHelper videoTripDatabaseHelper = new VideoTripDatabaseHelper(getContext());
        return videoTripDatabaseHelper.getVideoTrips();
    }

    private ArrayList<Trip> getMapTrips() {
        MapTripDatabaseHelper mapTripDatabaseHelper = new MapTripDatabaseHelper(getContext());
        return mapTripDatabaseHelper.getTrips();
    }

    /**
     * Only the video adapter is refreshed here; the map list changes only through confirm and
     * updateMapTrips.
     */
    @Override
    public void notifyDataSetChanged() {
        videoTripsAdapter.setVideoTrips(getVideoTrips());
        videoTripsAdapter.notifyDataSetChanged();
    }

    @Override
    public void confirmDeleting(int type, int position) {

        // The type from the adapter is used as a TripType ordinal, and a value outside the enum's
        // range throws ArrayIndexOutOfBoundsException.
        TripType tripType = TripType.values()[type];
        int removeMessage;
        if (tripType == TripType.VIDEO_TRIP)
            removeMessage = R.string.remove_alert_video_message;
        else
            removeMessage = R.string.remove_alert_trip_message;

        // Deletion happens only through the positive button; cancel closes the dialog and changes
        // nothing.
        new AlertDialog.Builder(getActivity())
                .setMessage(removeMessage)
                .setPositiveButton(R.string.ok2, (dialog, which) -> confirm(position, tripType))
                .setNegativeButton(R.string.cancel, (dialog, which) -> {
                })
                .show();
    }

    @Override
    public void startTripActivity(Intent startIntent) {
        if (getActivity() != null) {
            MapViewModel tripFragmentMapViewModel = ViewModelProviders.of(getActivity()).get(MapViewModel.class);
            // Location updates are switched off while the trip activity runs; onActivityResult
            // turns them back on for request code 1.
            tripFragmentMapViewModel.setLocationUpdates(0);
        }
        startActivityForResult(startIntent, 1);
        // Audio playback is stopped as soon as the trip activity is launched.
        AudioManager.getInstance().stop();
    }

    public void confirm(int position, TripType type) {
        switch (type) {
            case MAP_TRIP:
                // Map positions are shifted by one: position 0 deletes nothing, and position p
                // removes trip p - 1. For example, position 3 deletes the trip at index 2.
                if (position != 0) {
                    MapTripDatabaseHelper mapTripDatabaseHelper = new MapTripDatabaseHelper(getContext());
                    mapTripDatabaseHelper.deleteTrip(getMapTrips().get(position - 1).getId());
                    // After the delete, the list is queried again so the adapter shows the
                    // database as it now stands.
                    mapTripsAdapter.setMapTrips(getMapTrips());
                    mapTripsAdapter.notifyDataSetChanged();
                    // When the last map trip is removed, the arrow turns back to 0 degrees; the
                    // list's visibility is not changed here.
                    if (getMapTrips().size() == 0) {
                        ImageView mapTripArrow = getView().findViewById(R.id.mapTripArrow);
                        mapTripArrow.animate().setDuration(200).rotation(0).start();
                    }
                }
                break;
            case VIDEO_TRIP:
                VideoTripDatabaseHelper videoTripDatabaseHelper = new VideoTripDatabaseHelper(getContext());
                // Video positions index the trip list directly, with no offset, and the delete
                // receives both the trip's path and its id.
                videoTripDatabaseHelper.deleteTrip(getVideoTrips().get(position ).path,
                        getVideoTrips().get(position ).getId());
                videoTripsAdapter.setVideoTrips(getVideoTrips());
                videoTripsAdapter.notifyDataSetChanged();
                if (getVideoTrips().size() == 0) {
                    ImageView videoTripArrow = getView().findViewById(R.id.videoTripArrow);
                    videoTripArrow.animate().setDuration(200).rotation(0).start();
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 matches the launch in startTripActivity, and location updates resume
        // whatever the result code is.
        if (requestCode == 1) {
            MapViewModel tripFragmentMapViewModel = ViewModelProviders.of(getActivity()).get(MapViewModel.class);
            tripFragmentMapViewModel.setLocationUpdates(1);
        }
    }
}
