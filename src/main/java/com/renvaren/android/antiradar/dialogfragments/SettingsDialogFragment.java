/*
 * Shows a centered, untitled square dialog with four toggle rows: notifications, background mode,
 * trip start and stop, and a database update. Notification and background state live in the
 * default SharedPreferences under "notification" and "backgroundMode". Trip state comes from the
 * "tripMode" argument and from the SettingsDialogListener, which is the target fragment cast in
 * onCreate. The update row queues a unique DatabaseDownloadWorker job through WorkManager, but
 * only when tripMode was true as the view was built. onDestroy asks the listener to hide its tabs.
 */
package com.renvaren.android.antiradar.dialogfragments;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.work.Constraints;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.renvaren.android.antiradar.R;
import com.renvaren.android.antiradar.interfaces.SettingsDialogListener;
import com.renvaren.android.antiradar.manager.LowActivityManager;
import com.renvaren.android.antiradar.workers.DatabaseDownloadWorker;

public class SettingsDialogFragment extends DialogFragment{

    /**
     * Cast from the target fragment in onCreate; used by the trip row and by onDestroy.
     */
    private SettingsDialogListener settingsDialogListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        settingsDialogListener = (SettingsDialogListener) getTargetFragment();
    }

    @SuppressLint("CommitPrefEdits")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.settings_dialog, container, false);
        ImageView tripImage = view.findViewById(R.id.tripIcon);
        ImageView notificationImage = view.findViewById(R.id.notificationIcon);
        ImageView backgroundModeImage = view.findViewById(R.id.backgroundModeIcon);
        ImageView updateBaseImage = view.findViewById(R.id.updateBaseIcon);
        RelativeLayout mapTripRelativeLayout = view.findViewById(R.id.mapTripRelativeLayout);
        RelativeLayout notificationRelativeLayout = view.findViewById(R.id.notificationRelativeLayout);
        RelativeLayout backgroundRelativeLayout = view.findViewById(R.id.backgroundRelativeLayout);
        RelativeLayout updateBaseRelativeLayout = view.findViewById(R.id.updateBaseRelativeLayout);
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        final SharedPreferences.Editor editor = preferences.edit();
        final boolean backgroundModeFlag = preferences.getBoolean("backgroundMode", true);
        final boolean notificationFlag = preferences.getBoolean("notification", true);
        TextView tripText = view.findViewById(R.id.current_trip);
        TextView notificationText = view.findViewById(R.id.notification);
        TextView backgroundModeText = view.findViewById(R.id.backgroundMode);
        TextView updateBaseText = view.findViewById(R.id.updateBase);
        Bundle args = getArguments();
        // Read once when the view is built. The update row's handler keeps this captured value, so
        // toggling the trip inside the dialog does not change whether an update can be queued.
        boolean tripFlag = args.getBoolean("tripMode");
        if (tripFlag){
            updateBaseImage.setImageResource(R.drawable.updatebaseon);
        }
        String language = preferences.getString("language_key", "en");
        // Any language other than English shrinks three labels to 13 sp, while the background-mode
        // label keeps its layout size.
        if (!language.equals("en")) {
            notificationText.setTextSize(13);
            tripText.setTextSize(13);
            updateBaseText.setTextSize(13);
        }
        // Only the off states swap an icon here; when a flag is true, the image set in the layout
        // stays.
        if (!backgroundModeFlag){
            backgroundModeImage.setImageResource(R.drawable.background_off);
        }
        if (!notificationFlag){
            notificationImage.setImageResource(R.drawable.notification_off);
        }
        if (args.getBoolean("tripMode")){
            tripImage.setImageResource(R.drawable.stop_trip);
        }
        notificationRelativeLayout.setOnClickListener((v) -> {
            // Each click reads the stored value instead of the flag captured at build time, so
            // repeated taps alternate false, true, false.
            if (preferences.getBoolean("notification", true)){
                editor.putBoolean("notification", false);
                notificationImage.setImageResource(R.drawable.notification_off);
            } else {
                editor.putBoolean("notification", true);
                notificationImage.setImageResource(R.drawable.notification_on);
            }
            editor.apply();
            editor.commit();
        });
        backgroundRelativeLayout.setOnClickListener((v) -> {
            if (preferences.getBoolean("backgroundMode", true)){
                // The manager flag is the inverse of the stored preference: turning background
                // mode off sets it to stopped, and turning it on clears it.
                LowActivityManager.getInstance().setBackgroundStopped(true);
                editor.putBoolean("backgroundMode", false);
                backgroundModeImage.setImageResource(R.drawable.background_off);
            } else {
                editor.putBoolean("backgroundMode", true);
                LowActivityManager.getInstance().setBackgroundStopped(false);
                backgroundModeImage.setImageResource(R.drawable.background_on);
            }
            editor.apply();
            editor.commit();
        });
        mapTripRelativeLayout.setOnClickListener((v) -> {
            // The icon follows the boolean returned by onTrip(): true shows the stop image and
            // false shows the start image.
            if (settingsDialogListener.onTrip()){
                tripImage.setImageResource(R.drawable.stop_trip);
            } else {
                tripImage.setImageResource(R.drawable.start_trip);
            }
        });
        updateBaseRelativeLayout.setOnClickListener((v) -> {
            // Does nothing unless tripMode was true when the dialog opened; otherwise it switches
            // the icon to the off image and queues a job that needs a connected network.
            if (tripFlag){
                updateBaseImage.setImageResource(R.drawable.updatebaseoff);
                Constraints constraints = new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build();
                OneTimeWorkRequest oneTimeWorkRequest = new OneTimeWorkRequest.Builder(DatabaseDownloadWorker.class).setConstraints(constraints).build();
                // The unique name together with KEEP means a tap while a job of that name is still
                // pending or running does not queue another one.
                WorkManager.getInstance(getContext()).enqueueUniqueWork("downloadDangersDatabase", ExistingWorkPolicy.KEEP, oneTimeWorkRequest);
            }
        });
        return view;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onResume(){
        super.onResume();
        final DisplayMetrics displayMetrics = new DisplayMetrics();
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int screenHeight = displayMetrics.heightPixels;
        int screenWidth = displayMetrics.widthPixels;
        Window window = getDialog().getWindow();
        // A square whose sides are 2.4/3.5 of the screen width, which is 740×740 pixels on a
        // 1080-wide screen.
        window.setLayout((int)(2.4*screenWidth/3.5),(int)(2.4*screenWidth/3.5));
        window.setGravity(Gravity.CENTER);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        settingsDialogListener.hideTabs();
    }

    /**
     * An empty override, so results of activities started from this fragment are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

}
