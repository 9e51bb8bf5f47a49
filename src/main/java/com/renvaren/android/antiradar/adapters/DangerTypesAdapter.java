/*
 * Shows a toggle list of danger types backed by the default SharedPreferences, in one of two modes
 * chosen by setType. Alert mode reads and writes a key equal to the type name, and voice mode uses
 * the name plus " voice". A type counts as on unless its key holds 0, so turning a switch on
 * removes the key and turning it off stores 0. Rows at positive multiples of eight are native ad
 * slots, and every other row is mapped back to an index shared by the type list and the icon
 * array. In voice mode each toggle also updates the list of muted types and hands it to
 * MapManager.
 */
package com.renvaren.android.antiradar.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renvaren.android.antiradar.R;
import com.renvaren.android.antiradar.manager.MapManager;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;

import java.util.ArrayList;

/**
 * Lists danger types, each with an on/off switch, for either alerts or voice alerts, and inserts a
 * native ad row at every eighth row between the types. Call setDangerTypes, setDangerIcons and
 * setType before the list is shown, and call initVoiceDangerTypes before any voice switch is
 * tapped.
 */
public class DangerTypesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    private Context context;
    /**
     * Names of the types shown; each type row reads its label, preference key and icon index from
     * this list.
     */
    private ArrayList<String> dangerTypes;
    /**
     * Types whose voice key holds 0. initVoiceDangerTypes builds it and voice-mode taps edit it,
     * and the same list object goes to MapManager after each change.
     */
    private ArrayList<String> voiceDangerTypes;
    /**
     * Icon resources read at the same index as dangerTypes, so both must list the types in the
     * same order.
     */
    private TypedArray dangerIcons;

    /**
     * setType indexes values() by its argument, so the declared order fixes the mapping: 0 is
     * DANGER and 1 is VOICE_DANGER.
     */
    enum Danger {DANGER, VOICE_DANGER}
    /**
     * Mode read on every bind and every tap; it stays null until setType runs.
     */
    private Danger danger;

    public DangerTypesAdapter(Context context) {
        this.context = context;
    }

    public void setDangerIcons(TypedArray dangerIcons){
        this.dangerIcons = dangerIcons;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        // every eighth row (after the first) is an ad slot; view type is the position
        if (viewType % 8 == 0 && viewType > 0) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.adview_item, parent, false);
        }else {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.danger_item, parent, false);
        }
        // Both layouts share one holder class, and findViewById leaves null the views a layout
        // lacks, so ad rows use only adView and type rows only the other three fields.
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final ViewHolder viewHolder= (ViewHolder) holder;
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

        // Ad rows start collapsed to zero size and invisible, so an empty slot takes no space
        // until a content ad arrives.
        if (position % 8 == 0 && position > 0){
            viewHolder.adView.getLayoutParams().width = 0;
            viewHolder.adView.getLayoutParams().height = 0;
            viewHolder.adView.setVisibility(View.INVISIBLE);
            // The loader's callbacks set the row's look: an app-install ad keeps it collapsed, a
            // content ad expands it to full width and 50 dp high with a 1 dp bottom margin, and a
            // failed load collapses it and clears the margin.
            AdLoader adLoader = new AdLoader.Builder(context, "ca-app-pub-0000000000000000/0000000000")
                    .forAppInstallAd(nativeAppInstallAd -> {
                        viewHolder.adView.getLayoutParams().width = 0;
                        viewHolder.adView.getLayoutParams().height = 0;
                        viewHolder.adView.setVisibility(View.INVISIBLE);
                    })
                    .forContentAd(nativeContentAd -> {
                        viewHolder.adView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                        viewHolder.adView.getLayoutParams().height = (int) convertDpToPixel(50f, context);
                        viewHolder.adView.setVisibility(View.VISIBLE);
                        // RecyclerView item params extend MarginLayoutParams, which makes this
                        // cast hold and lets the bottom margin be set.
                        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) viewHolder.adView.getLayoutParams();
                        params.bottomMargin = (int) convertDpToPixel(1f, context);
                        viewHolder.adView.setLayoutParams(params);
                        viewHolder.adView.setHeadlineView(viewHolder.adView.findViewById(R.id.headline));
                        viewHolder.adView.setImageView(viewHolder.adView.findViewById(R.id.imageview));
                        viewHolder.adView.setCallToActionView(viewHolder.adView.findViewById(R.id.description));
                        ((TextView) viewHolder.adView.getHeadlineView()).setText(nativeContentAd.getHeadline());
                        ((TextView) viewHolder.adView.getCallToActionView()).setText(nativeContentAd.getCallToAction());
                        ((ImageView) viewHolder.adView.getImageView()).setImageDrawable(nativeContentAd.getImages().get(0).getDrawable());
                        // Called after the headline, image and call-to-action views are assigned,
                        // so the ad is tied to those views.
                        viewHolder.adView.setNativeAd(nativeContentAd);

                    }).withAdListener(new AdListener() {
                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            viewHolder.adView.getLayoutParams().width = 0;
                            viewHolder.adView.getLayoutParams().height = 0;
                            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) viewHolder.adView.getLayoutParams();
                            params.bottomMargin = 0;
                            viewHolder.adView.setLayoutParams(params);
                        }
                    }).withNativeAdOptions(new NativeAdOptions.Builder().build()).build();
            // Loads only while the "ad" preference is true; a missing key counts as true.
            if (preferences.getBoolean("ad", true)) {
                adLoader.loadAd(new AdRequest.Builder().build());
            }
        }else {
            switch (danger) {
                case DANGER:
                    // position - position/8 skips the ad rows above this one: row 7 maps to type
                    // 7, row 9 to type 8 and row 17 to type 15. With the default -1, a missing key
                    // shows the switch on, and only a stored 0 shows it off.
                    if (preferences.getInt(dangerTypes.get(position - position/8), -1) != 0)
                        viewHolder.dangerSwitch.setChecked(true);
                    else
                        viewHolder.dangerSwitch.setChecked(false);
                    break;
                case VOICE_DANGER:
                    // Same rule against the voice key, which is the type name followed by "
                    // voice".
                    if (preferences.getInt(dangerTypes.get(position - position/8) + " voice", -1) != 0)
                        viewHolder.dangerSwitch.setChecked(true);
                    else
                        viewHolder.dangerSwitch.setChecked(false);
                    break;
            }
            // Below API 16 the icon background is not set at all.
            if (Build.VERSION.SDK_INT >= 16)
                viewHolder.dangerImage.setBackground(context.getResources().getDrawable(dangerIcons.getResourceId(position - position/8, 0)));
            viewHolder.dangerName.setText(dangerTypes.get(position - position/8));

            SharedPreferences.Editor editor = preferences.edit();

            // The switch has already flipped when onClick runs, so isChecked is the new state. The
            // key is removed first and 0 is written back only for off, which keeps on equal to a
            // missing key, matching the -1 default read at bind time.
            viewHolder.dangerSwitch.setOnClickListener(v -> {
                switch (danger) {
                    case DANGER:
                        editor.remove(dangerTypes.get(position - position/8));
                        if (!viewHolder.dangerSwitch.isChecked())
                            editor.putInt(dangerTypes.get(position - position/8), 0);
                        break;
                    case VOICE_DANGER:
                        editor.remove(dangerTypes.get(position - position/8) + " voice");
                        if (!viewHolder.dangerSwitch.isChecked()) {
                            editor.putInt(dangerTypes.get(position - position/8) + " voice", 0);
                            // Turning voice off adds the type to the muted list; turning it on
                            // removes its first match.
                            voiceDangerTypes.add(dangerTypes.get(position - position/8));
                        } else {
                            int index = voiceDangerTypes.indexOf(dangerTypes.get(position - position/8));
                            voiceDangerTypes.remove(index);
                        }
                        // MapManager receives the whole updated list after every voice toggle.
                        MapManager.getInstance().updateDangerVoice(voiceDangerTypes);
                        break;
                }
                // apply updates the in-memory preferences at once and writes to disk in the
                // background, so the rebind below already reads the new value.
                editor.apply();
                // Every bound row is rebound, which re-reads each switch state and also runs the
                // ad branch again for ad rows, starting a new load there.
                notifyDataSetChanged();
            });
        }
    }

    @Override
    public int getItemCount() {
        // Rows 8, 16, 24, ... are ads, so after the first eight types an ad row follows every seven
        // more, and the list never ends on one. For example, 16 types give 16 + 2 = 18 rows with
        // ads at rows 8 and 16, 23 types give 23 + 3 = 26 rows, and 8 or fewer give no ad row.
        return dangerTypes.size() + (dangerTypes.size() - 2)/7;
    }

    /**
     * Accepts 0 for alerts and 1 for voice alerts. Any other value makes values() throw
     * ArrayIndexOutOfBoundsException, and a null Integer throws on unboxing.
     */
    public void setType(Integer danger) {
        this.danger = Danger.values()[danger];
    }

    /**
     * Needs setDangerTypes first. Rebuilds the muted list from scratch, collecting in list order
     * each type whose voice key holds 0.
     */
    public void initVoiceDangerTypes(){
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        voiceDangerTypes = new ArrayList<>();
        for (int i = 0; i < dangerTypes.size(); i++) {
            if (preferences.getInt(dangerTypes.get(i) + " voice", -1) == 0)
                voiceDangerTypes.add(dangerTypes.get(i));
        }
    }

    class ViewHolder extends RecyclerView.ViewHolder{

        ImageView dangerImage;
        TextView dangerName;
        Switch dangerSwitch;
        NativeAppInstallAdView adView;

        ViewHolder(View itemView) {
            super(itemView);
            dangerImage = itemView.findViewById(R.id.danger_image);
            dangerName = itemView.findViewById(R.id.danger_description);
            dangerSwitch = itemView.findViewById(R.id.danger_switch);
            adView = itemView.findViewById(R.id.adview);
        }

    }

    @Override
    public int getItemViewType(int pos) {
        // Each position gets its own view type, so onCreateViewHolder picks the layout from the
        // type alone. A holder is reused only at its own position, which means ad and type views
        // never swap.
        return pos;
    }

    public void setDangerTypes(ArrayList<String> dangerTypes) {
        this.dangerTypes = dangerTypes;
    }

    private float convertDpToPixel(float dp, Context context){
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // Android counts 160 dpi as one pixel per dp: 50 dp at 480 dpi gives 50 × 3 = 150 px, and
        // 1 dp gives 3 px. Callers truncate the result to int.
        float px = dp * (metrics.densityDpi / 160f);
        return px;
    }
}
