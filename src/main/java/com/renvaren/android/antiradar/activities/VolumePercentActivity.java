/*
 * Shows the volume percent choices from VolumePercentAdapter in a ListView under a toolbar, with a
 * native ad slot on the same screen. The toolbar becomes the support action bar with its own title
 * hidden, the custom title text set from the configure string and the navigation arrow closing the
 * screen. The ad loader is built with handlers for two ad formats and a failure listener, and a
 * request is sent only when the "ad" preference allows it.
 */
package com.renvaren.android.antiradar.activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.renvaren.android.antiradar.R;
import com.renvaren.android.antiradar.adapters.VolumePercentAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;

public class VolumePercentActivity extends AppCompatActivity
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_volume_percent);

        final Toolbar toolbar = findViewById(R.id.toolbar);
        TextView title = findViewById(R.id.title);
        title.setText(getResources().getString(R.string.configure));
        setSupportActionBar(toolbar);

        // getSupportActionBar is only used after setSupportActionBar, so it returns the toolbar's
        // bar.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // The up arrow closes this activity instead of navigating to a parent screen.
        toolbar.setNavigationOnClickListener(v -> finish());

        ListView listView = findViewById(R.id.list_view);

        VolumePercentAdapter volumePercentAdapter = new VolumePercentAdapter(this);
        listView.setAdapter(volumePercentAdapter);

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        final NativeAppInstallAdView adView = findViewById(R.id.adview);
        AdLoader adLoader = new AdLoader.Builder(this, "ca-app-pub-0000000000000000/0000000000")
                .forAppInstallAd(nativeAppInstallAd -> {
                    adView.getLayoutParams().width = 0;
                    adView.getLayoutParams().height = 0;
                    adView.setVisibility(View.INVISIBLE);
                })
                .forContentAd(nativeContentAd -> {
                    // A content ad makes the slot visible, registers its headline, image and call
                    // to action views and fills them before setNativeAd binds the ad.
                    adView.setVisibility(View.VISIBLE);
                    adView.setHeadlineView(adView.findViewById(R.id.headline));
                    adView.setImageView(adView.findViewById(R.id.imageview));
                    adView.setCallToActionView(adView.findViewById(R.id.description));

                    ((TextView) adView.getHeadlineView()).setText(nativeContentAd.getHeadline());
                    ((TextView) adView.getCallToActionView()).setText(nativeContentAd.getCallToAction());
                    ((ImageView) adView.getImageView()).setImageDrawable(nativeContentAd.getImages().get(0).getDrawable());
                    adView.setNativeAd(nativeContentAd);
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        // On a failed load the slot becomes GONE and frees its space.
                        adView.setVisibility(View.GONE);
                    }
                })
                .withNativeAdOptions(new NativeAdOptions.Builder()
                        .build())
                .build();

        // A missing "ad" preference counts as true, so ads are requested by default.
        if (sharedPreferences.getBoolean("ad", true)) {
            adLoader.loadAd(new AdRequest.Builder()
                    .build());
        }
    }
}
