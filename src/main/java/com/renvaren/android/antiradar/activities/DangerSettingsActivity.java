package com.renvaren.android.antiradar.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.renvaren.android.antiradar.R;
import com.renvaren.android.antiradar.adapters.DangerSettingsAdapter;

/**
 * Type, direction and speed limit of a danger the user adds. Returns them with the "latitude",
 * "longitude", "myLatitude" and "myLongitude" it was started with, as MapsActivity reads them.
 */
public class DangerSettingsActivity extends BaseActivity implements DangerSettingsAdapter.GridAdapterInterface {

    /**
     * The grid starts with its first cell, the static camera (type 1), selected.
     */
    private int type = 1;
    private View speedLimitLayout;
    private RadioGroup directionGroup;
    private SeekBar speedLimitSeekBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_danger_settings);
        speedLimitLayout = findViewById(R.id.speedLimitLayout);
        directionGroup = findViewById(R.id.directionGroup);
        speedLimitSeekBar = findViewById(R.id.speedLimitSeekBar);
        TextView speedLimitValue = findViewById(R.id.speedLimitValue);

        DangerSettingsAdapter adapter = new DangerSettingsAdapter(this);
        adapter.setTopics(getResources().getStringArray(R.array.danger_titles));
        adapter.setIcons(getResources().obtainTypedArray(R.array.danger_settings_icons));
        adapter.setGridAdapterInterface(this);
        ((GridView) findViewById(R.id.gridView)).setAdapter(adapter);

        speedLimitValue.setText(String.valueOf(speedLimitSeekBar.getProgress()));
        speedLimitSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                speedLimitValue.setText(String.valueOf(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        findViewById(R.id.save).setOnClickListener(v -> {
            Intent data = new Intent().putExtras(getIntent());
            data.putExtra("isNewDanger", true);
            data.putExtra("type", type);
            data.putExtra("directionType", getDirectionType());
            // A hidden speed control means the type has no limit, stored as 0.
            data.putExtra("speedLimit", speedLimitLayout.getVisibility() == View.VISIBLE ? speedLimitSeekBar.getProgress() : 0);
            setResult(RESULT_OK, data);
            finish();
        });
        findViewById(R.id.cancel).setOnClickListener(v -> finish());
    }

    /**
     * Danger direction codes: 0 all directions, 1 one, 2 two.
     */
    private int getDirectionType() {
        int checkedId = directionGroup.getCheckedRadioButtonId();
        if (checkedId == R.id.allDirections) return 0;
        if (checkedId == R.id.twoDirections) return 2;
        return 1;
    }

    @Override
    public void setSpeedControlVisible(Boolean isVisible) {
        speedLimitLayout.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * The number of direction choices the type offers: 3 gives one, two and all directions; 2
     * leaves out all directions.
     */
    @Override
    public void setDirectionType(int type) {
        findViewById(R.id.allDirections).setVisibility(type == 3 ? View.VISIBLE : View.GONE);
        if (type == 2 && directionGroup.getCheckedRadioButtonId() == R.id.allDirections)
            directionGroup.check(R.id.oneDirection);
    }

    @Override
    public void setType(int type) {
        this.type = type;
    }
}
