/*
 * Shows the voice-control settings as a list driven by VoiceControlAdapter, which calls back here
 * to ask for phone-state permission. When the permission result arrives, "notifyDuringCall" in
 * default preferences is set from the actual permission state, and call-state listening in
 * AudioManager starts when the permission is granted. The list is then redrawn so its rows reflect
 * the stored value. The back button finishes the activity with RESULT_OK and an isFinishSettings
 * extra.
 */
package com.renvaren.android.antiradar.fragments;

import static android.app.Activity.RESULT_OK;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renvaren.android.antiradar.R;
import com.renvaren.android.antiradar.adapters.VoiceControlAdapter;
import com.renvaren.android.antiradar.manager.AudioManager;
import com.renvaren.android.antiradar.utils.ItemOffsetDecoration;
import com.renvaren.android.antiradar.utils.Utils;

public class VoiceControlFragment extends Fragment implements VoiceControlAdapter.VoiceControlInterface {

    private VoiceControlAdapter voiceControlAdapter;

    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState
    ) {
        View view = inflater.inflate(R.layout.fragment_voice_control, container, false);

        RecyclerView recyclerView = view.findViewById(R.id.voiceControlRecyclerView);
        voiceControlAdapter = new VoiceControlAdapter(getContext());
        // The adapter reaches requestPermission through this interface.
        voiceControlAdapter.setVoiceControlInterface(this);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());

        recyclerView.addItemDecoration(new ItemOffsetDecoration((int) Utils.convertDpToPixel(getContext(), 1)));
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(voiceControlAdapter);

        view.findViewById(R.id.voiceControlBack).setOnClickListener(v -> {
            Intent intent = new Intent();
            intent.putExtra("isFinishSettings", true);
            getActivity().setResult(RESULT_OK, intent);
            getActivity().finish();
        });


        return view;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        SharedPreferences voiceControlSP = PreferenceManager.getDefaultSharedPreferences(getContext());
        SharedPreferences.Editor isNotifySPEditor = voiceControlSP.edit();
        // The decision uses the live permission state, not grantResults or the request code, so
        // any permission callback that reaches this fragment stores the current answer.
        if (ContextCompat.checkSelfPermission(getContext(),Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED){
            isNotifySPEditor.putBoolean("notifyDuringCall",true);
            // Call-state listening starts only when the permission is held.
            AudioManager.getInstance().listenCallState(getContext());
        } else {
            isNotifySPEditor.putBoolean("notifyDuringCall",false);
        }
        isNotifySPEditor.apply();
        isNotifySPEditor.commit();

        // The rows are redrawn so they show the preference value just stored.
        voiceControlAdapter.notifyDataSetChanged();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Redrawing on resume keeps the rows in step with settings that changed while the fragment
        // was paused.
        voiceControlAdapter.notifyDataSetChanged();
    }

    @Override
    public void requestPermission() {
        // Request code 1 is sent with the request, but onRequestPermissionsResult does not check
        // it.
        requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE},1);
    }
}
