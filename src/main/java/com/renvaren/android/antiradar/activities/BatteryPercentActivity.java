package com.renvaren.android.antiradar.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.renvaren.android.antiradar.R;
import com.renvaren.android.antiradar.adapters.BatteryPercentAdapter;

/**
 * List of battery thresholds; the choice is stored by BatteryPercentAdapter under "percent".
 */
public class BatteryPercentActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_battery_percent);

        ListView listView = findViewById(R.id.list_view);
        listView.setAdapter(new BatteryPercentAdapter(this));

        findViewById(R.id.batteryPercentBack).setOnClickListener(v -> {
            // The back button and back press both return RESULT_OK with an empty intent.
            setResult(RESULT_OK, new Intent());
            finish();
        });
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_OK, new Intent());
        super.onBackPressed();
    }
}
