/*
 * Shows the voice type choices from VoiceTypeAdapter in a ListView, reusing the
 * activity_danger_type layout, with a native ad slot on the same screen. The ad loader is built
 * with handlers for two ad formats and a failure listener, and a request is sent only when the
 * "ad" preference allows it. The back button closes the screen.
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

import com.renvaren.android.antiradar.R;
import com.renvaren.android.antiradar.adapters.VoiceTypeAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;

public class VoiceTypeActivity extends AppCompatActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_danger_type);

        ListView listView = findViewById(R.id.list_view);

        VoiceTypeAdapter voiceTypeAdapter = new VoiceTypeAdapter(this);
        listView.setAdapter(voiceTypeAdapter);

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        final NativeAppInstallAdView adView = findViewById(R.id.adview);
        // An app install ad is never shown: its view is shrunk to zero width and height and made
        // invisible so it takes no room.
        AdLoader adLoader = new AdLoader.Builder(this, "ca-app-pub-0000000000000000/0000000000")
                .forAppInstallAd(nativeAppInstallAd -> {
                    adView.getLayoutParams().width = 0;
                    adView.getLayoutParams().height = 0;
                    adView.setVisibility(View.INVISIBLE);
                })
                .forContentAd(nativeContentAd -> {
                    // A content ad makes the slot visible, registers the headline, image and call
                    // to action child views and fills them from the ad.
                    adView.setVisibility(View.VISIBLE);
                    adView.setHeadlineView(adView.findViewById(R.id.headline));
                    adView.setImageView(adView.findViewById(R.id.imageview));
                    adView.setCallToActionView(adView.findViewById(R.id.description));

                    ((TextView) adView.getHeadlineView()).setText(nativeContentAd.getHeadline());
                    ((TextView) adView.getCallToActionView()).setText(nativeContentAd.getCallToAction());

                    ((ImageView) adView.getImageView()).setImageDrawable(nativeContentAd.getImages().get(0).getDrawable());

                    // setNativeAd comes after the asset views are registered and filled, so the ad
                    // view is bound with them in place.
                    adView.setNativeAd(nativeContentAd);
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        // On a failed load the slot becomes GONE and frees its space in the
                        // layout.
                        adView.setVisibility(View.GONE);
                    }
                })
                .withNativeAdOptions(new NativeAdOptions.Builder()
                        .build())
                .build();

        // A missing "ad" preference counts as true, so ads are requested until it is set to false.
        if (sharedPreferences.getBoolean("ad", true)) {
            adLoader.loadAd(new AdRequest.Builder()
                    .build());
        }

        findViewById(R.id.voiceTypeBack).setOnClickListener(v -> finish());
    }
}
