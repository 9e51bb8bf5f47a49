/*
 * Hosts the map screen as a child fragment and can stack a video screen over it in the same
 * container. Two activity-scoped view models connect it to the rest of the screen: one reports
 * whether the video screen is current, and the other receives whether this tab is selected. When
 * the visibility hint changes, the fragment either broadcasts a local "screenTypeReceiver" intent
 * naming the video screen or marks the map selected or unselected.
 */
package com.renvaren.android.antiradar.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProviders;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.renvaren.android.antiradar.R;
import com.renvaren.android.antiradar.enums.CurrentScreen;
import com.renvaren.android.antiradar.viewmodels.MapSelectViewModel;
import com.renvaren.android.antiradar.viewmodels.VideoStateViewModel;

public class RootMapFragment extends Fragment {

    private MapSelectViewModel mapSelectViewModel;
    /**
     * This is a public flag that callers set; nothing in this class writes it.
     */
    public boolean isRecordingVideo = false;
    /**
     * Holds the latest value from the screen observer and decides which branch runs when the tab
     * becomes visible.
     */
    private boolean isVideoScreen = false;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {
        // Both view models are scoped to the activity, so other fragments of the same activity
        // share these instances.
        mapSelectViewModel = ViewModelProviders.of(getActivity()).get(MapSelectViewModel.class);
        VideoStateViewModel stateViewModel = ViewModelProviders.of(getActivity()).get(VideoStateViewModel.class);
        // This observer is bound to this view's lifecycle, so each new view replaces the last
        // one's observer; isVideoScreen keeps its value while no view exists.
        stateViewModel.checkCurrentScreen()
                .observe(getViewLifecycleOwner(), isVideo -> isVideoScreen = isVideo);
        return inflater.inflate(R.layout.fragment_root_map, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The map child survives a detach and a state restore, so it is added only once.
        if (getChildFragmentManager().findFragmentById(R.id.fragment_container) == null)
            getChildFragmentManager().beginTransaction().add(R.id.fragment_container, new MapFragment()).commit();
    }

    /**
     * Adds the video screen on top of the map in the same container and records the step on the
     * back stack, so Back removes it and shows the map again.
     */
    void startVideoFragment() {

        Fragment videoFragment = new VideoFragment();
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.add(R.id.fragment_container, videoFragment);
        transaction.addToBackStack(null);
        transaction.commit();


    }


    /**
     * Returns the flag as callers last set it; this method does not cancel or change anything.
     */
    public boolean cancelRecordingVideo() {
        return isRecordingVideo;
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The hint can arrive before the fragment is attached, when there is no context; the guard
        // skips both the broadcast and the view model calls in that case.
        if (getContext() != null) {
            if (isVisibleToUser) {
                // When the video screen is current, the screen type is announced by broadcast, and
                // map selection is left unchanged.
                if (isVideoScreen) {

                    Intent screenTypeIntent = new Intent("screenTypeReceiver");
                    screenTypeIntent.putExtra("screenType", CurrentScreen.VIDEO.name());
                    LocalBroadcastManager.getInstance(getContext()).sendBroadcast(screenTypeIntent);

                } else {
                    mapSelectViewModel.setSelected(true);
                }


            } else {
                // Leaving the tab always deselects the map, whichever screen is current.
                mapSelectViewModel.setSelected(false);
            }
        }
    }


}
