/*
 * Builds the voice settings list, one row per VoiceType constant. Each constant's ordinal serves
 * as the adapter position and as the view type, so the enum's declaration order is the list order.
 * onCreateViewHolder picks one of five layouts for the row's group. onBindViewHolder fills the
 * title or starts an ad load, then hands the holder to the constant's onClick, which ties the
 * row's controls to default SharedPreferences keys; the switch rows other than call notifications
 * also tell MapManager after each change. Turning on call notifications goes through a
 * VoiceControlInterface that the host must register, and that object is also stored on the shared
 * enum constants.
 */
package com.renvaren.android.antiradar.adapters;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.renvaren.android.antiradar.R;
import com.renvaren.android.antiradar.activities.VoiceNoticeActivity;
import com.renvaren.android.antiradar.activities.VoiceTypeActivity;
import com.renvaren.android.antiradar.activities.VolumePercentActivity;
import com.renvaren.android.antiradar.manager.MapManager;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;

public class VoiceControlAdapter extends RecyclerView.Adapter<VoiceControlAdapter.ViewHolder> {
    /**
     * Used for string lookups, preferences, dp conversion, the ad loader and starting the settings
     * screens, and passed on to each constant's onClick.
     */
    private Context context;

    /**
     * Section headers, indexed by the switch in onBindViewHolder in the order VOICE, VOLUME, CALL,
     * SOUND; those indexes follow this array's order, not the enum's.
     */
    private int[] titles = {R.string.voice, R.string.volume,
            R.string.call, R.string.sound};
    /**
     * Row labels for the switch and arrow rows, picked in onBindViewHolder by fixed index:
     * VOICE_TYPE uses index 2 and BEEP_AFTER_DANGER uses index 7, so inserting an entry shifts
     * every later label.
     */
    private int[] functionTitles = {R.string.enable_voice, R.string.voice_notices,
            R.string.voice_type, R.string.notify_during_call,
            R.string.reduce_volume, R.string.speak_distance,
            R.string.enable_beep, R.string.beep_after_danger};
    /**
     * Overwritten on every create and bind call, so it only holds the type of the row handled most
     * recently; each of those methods reads it right after setting it.
     */
    private VoiceType voiceType;
    /**
     * Passed to each bound constant in onBindViewHolder; null until setVoiceControlInterface is
     * called.
     */
    private VoiceControlInterface voiceControlInterface;

    public VoiceControlAdapter(Context context) {
        this.context = context;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // viewType equals the position (see getItemViewType), so it indexes the enum directly; for
        // example, viewType 6 is SEEK_BAR and gets volume_item.
        voiceType = VoiceType.values()[viewType];
        // Together the five groups below cover all fifteen constants, each exactly once, so
        // exactly one branch assigns the holder.
        ViewHolder viewHolder = null;
        // Switch rows, whose voiceSwitch is wired up by onClick.
        if (voiceType == VoiceType.ENABLE_VOICE
                || voiceType == VoiceType.SPEAK_DISTANCE
                || voiceType == VoiceType.ENABLE_BEEP
                || voiceType == VoiceType.BEEP_AFTER_DANGER || voiceType == VoiceType.NOTIFY_DURING_CALL) {
            LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
            View view = layoutInflater.inflate(R.layout.switch_function_item, parent, false);
            viewHolder = new ViewHolder(view);
        }

        // Header rows; only their title is set and no listener is attached.
        if (voiceType == VoiceType.VOICE || voiceType == VoiceType.VOLUME || voiceType == VoiceType.CALL || voiceType == VoiceType.SOUND) {
            LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
            View view = layoutInflater.inflate(R.layout.title_item, parent, false);
            viewHolder = new ViewHolder(view);
        }

        // Arrow rows, which open another screen when arrowRelativeLayout is tapped.
        if (voiceType == VoiceType.VOICE_NOTICES || voiceType == VoiceType.VOICE_TYPE || voiceType == VoiceType.REDUCE_VOLUME) {
            LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
            View view = layoutInflater.inflate(R.layout.arrow_function_item, parent, false);
            viewHolder = new ViewHolder(view);
        }

        if (voiceType == VoiceType.SEEK_BAR) {
            LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
            View view = layoutInflater.inflate(R.layout.volume_item, parent, false);
            viewHolder = new ViewHolder(view);
        }

        // Both ad slots share one layout; they differ only in what their failure callback resets.
        if (voiceType == VoiceType.AD1 || voiceType == VoiceType.AD2) {
            LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
            View view = layoutInflater.inflate(R.layout.adview_item, parent, false);
            viewHolder = new ViewHolder(view);
        }
        return viewHolder;
    }

    /**
     * Must be set before a NOTIFY_DURING_CALL switch is turned on, because that tap calls
     * requestPermission. The value reaches the enum constants only when a row is bound, and the
     * click handler reads the constant's field at tap time.
     */
    public void setVoiceControlInterface(VoiceControlInterface voiceControlInterface) {
        this.voiceControlInterface = voiceControlInterface;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Position equals ordinal, so the same constant is chosen here as in onCreateViewHolder.
        voiceType = VoiceType.values()[position];
        SharedPreferences sharedPreference = PreferenceManager.getDefaultSharedPreferences(context);
        // Sets the text of header and function rows or starts an ad load; SEEK_BAR and VOLUME's
        // controls are handled entirely in onClick.
        switch (voiceType) {
            case VOICE:
                // Header rows index titles; function rows index functionTitles.
                holder.title.setText(context.getText(titles[0]));
                break;
            case ENABLE_VOICE:
                holder.title.setText(context.getText(functionTitles[0]));
                break;
            case VOICE_NOTICES:
                holder.title.setText(context.getText(functionTitles[1]));
                break;
            case VOICE_TYPE:
                holder.title.setText(context.getText(functionTitles[2]));
                break;
            case VOLUME:
                holder.title.setText(context.getText(titles[1]));
                break;
            case CALL:
                holder.title.setText(context.getText(titles[2]));
                break;
            case NOTIFY_DURING_CALL:
                holder.title.setText(context.getText(functionTitles[3]));
                break;
            case REDUCE_VOLUME:
                holder.title.setText(context.getText(functionTitles[4]));
                break;
            case SOUND:
                holder.title.setText(context.getText(titles[3]));
                break;
            case SPEAK_DISTANCE:
                holder.title.setText(context.getText(functionTitles[5]));
                break;
            case ENABLE_BEEP:
                holder.title.setText(context.getText(functionTitles[6]));
                break;
            case BEEP_AFTER_DANGER:
                holder.title.setText(context.getText(functionTitles[7]));
                break;
            case AD1:
                // Collapses the slot to zero size and hides it until a content ad arrives, so a
                // slow, failed or disabled load leaves no gap in the list.
                holder.adView.getLayoutParams().width = 0;
                holder.adView.getLayoutParams().height = 0;
                holder.adView.setVisibility(View.INVISIBLE);
                // Listeners are registered for both app-install and content ads, but only a
                // content ad is shown.
                AdLoader adLoader = new AdLoader.Builder(context, "ca-app-pub-0000000000000000/0000000000")
                        .forAppInstallAd(nativeAppInstallAd -> {
                            holder.adView.getLayoutParams().width = 0;
                            holder.adView.getLayoutParams().height = 0;
                            holder.adView.setVisibility(View.INVISIBLE);
                        }).forContentAd(nativeContentAd -> {
                            // Expands the slot to full width and 50dp tall; for example, at
                            // densityDpi 480 the height is 50 * 3 = 150 px and the bottom margin
                            // below is 3 px.
                            holder.adView.getLayoutParams().width = RelativeLayout.LayoutParams.MATCH_PARENT;
                            holder.adView.getLayoutParams().height = (int) convertDpToPixel((float) 50.0, context);
                            holder.adView.setVisibility(View.VISIBLE);
                            // The margin is set on the same params object, which is then passed
                            // back through setLayoutParams so the new size and margin take effect
                            // on layout.
                            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) holder.adView.getLayoutParams();
                            layoutParams.bottomMargin = (int) convertDpToPixel((float) 1.0, context);
                            holder.adView.setLayoutParams(layoutParams);
                            // The asset views are registered and filled first, and setNativeAd
                            // comes last. The image view takes the first entry of the ad's image
                            // list, so the ad is expected to carry at least one image.
                            holder.adView.setHeadlineView(holder.adView.findViewById(R.id.headline));
                            holder.adView.setImageView(holder.adView.findViewById(R.id.imageview));
                            holder.adView.setCallToActionView(holder.adView.findViewById(R.id.description));
                            ((TextView) holder.adView.getHeadlineView())
                                    .setText(nativeContentAd.getHeadline());
                            ((TextView) holder.adView.getCallToActionView())
                                    .setText(nativeContentAd.getCallToAction());
                            ((ImageView) holder.adView.getImageView())
                                    .setImageDrawable(nativeContentAd.getImages().get(0).getDrawable());
                            holder.adView.setNativeAd(nativeContentAd);
                        })
                        .withAdListener(new AdListener() {
                            @Override
                            public void onAdFailedToLoad(int errorCode) {
                                // A failed load only zeroes the size; the slot was already hidden
                                // at bind time.
                                holder.adView.getLayoutParams().width = 0;
                                holder.adView.getLayoutParams().height = 0;
                            }
                        })
                        .withNativeAdOptions(new NativeAdOptions.Builder()
                                .build()).build();
                // The "ad" preference defaults to true, so ads load unless it is stored as false;
                // otherwise the slot stays collapsed.
                if (sharedPreference.getBoolean("ad", true))
                    adLoader.loadAd(new AdRequest.Builder().build());
                break;
            case AD2:
                // Same flow as AD1, except for the failure callback below.
                holder.adView.getLayoutParams().width = 0;
                holder.adView.getLayoutParams().height = 0;
                holder.adView.setVisibility(View.INVISIBLE);
                AdLoader adLoader1 = new AdLoader.Builder(context, "ca-app-pub-0000000000000000/0000000000")
                        .forAppInstallAd(nativeAppInstallAd -> {
                            holder.adView.getLayoutParams().width = 0;
                            holder.adView.getLayoutParams().height = 0;
                            holder.adView.setVisibility(View.INVISIBLE);
                        }).forContentAd(nativeContentAd -> {
                            holder.adView.getLayoutParams().width = RelativeLayout.LayoutParams.MATCH_PARENT;
                            holder.adView.getLayoutParams().height = (int) convertDpToPixel((float) 50.0, context);
                            holder.adView.setVisibility(View.VISIBLE);
                            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) holder.adView.getLayoutParams();
                            layoutParams.bottomMargin = (int) convertDpToPixel((float) 1.0, context);
                            holder.adView.setLayoutParams(layoutParams);
                            holder.adView.setHeadlineView(holder.adView.findViewById(R.id.headline));
                            holder.adView.setImageView(holder.adView.findViewById(R.id.imageview));
                            holder.adView.setCallToActionView(holder.adView.findViewById(R.id.description));
                            ((TextView) holder.adView.getHeadlineView())
                                    .setText(nativeContentAd.getHeadline());
                            ((TextView) holder.adView.getCallToActionView())
                                    .setText(nativeContentAd.getCallToAction());
                            ((ImageView) holder.adView.getImageView())
                                    .setImageDrawable(nativeContentAd.getImages().get(0).getDrawable());
                            holder.adView.setNativeAd(nativeContentAd);
                        })
                        .withAdListener(new AdListener() {
                            @Override
                            public void onAdFailedToLoad(int errorCode) {
                                // Unlike AD1, a failure here also drops the bottom margin, and
                                // setLayoutParams reapplies the params.
                                holder.adView.getLayoutParams().width = 0;
                                holder.adView.getLayoutParams().height = 0;
                                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) holder.adView.getLayoutParams();
                                layoutParams.bottomMargin = 0;
                                holder.adView.setLayoutParams(layoutParams);
                            }
                        })
                        .withNativeAdOptions(new NativeAdOptions.Builder()
                                .build()).build();
                if (sharedPreference.getBoolean("ad", true))
                    adLoader1.loadAd(new AdRequest.Builder().build());
                break;
        }
        // An enum constant is a single shared instance, so whichever adapter binds the row last
        // sets the listener for every user of that constant.
        voiceType.setVoiceControlInterface(voiceControlInterface);
        // Despite its name, this runs at bind time: it only attaches listeners and sets the
        // control's initial state.
        voiceType.onClick(voiceType, holder, context);
    }

    /**
     * Converts dp to px by scaling with densityDpi / 160; for example, 1dp at densityDpi 320 gives
     * 2 px. Callers truncate the result with an int cast.
     */
    private float convertDpToPixel(float dp, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float px = dp * (metrics.densityDpi / 160f);
        return px;
    }

    @Override
    public int getItemCount() {
        // One row per constant, fifteen in all.
        return VoiceType.values().length;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position has its own view type, so RecyclerView only reuses a holder for the same
        // row, and onCreateViewHolder can tell the row from viewType alone.
        return position;
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, which in this fixed list also identify the constant.
        return position;
    }

    /**
     * Declaration order defines the list, because the ordinal is the position, view type and item
     * id; moving a constant moves its row.
     */
    enum VoiceType {
        VOICE,
        ENABLE_VOICE,
        VOICE_NOTICES,
        AD1,
        VOICE_TYPE,
        VOLUME,
        SEEK_BAR,
        CALL, NOTIFY_DURING_CALL, REDUCE_VOLUME,
        SOUND,
        AD2,
        SPEAK_DISTANCE,
        ENABLE_BEEP,
        BEEP_AFTER_DANGER;

        /**
         * Shared by every adapter, since the constants are singletons; onBindViewHolder writes it,
         * and the NOTIFY_DURING_CALL switch reads it when turned on.
         */
        VoiceControlInterface voiceControlInterface;

        public void setVoiceControlInterface(VoiceControlInterface voiceControlInterface) {
            this.voiceControlInterface = voiceControlInterface;
        }

        /**
         * Called from onBindViewHolder with this constant as voiceType. It attaches listeners for
         * rows that take input and sets their initial state from default SharedPreferences. VOICE,
         * CALL, SOUND, AD1 and AD2 have no case and get nothing.
         */
        public void onClick(VoiceType voiceType, ViewHolder viewHolder, Context context) {
            SharedPreferences sharedPreference = PreferenceManager.getDefaultSharedPreferences(context);
            switch (voiceType) {
                case ENABLE_VOICE:
                    // This is a click listener rather than a checked-change listener, so the
                    // setChecked call below does not write the preference or notify MapManager;
                    // only a user's tap does.
                    viewHolder.voiceSwitch.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            SharedPreferences.Editor editor = sharedPreference.edit();
                            if (viewHolder.voiceSwitch.isChecked()) {
                                // A remove followed by a put in the same editor leaves the key
                                // holding the new value. apply updates the in-memory preferences
                                // at once, so a preference read made during the MapManager call
                                // sees it.
                                editor.remove("voice");
                                editor.putBoolean("voice", true);
                            } else {
                                editor.remove("voice");
                                editor.putBoolean("voice", false);
                            }
                            editor.apply();
                            MapManager.getInstance().enableVoice(context);
                        }
                    });
                    // A missing key counts as on, so voice is enabled by default.
                    if (sharedPreference.getBoolean("voice", true)) viewHolder.voiceSwitch.setChecked(true);
                    else viewHolder.voiceSwitch.setChecked(false);
                    break;
                case VOICE_NOTICES:
                    viewHolder.arrowRelativeLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, VoiceNoticeActivity.class);
                            context.startActivity(intent);
                        }
                    });
                    break;
                case VOICE_TYPE:
                    viewHolder.arrowRelativeLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, VoiceTypeActivity.class);
                            context.startActivity(intent);
                        }
                    });
                    break;
                // Header row; nothing to wire.
                case VOLUME:
                    break;
                case NOTIFY_DURING_CALL:
                    // On asks for the phone-state permission; the fragment stores the answer.
                    viewHolder.voiceSwitch.setOnClickListener(v -> {
                        // Turning the switch off writes false at once; turning it on does not
                        // touch the key here.
                        if (viewHolder.voiceSwitch.isChecked())
                            voiceControlInterface.requestPermission();
                        else
                            sharedPreference.edit().putBoolean("notifyDuringCall", false).apply();
                    });
                    // Defaults to off, unlike the other switches, which default to on.
                    viewHolder.voiceSwitch.setChecked(sharedPreference.getBoolean("notifyDuringCall", false));
                    break;
                case REDUCE_VOLUME:
                    viewHolder.arrowRelativeLayout.setOnClickListener(v -> context.startActivity(new Intent(context, VolumePercentActivity.class)));
                    break;
                case SEEK_BAR:
                    // One editor is shared by every progress callback of this bar.
                    SharedPreferences.Editor editor = sharedPreference.edit();
                    // Progress is restored before the listener is attached, so restoring it does
                    // not write back; a missing key gives 30.
                    viewHolder.seekBar.setProgress(sharedPreference.getInt("volume", 30));
                    viewHolder.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                        @Override
                        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                            // Saves every change, whether from the user or from code, because
                            // fromUser is not checked.
                            editor.putInt("volume", seekBar.getProgress());
                            editor.apply();
                        }

                        @Override
                        public void onStartTrackingTouch(SeekBar seekBar) {

                        }

                        @Override
                        public void onStopTrackingTouch(SeekBar seekBar) {

                        }
                    });
                    break;
                // Same pattern as ENABLE_VOICE, using key speakDistance, default on.
                case SPEAK_DISTANCE:
                    viewHolder.voiceSwitch.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            SharedPreferences.Editor editor = sharedPreference.edit();
                            if (viewHolder.voiceSwitch.isChecked()) {
                                editor.remove("speakDistance");
                                editor.putBoolean("speakDistance", true);
                            } else {
                                editor.remove("speakDistance");
                                editor.putBoolean("speakDistance", false);
                            }
                            editor.apply();
                            MapManager.getInstance().enableSpeakDistanceSound(context);
                        }
                    });
                    if (sharedPreference.getBoolean("speakDistance", true)) viewHolder.voiceSwitch.setChecked(true);
                    else viewHolder.voiceSwitch.setChecked(false);
                    break;
                // Same pattern, using key beepBeforeDanger; this row's label is enable_beep.
                case ENABLE_BEEP:
                    viewHolder.voiceSwitch.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            SharedPreferences.Editor editor = sharedPreference.edit();
                            if (viewHolder.voiceSwitch.isChecked()) {
                                editor.remove("beepBeforeDanger");
                                editor.putBoolean("beepBeforeDanger", true);
                            } else {
                                editor.remove("beepBeforeDanger");
                                editor.putBoolean("beepBeforeDanger", false);
                            }
                            editor.apply();
                            MapManager.getInstance().enableBeepBeforeDanger(context);
                        }
                    });
                    if (sharedPreference.getBoolean("beepBeforeDanger", true)) viewHolder.voiceSwitch.setChecked(true);
                    else viewHolder.voiceSwitch.setChecked(false);
                    break;
                // Same pattern, using key beepAfterDanger.
                case BEEP_AFTER_DANGER:
                    viewHolder.voiceSwitch.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            SharedPreferences.Editor editor = sharedPreference.edit();
                            if (viewHolder.voiceSwitch.isChecked()) {
                                editor.remove("beepAfterDanger");
                                editor.putBoolean("beepAfterDanger", true);
                            } else {
                                editor.remove("beepAfterDanger");
                                editor.putBoolean("beepAfterDanger", false);
                            }
                            editor.apply();
                            MapManager.getInstance().enableBeepAfterDanger(context);
                        }
                    });
                    if (sharedPreference.getBoolean("beepAfterDanger", true)) viewHolder.voiceSwitch.setChecked(true);
                    else viewHolder.voiceSwitch.setChecked(false);
                    break;

            }

        }
    }

    /**
     * Implemented by the host; called only when the NOTIFY_DURING_CALL switch is turned on.
     */
    public interface VoiceControlInterface {
        void requestPermission();
    }

    /**
     * One holder class serves all five layouts. findViewById returns null for an id the inflated
     * layout lacks, so each row type may only touch the fields its own layout defines; for
     * example, binding reads adView only for the ad rows.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView value;
        TextView unit;
        RelativeLayout arrowRelativeLayout;
        Switch voiceSwitch;
        NativeAppInstallAdView adView;
        SeekBar seekBar;

        ViewHolder(View view) {
            super(view);
            arrowRelativeLayout = view.findViewById(R.id.arrowRelativeLayout);
            title = view.findViewById(R.id.title);
            voiceSwitch = view.findViewById(R.id.speedSwitch);
            value = view.findViewById(R.id.value);
            unit = view.findViewById(R.id.unit);
            adView = view.findViewById(R.id.adview);
            seekBar = view.findViewById(R.id.seekBar);
        }
    }
}
