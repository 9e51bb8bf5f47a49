/*
 * Shows a centered, untitled dialog of radio buttons for map or satellite view, day or night mode,
 * and English, Russian or Armenian. The buttons are preset from the default SharedPreferences keys
 * "mapType", "dayMode" and "language_key". Map-type and mode clicks notify the
 * SettingsDialogListener and store the new value. Language clicks close the dialog, switch the
 * locale through LocaleManager and hand its configuration to the listener. The listener is the
 * target fragment cast in onCreate, and onDestroy tells it to hide its tabs.
 */
package com.renvaren.android.antiradar.dialogfragments;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.content.res.Configuration;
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
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.renvaren.android.antiradar.R;
import com.renvaren.android.antiradar.interfaces.SettingsDialogListener;
import com.renvaren.android.antiradar.manager.LocaleManager;

public class MapsSettingsDialogFragment extends DialogFragment{

    /**
     * Set in onCreateView and read again in onResume to pick the window size, so onCreateView must
     * have run first, as the fragment lifecycle ensures.
     */
    private String language;
    private SettingsDialogListener settingsDialogListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Throws ClassCastException if the target fragment does not implement
        // SettingsDialogListener; with no target set, the field stays null.
        settingsDialogListener = (SettingsDialogListener) getTargetFragment();
    }

    @SuppressLint("CommitPrefEdits")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.maps_settings_dialog, container, false);
        TextView mapSettings = view.findViewById(R.id.map_settings);
        RadioButton mapType = view.findViewById(R.id.map);
        RadioButton satelliteType = view.findViewById(R.id.satellite);
        RadioButton dayMode = view.findViewById(R.id.light);
        RadioButton nightMode = view.findViewById(R.id.night);
        RadioButton english = view.findViewById(R.id.english);
        RadioButton russian = view.findViewById(R.id.russian);
        RadioButton armenian = view.findViewById(R.id.armenian);
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        final SharedPreferences.Editor editor = preferences.edit();
        final boolean dayModeFlag = preferences.getBoolean("dayMode", true);
        final boolean mapTypeFlag = preferences.getBoolean("mapType", true);
        language = preferences.getString("language_key", "en");
        // A stored code other than "hy", "ru" or "en" leaves no language button checked; the
        // Armenian case also sets the title to 17 sp.
        switch (language){
            case "hy":
                armenian.setChecked(true);
                mapSettings.setTextSize(17);
                break;
            case "ru":
                russian.setChecked(true);
                break;
            case "en":
                english.setChecked(true);
                break;
        }
        // Both flags default to true, so with nothing stored the dialog shows map type and day
        // mode.
        if (mapTypeFlag){
            mapType.setChecked(true);
        } else {
            satelliteType.setChecked(true);
        }
        if (dayModeFlag){
            dayMode.setChecked(true);
        } else {
            nightMode.setChecked(true);
        }
        // Each of the four handlers notifies the listener before storing, and all of them share
        // the one editor created above.
        mapType.setOnClickListener((v) -> {
            settingsDialogListener.changeMapType(true);
            editor.putBoolean("mapType", true);
            editor.apply();
            editor.commit();
        });
        satelliteType.setOnClickListener((v) -> {
            settingsDialogListener.changeMapType(false);
            editor.putBoolean("mapType", false);
            editor.apply();
            editor.commit();
        });
        dayMode.setOnClickListener((v) -> {
            settingsDialogListener.changeDayMode(true);
            editor.putBoolean("dayMode", true);
            editor.apply();
            editor.commit();
        });
        nightMode.setOnClickListener((v) -> {
            settingsDialogListener.changeDayMode(false);
            editor.putBoolean("dayMode", false);
            editor.apply();
            editor.commit();
        });
        english.setOnClickListener((v) -> {
            // The dialog is dismissed first. LocaleManager's config field is read only after
            // setNewLocale, so the listener gets whatever that call left there.
            dismiss();
            LocaleManager.getInstance().setNewLocale(getContext(), "en");
            Configuration config =  LocaleManager.getInstance().config;
            settingsDialogListener.changeLanguage(config);
        });
        armenian.setOnClickListener((v) -> {
            dismiss();
            LocaleManager.getInstance().setNewLocale(getContext(), "hy");
            Configuration config =  LocaleManager.getInstance().config;
            settingsDialogListener.changeLanguage(config);
        });
        russian.setOnClickListener((v) -> {
            dismiss();
            LocaleManager.getInstance().setNewLocale(getContext(), "ru");
            Configuration config =  LocaleManager.getInstance().config;
            settingsDialogListener.changeLanguage(config);
        });
        return view;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // FEATURE_NO_TITLE has to be requested before the dialog's content is set, which is why it
        // is done on the freshly created dialog here rather than in onResume.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onResume(){
        super.onResume();
        final DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int screenHeight = displayMetrics.heightPixels;
        int screenWidth = displayMetrics.widthPixels;
        Window window = getDialog().getWindow();
        // Both dimensions are fractions of the screen width. On a 1080-wide screen Russian gets
        // 2.8/3.5 by 2.6/3.5, which is 864×802, and other languages get a 771×771 square from
        // 2.5/3.5.
        if (language.equals("ru")){
            window.setLayout((int)(2.8*screenWidth/3.5),(int)(2.6*screenWidth/3.5));
        } else {
            window.setLayout((int)(2.5*screenWidth/3.5),(int)(2.5*screenWidth/3.5));
        }
        window.setGravity(Gravity.CENTER);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs when the fragment is destroyed, for example after a language click has dismissed
        // it.
        settingsDialogListener.hideTabs();
    }

}
