/*
 * Shows a list filled by TimeAdapter under a toolbar titled with R.string.configure, whose
 * navigation button finishes the activity. A native ad slot below follows the same rules as the
 * speed screen: a content ad fills and shows it, an app-install ad shrinks it to zero size and
 * hides it, and a failed load removes it. The request is made only while the default "ad"
 * preference is true, which is also its value when unset.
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
import com.renvaren.android.antiradar.adapters.TimeAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;

public class TimeActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_time);

        Toolbar toolbar = findViewById(R.id.toolbar);
        TextView title = findViewById(R.id.title);
        title.setText(R.string.configure);
        setSupportActionBar(toolbar);
        // The built-in title is hidden because the layout's own title view shows the text set
        // above.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        toolbar.setNavigationOnClickListener(v -> finish());

        ListView listView = findViewById(R.id.list_view);
        listView.setAdapter(new TimeAdapter(this));
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        final NativeAppInstallAdView adView = findViewById(R.id.adview);
        AdLoader adLoader = new AdLoader.Builder(this, "YOUR_NATIVE_AD_UNIT_ID")
                .forAppInstallAd(nativeAppInstallAd -> {
                    // Zero width and height keep the invisible slot from taking space when an
                    // app-install ad arrives.
                    adView.getLayoutParams().width = 0;
                    adView.getLayoutParams().height = 0;
                    adView.setVisibility(View.INVISIBLE);
                }).forContentAd(nativeContentAd -> {
                    adView.setVisibility(View.VISIBLE);
                    adView.setHeadlineView(adView.findViewById(R.id.headline));
                    adView.setImageView(adView.findViewById(R.id.imageview));
                    // The views are registered before they are filled, so the casts below read
                    // back this layout's headline, image and description views.
                    adView.setCallToActionView(adView.findViewById(R.id.description));
                    ((TextView) adView.getHeadlineView()).setText(nativeContentAd.getHeadline());
                    ((TextView) adView.getCallToActionView()).setText(nativeContentAd.getCallToAction());
                    ((ImageView) adView.getImageView()).setImageDrawable(
                            nativeContentAd.getImages().get(0).getDrawable());
                    // Binding the ad after its views are populated hands the registered views to
                    // the SDK together with the ad they display.
                    adView.setNativeAd(nativeContentAd);
                }).withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        // GONE also removes the slot's space when no ad could be loaded.
                        adView.setVisibility(View.GONE);
                    }
                }).withNativeAdOptions(new NativeAdOptions.Builder().build())
                .build();


        // Without a stored "ad" value the default is true, so the ad loads unless the preference
        // has been set to false.
        if (preferences.getBoolean("ad", true)) {
            adLoader.loadAd(new AdRequest.Builder().build());
        }
    }
}
