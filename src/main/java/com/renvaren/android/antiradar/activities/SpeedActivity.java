/*
 * Shows a list filled by SpeedAdapter above a native ad slot. A content ad fills the slot's
 * headline, image and call-to-action views and makes it visible, an app-install ad shrinks the
 * slot to zero size and hides it, and a failed load removes it from the layout. The request is
 * made only while the default "ad" preference is true, which is also its value when unset. Both
 * the speedSaveBack button and the back key return RESULT_OK with an empty intent.
 */
package com.renvaren.android.antiradar.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.renvaren.android.antiradar.R;
import com.renvaren.android.antiradar.adapters.SpeedAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;

public class SpeedActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_speed);

        ListView listView = findViewById(R.id.list_view);
        listView.setAdapter(new SpeedAdapter(this));
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        final NativeAppInstallAdView adView = findViewById(R.id.adview);
        AdLoader adLoader = new AdLoader.Builder(this, "YOUR_NATIVE_AD_UNIT_ID")
                .forAppInstallAd(nativeAppInstallAd -> {
                    // App-install ads are not shown here; zero width and height keep the slot from
                    // taking up space while it is invisible.
                    adView.getLayoutParams().width = 0;
                    adView.getLayoutParams().height = 0;
                    adView.setVisibility(View.INVISIBLE);
                }).forContentAd(nativeContentAd -> {
                    adView.setVisibility(View.VISIBLE);
                    adView.setHeadlineView(adView.findViewById(R.id.headline));
                    adView.setImageView(adView.findViewById(R.id.imageview));
                    // The views are registered with adView before they are filled, so the casts
                    // below read back the headline, image and description views from this layout.
                    adView.setCallToActionView(adView.findViewById(R.id.description));
                    ((TextView) adView.getHeadlineView()).setText(nativeContentAd.getHeadline());
                    ((TextView) adView.getCallToActionView()).setText(nativeContentAd.getCallToAction());
                    ((ImageView) adView.getImageView()).setImageDrawable(nativeContentAd.getImages().get(0)
                            .getDrawable());
                    // Binding the ad after its views are populated hands the registered views to
                    // the SDK together with the ad they display.
                    adView.setNativeAd(nativeContentAd);
                }).withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        // GONE, unlike INVISIBLE, also frees the slot's space in the layout.
                        adView.setVisibility(View.GONE);
                    }
                }).withNativeAdOptions(new NativeAdOptions.Builder().build())
                .build();
        // Without a stored "ad" value the default is true, so the ad loads unless the preference
        // has been set to false.
        if (preferences.getBoolean("ad", true))
            adLoader.loadAd(new AdRequest.Builder().build());

        // Closes with RESULT_OK like the back key, so the caller handles both exits the same way.
        findViewById(R.id.speedSaveBack).setOnClickListener(v -> {
            Intent intent = new Intent();
            setResult(RESULT_OK, intent);
            finish();
        });
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        setResult(RESULT_OK, intent);
        super.onBackPressed();
    }

}
