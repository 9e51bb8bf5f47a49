/*
 * Opens the panorama whose id comes in the intent in a PanoramaView with move, rotation, zoom and
 * markers enabled. It then reads a count of panorama openings from the default preferences,
 * reports it as a Firebase Analytics event and a OneSignal tag, adds one-off events on the first
 * and second opening, and stores the count plus one.
 */
package com.renvaren.android.antiradar.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AppCompatActivity;

import com.renvaren.android.antiradar.R;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.onesignal.OneSignal;
import com.yandex.mapkit.places.panorama.PanoramaView;

public class YandexImageActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yandex_image);

        Intent intent = getIntent();
        String panoramaId = intent.getStringExtra("panoramaId");

        final PanoramaView panoramaView = findViewById(R.id.panoramaView);
        panoramaView.getPlayer().openPanorama(panoramaId);
        panoramaView.getPlayer().enableMove();
        panoramaView.getPlayer().enableRotation();
        panoramaView.getPlayer().enableZoom();
        panoramaView.getPlayer().enableMarkers();

        findViewById(R.id.yandexImageSaveBack).setOnClickListener(v -> finish());

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The default of 1 makes the very first opening report 1.
        int panoramaCount = sharedPreferences.getInt("yandex_panorama", 1);
        Bundle bundle = new Bundle();
        bundle.putInt("yandex_panorama", panoramaCount);
        FirebaseAnalytics.getInstance(this).logEvent("yandex_panorama", bundle);
        OneSignal.sendTag("yandex_panorama", String.valueOf(panoramaCount));

        if (panoramaCount == 1) {
            Bundle bundle1 = new Bundle();
            bundle1.putBoolean("first_use_yandex_panorama", true);
            FirebaseAnalytics.getInstance(this).logEvent("first_use_yandex_panorama", bundle1);
            OneSignal.sendTag("first_use_yandex_panorama", String.valueOf(true));
        }

        // Only an exact count of 2 sends this event, so it goes out once, on the second opening.
        if (panoramaCount == 2) {
            Bundle bundle1 = new Bundle();
            bundle1.putBoolean("second_or_more_yandex_panorama", true);
            FirebaseAnalytics.getInstance(this).logEvent("second_or_more_yandex_panorama", bundle1);
            OneSignal.sendTag("second_or_more_yandex_panorama", String.valueOf(true));
        }

        // Example: the first opening reads 1, logs the first-use event and stores 2; the next logs
        // the second event and stores 3; later openings only log their count.
        panoramaCount += 1;
        sharedPreferences.edit().putInt("yandex_panorama", panoramaCount).apply();
    }
}
