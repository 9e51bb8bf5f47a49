/*
 * Lets the user pick a speed limit with a seek bar, where the shown value is the progress plus 30,
 * and adds it when the add button is pressed. The chosen value is written to
 * SpeedLimitDatabaseHelper and to the "speedLimit" default preference only if the helper's list
 * does not already contain it. In both cases the screen closes. The toolbar's navigation button
 * also finishes, and the title text is reduced when the stored language is ARMENIAN.
 */
package com.renvaren.android.antiradar.activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.renvaren.android.antiradar.R;
import com.renvaren.android.antiradar.database.SpeedLimitDatabaseHelper;

import java.util.ArrayList;

public class SpeedLimitActivity extends AppCompatActivity {

    /**
     * Compared with the stored "language_key" value; ENGLISH is the default used when no language
     * is stored.
     */
    private static final String ARMENIAN = "hy";
    private static final String ENGLISH = "es";

    private static final String LANGUAGE_KEY = "language_key";
    /**
     * Boxed so that equals compares it by value with the Integer entries from the database list; a
     * progress of 0 gives 30 and a progress of 50 gives 80.
     */
    private Integer speedLimit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_speed_limit);

        Toolbar toolbar = findViewById(R.id.toolbar);
        TextView title = findViewById(R.id.title);

        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        final String language = sharedPrefs.getString(LANGUAGE_KEY, ENGLISH);

        // Only the ARMENIAN setting changes the title size, to 15; any other stored value keeps
        // the size from the layout.
        if (language.equals(ARMENIAN)) {
            title.setTextSize(15);
        }
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        toolbar.setNavigationOnClickListener(v -> finish());

        ImageView addButton = findViewById(R.id.adding_speed_limit);
        SeekBar seekBar = findViewById(R.id.speed_limit_seek_bar);
        final TextView speedLimitTextView = findViewById(R.id.speed_limit);

        // Sets the label from the seek bar's starting progress, so the value is correct before the
        // user moves it.
        speedLimit = seekBar.getProgress() + 30;
        speedLimitTextView.setText(String.valueOf(speedLimit));

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                speedLimit = progress + 30;
                speedLimitTextView.setText(String.valueOf(speedLimit));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // Scans every stored limit for the current value. For example, with [60, 90] stored and 90
        // selected, canSave becomes false and the screen closes without writing anything.
        addButton.setOnClickListener(v -> {
            SpeedLimitDatabaseHelper helper = new SpeedLimitDatabaseHelper(this);
            ArrayList<Integer> speedLimits = helper.getSpeedLimits();
            boolean canSave = true;
            for (int i = 0; i < speedLimits.size(); i++) {
                if (speedLimit.equals(speedLimits.get(i))) {
                    canSave = false;
                }
            }
            if (canSave) {
                // The database row is written first, then the same value becomes the "speedLimit"
                // preference.
                helper.saveSpeedLimit(speedLimit);

                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(SpeedLimitActivity.this);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("speedLimit", speedLimit);
                editor.apply();

                finish();
            } else {
                finish();
            }
        });
    }
}
