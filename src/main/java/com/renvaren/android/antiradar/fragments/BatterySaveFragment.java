/*
 * Shows the battery-saving settings as a list bound by BatterySaveAdapter, which calls back into
 * this fragment through BatterySaveInterface to open the speed or battery-percent screen for a
 * result. When either screen returns, the whole list is rebound so its rows reflect the new
 * values. The back control finishes the host activity with RESULT_OK and an isFinishSettings flag
 * set to true.
 */
package com.renvaren.android.antiradar.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renvaren.android.antiradar.R;
import com.renvaren.android.antiradar.activities.BatteryPercentActivity;
import com.renvaren.android.antiradar.activities.SpeedActivity;
import com.renvaren.android.antiradar.adapters.BatterySaveAdapter;

public class BatterySaveFragment extends Fragment implements BatterySaveAdapter.BatterySaveInterface {

    private BatterySaveAdapter batterySaveAdapter;

    public BatterySaveFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_battery_save, container, false);

        TextView info = view.findViewById(R.id.info);
        // Armenian and Russian interface languages get a 14sp info text; any other value,
        // including the default en, keeps the size from the layout.
        String language = PreferenceManager.getDefaultSharedPreferences(getContext()).getString("language_key", "en");
        if (language.equals("hy") || language.equals("ru")) {
            // set text size 14sp
            info.setTextSize(14);
        }

        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        batterySaveAdapter = new BatterySaveAdapter(getActivity());
        // The adapter reaches startSpeedActivity and startBatteryPercentActivity below through
        // this interface, so it must be set before rows are tapped.
        batterySaveAdapter.setBatterySaveInterface(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(batterySaveAdapter);

        View toolbar = view.findViewById(R.id.batterySaveBack);

        toolbar.setOnClickListener(view1 -> {
            Intent intent = new Intent();
            intent.putExtra("isFinishSettings", true);
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
        });

        return view;
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request and result codes are not checked: any returning screen, even a cancelled one,
        // triggers a full rebind of every row.
        batterySaveAdapter.notifyDataSetChanged();
    }

    @Override
    public void startSpeedActivity() {
        Intent intent = new Intent(getActivity(), SpeedActivity.class);
        // Request code 1 marks the speed screen and 2 the battery-percent screen, though
        // onActivityResult treats both the same.
        startActivityForResult(intent, 1);
    }

    @Override
    public void startBatteryPercentActivity() {
        Intent intent = new Intent(getActivity(), BatteryPercentActivity.class);
        startActivityForResult(intent, 2);
    }
}
