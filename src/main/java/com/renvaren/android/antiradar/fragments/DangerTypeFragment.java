/*
 * Lists the danger types a user can block, built from the names DrawableManager gives for type
 * ids, with icons taken from a resource array. A snapshot of the blocked list, taken when the view
 * is created, is the baseline that isChangedBlockedDangers compares the current list against. Each
 * time the fragment stops, MapManager is asked to refresh the map. The back control finishes the
 * host activity with RESULT_OK and isFinishSettings set to true.
 */
package com.renvaren.android.antiradar.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renvaren.android.antiradar.R;
import com.renvaren.android.antiradar.adapters.DangerTypesAdapter;
import com.renvaren.android.antiradar.manager.DrawableManager;
import com.renvaren.android.antiradar.manager.MapManager;
import com.renvaren.android.antiradar.utils.ItemOffsetDecoration;
import com.renvaren.android.antiradar.utils.Utils;
import com.google.common.base.Optional;
import com.google.common.base.Predicate;
import com.google.common.collect.FluentIterable;

import java.util.ArrayList;

public class DangerTypeFragment extends Fragment {

    /**
     * Blocked dangers read from MapManager when the view is created; the baseline for
     * isChangedBlockedDangers.
     */
    private ArrayList<String> oldBlockedDangers;

    public DangerTypeFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_danger_type, container, false);

        oldBlockedDangers = MapManager.getInstance().getBlockedDangers(getContext());

        ArrayList<String> dangerTypes = new ArrayList<>();
        // Ids 1 to 27 skipping 7 and 17 give 25 names in ascending id order, so positions shift
        // down by one after 7 and by two after 17: id 8 is position 6, id 18 is position 15.
        for (int i = 1; i < 28; i++) {
            if (i != 7 && i != 17) {
                dangerTypes.add(DrawableManager.getInstance().getDangerName(i));
            }
        }
        DangerTypesAdapter dangerTypesAdapter = new DangerTypesAdapter(getContext());
        dangerTypesAdapter.setDangerTypes(dangerTypes);
        dangerTypesAdapter.setDangerIcons(getResources().obtainTypedArray(R.array.danger_icons));
        dangerTypesAdapter.setType(0);

        RecyclerView recyclerView = view.findViewById(R.id.dangerTypeRecyclerView);
        recyclerView.addItemDecoration(new ItemOffsetDecoration((int) Utils.convertDpToPixel(getContext(), 1)));
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(dangerTypesAdapter);

        View toolbar = view.findViewById(R.id.dangerTypeBack);
        toolbar.setOnClickListener(view1 -> {
            Intent intent = new Intent();
            intent.putExtra("isFinishSettings", true);
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
        });

        return view;
    }

    @Override
    public void onStop() {
        super.onStop();

        // Runs on every stop, whether or not the blocked list changed.
        MapManager.getInstance().updateMap();
    }

    /**
     * Different sizes mean changed; with equal sizes, any current entry missing from the snapshot
     * means changed. Duplicates are not counted, so current [a, a] against snapshot [a, b] reads
     * as unchanged. The boxed result is never null.
     */
    private Boolean isChangedBlockedDangers() {
        ArrayList<String> blockedDangers = MapManager.getInstance().getBlockedDangers(getContext());
        if (blockedDangers.size() != oldBlockedDangers.size()) {
            return true;
        } else {
            for (String blockedDanger : blockedDangers) {
                String oldBlockedDanger = findMyStringInOldBlockedDangers(blockedDanger);
                if (oldBlockedDanger == null) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Linear scan of the snapshot for an equal string, returning that entry or null; snapshot
     * entries must be non-null since each is the receiver of equals.
     */
    private String findMyStringInOldBlockedDangers(final String danger) {
        Optional<String> myString = FluentIterable.from(oldBlockedDangers).firstMatch(new Predicate<String>() {
            @Override
            public boolean apply(@Nullable String string) {
                return string.equals(danger);
            }
        });
        if (myString.isPresent()) {
            return myString.get();
        } else return null;
    }
}
