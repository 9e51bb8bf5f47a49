/*
 * Lists the user's saved speed limits and opens an editor screen for adding more; the list is
 * rebuilt each time the fragment resumes, so edits appear on return. Default shared preferences
 * supply the language key, which shrinks the title, and an "ad" flag; a native ad is requested
 * only when that flag is true. Content ads fill the ad view, while app-install ads and failed
 * loads hide it. The back button finishes the activity with RESULT_OK and an isFinishSettings
 * extra.
 */
package com.renvaren.android.antiradar.fragments;

import static android.app.Activity.RESULT_OK;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renvaren.android.antiradar.R;
import com.renvaren.android.antiradar.activities.SpeedLimitActivity;
import com.renvaren.android.antiradar.adapters.SpeedLimitAdapter;
import com.renvaren.android.antiradar.database.SpeedLimitDatabaseHelper;
import com.renvaren.android.antiradar.utils.ItemOffsetDecoration;
import com.renvaren.android.antiradar.utils.Utils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;

import java.util.ArrayList;

public class SpeedLimitFragment extends Fragment {

    /**
     * Preference key read for the stored language code, which falls back to the default constant
     * below when unset.
     */
    private static final String LANGUAGE_KEY = "language_key";
    private static final String ENGLISH = "es";
    private static final String ARMENIAN = "hy";

    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState
    ) {
        View view = inflater.inflate(R.layout.fragment_speed_limit, container, false);
        TextView title = view.findViewById(R.id.title);
        ImageView addSpeedLimit = view.findViewById(R.id.adding_speed_limit);
        addSpeedLimit.setOnClickListener(startSpeedLimitActivity());

        setSpeedLimits(view);

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getContext());
        String lang = sp.getString(LANGUAGE_KEY, ENGLISH);
        // For Armenian the title drops to 15, which TextView.setTextSize(float) reads as scaled
        // pixels.
        if (lang.equals(ARMENIAN))
            title.setTextSize(15);

        NativeAppInstallAdView adView = view.findViewById(R.id.adview);
        AdLoader adLoader = new AdLoader.Builder(getContext(), "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX")
                .forAppInstallAd(appInstallAd -> {
                    // App-install ads are never shown: the view is shrunk to zero size and made
                    // invisible, but it still stays in the layout.
                    adView.getLayoutParams().width = 0;
                    adView.getLayoutParams().height = 0;
                    adView.setVisibility(View.INVISIBLE);
        })
                .forContentAd(contentAd -> {
                    // Content ads make the view visible and then map its headline, image and
                    // call-to-action child views before binding the ad.
                    adView.setVisibility(View.VISIBLE);
                    adView.setHeadlineView(adView.findViewById(R.id.headline));
                    adView.setImageView(adView.findViewById(R.id.imageview));
                    adView.setCallToActionView(adView.findViewById(R.id.description));

                    TextView headlineView = (TextView) adView.getHeadlineView();
                    headlineView.setText(contentAd.getHeadline());
                    TextView descriptionView = (TextView) adView.getCallToActionView();
                    descriptionView.setText(contentAd.getCallToAction());
                    ImageView mainImageView = (ImageView) adView.getImageView();
                    // Only the first image of the content ad is displayed.
                    mainImageView.setImageDrawable(contentAd.getImages().get(0).getDrawable());
                    adView.setNativeAd(contentAd);
        })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        // A failed load takes the ad view out of the layout entirely (GONE),
                        // unlike the invisible state used for app-install ads.
                        adView.setVisibility(View.GONE);
                    }
                })
                .withNativeAdOptions(new NativeAdOptions.Builder().build())
                .build();

        // The flag defaults to true, so ads load unless false has been stored.
        boolean adValue = sp.getBoolean("ad", true);
        if (adValue)
            adLoader.loadAd(new AdRequest.Builder().build());

        view.findViewById(R.id.speedLimitBack).setOnClickListener(v -> {
            Intent intent = new Intent();
            intent.putExtra("isFinishSettings", true);
            getActivity().setResult(RESULT_OK, intent);
            getActivity().finish();
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // On first display this runs right after onCreateView built the list; on later resumes it
        // picks up limits added in SpeedLimitActivity.
        setSpeedLimits(getView());
    }

    /**
     * Sets the ArrayList of speed limits inputted by the user
     * in {@link SpeedLimitActivity} and assigns it to a customized RecyclerView
     * in order to display them. Default limits are saved when none exist.
     *
     * @param view the fragment's root view, ignored when null
     */
    private void setSpeedLimits(View view) {
        if (view != null) {
            RecyclerView speedLimitRecyclerView = view.findViewById(R.id.speedLimitRecyclerView);
            speedLimitRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            // The same RecyclerView is rebuilt on every resume, so the decoration is added only
            // once; without this check, each resume would stack another 1dp offset.
            if (speedLimitRecyclerView.getItemDecorationCount() == 0) {
                speedLimitRecyclerView.addItemDecoration(new ItemOffsetDecoration((int) Utils.convertDpToPixel(getContext(), 1)));
            }
            SpeedLimitAdapter adapter = new SpeedLimitAdapter(getContext());
            SpeedLimitDatabaseHelper databaseHelper = new SpeedLimitDatabaseHelper(getContext());
            ArrayList<Integer> speedLimits = databaseHelper.getSpeedLimits();

            // With an empty table, the limits 0, 70 and 90 are written to the database and to the
            // in-memory list, so the first display matches the stored rows without a second query.
            if (speedLimits.size() == 0) {
                databaseHelper.saveSpeedLimit(0);
                databaseHelper.saveSpeedLimit(70);
                databaseHelper.saveSpeedLimit(90);

                speedLimits.add(0);
                speedLimits.add(70);
                speedLimits.add(90);
            }

            adapter.setSpeedLimits(speedLimits);
            speedLimitRecyclerView.setAdapter(adapter);
        }
    }

    /**
     * Opens the editor; anything added there shows up through onResume when this fragment returns
     * to the foreground.
     */
    private View.OnClickListener startSpeedLimitActivity() {
        return v -> startActivity(new Intent(getContext(), SpeedLimitActivity.class));
    }
}
