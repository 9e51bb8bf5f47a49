/*
 * Shows radar-range settings as a list bound by RadarRangeAdapter, with a native ad slot loaded
 * only when the ad preference is true, which it is by default. An app-install ad collapses the
 * slot to zero size and hides it, a content ad fills the headline, first image and call-to-action
 * and shows the slot, and a failed load removes the slot. The back control finishes the host
 * activity with RESULT_OK and isFinishSettings set to true.
 */
package com.renvaren.android.antiradar.fragments;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renvaren.android.antiradar.R;
import com.renvaren.android.antiradar.adapters.RadarRangeAdapter;
import com.renvaren.android.antiradar.utils.ItemOffsetDecoration;
import com.renvaren.android.antiradar.utils.Utils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;

public class RadarRangeFragment extends Fragment {
    public RadarRangeFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_radar_range, container, false);

        RecyclerView recyclerView = view.findViewById(R.id.radarRangeRecyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // A 1dp offset around each row, converted to whole pixels.
        recyclerView.addItemDecoration(new ItemOffsetDecoration((int) Utils.convertDpToPixel(getContext(), 1)));
        recyclerView.setAdapter(new RadarRangeAdapter(getContext()));

        final SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());

        final NativeAppInstallAdView adView = view.findViewById(R.id.adview);
        // Both native formats are requested, but only content ads are displayed.
        AdLoader adLoader = new AdLoader.Builder(getContext(), "ca-app-pub-0000000000000000/0000000000")
                .forAppInstallAd(nativeAppInstallAd -> {
                    // Zero width and height plus INVISIBLE leave the view laid out but taking no
                    // space.
                    adView.getLayoutParams().width = 0;
                    adView.getLayoutParams().height = 0;
                    adView.setVisibility(View.INVISIBLE);
                })
                .forContentAd(nativeContentAd -> {
                    // The headline, image and call-to-action views are registered on the ad view
                    // before setNativeAd binds the ad to it.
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
                        // GONE drops the slot from layout entirely, unlike the zero-size INVISIBLE
                        // used for app-install ads.
                        adView.setVisibility(View.GONE);
                    }
                })
                .withNativeAdOptions(new NativeAdOptions.Builder().build())
                .build();
        // With the preference false no request is sent and the slot keeps the visibility set in
        // its layout.
        if (defaultSharedPreferences.getBoolean("ad", true))
            adLoader.loadAd(new AdRequest.Builder().build());

        View toolbar = view.findViewById(R.id.back);

        // Same exit as the other settings screens: RESULT_OK with isFinishSettings true, then the
        // host activity finishes.
        toolbar.setOnClickListener(view1 -> {
            Intent intent = new Intent();
            intent.putExtra("isFinishSettings", true);
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
        });

        return view;
    }
}
