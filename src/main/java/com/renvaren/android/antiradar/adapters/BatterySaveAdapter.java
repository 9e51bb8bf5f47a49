/*
 * Builds a two-row settings list in which each row has a switch for turning GPS off under one
 * condition, low speed or low battery, plus a tappable area showing the current threshold.
 * onBindViewHolder reads the default SharedPreferences to set the switch, the expansion state, the
 * threshold value, the unit and the titles. It then attaches listeners: the switch writes its
 * boolean preference and expands or collapses the row, and the threshold area calls
 * BatterySaveInterface so the host can open a picker. This adapter only reads the "speed" and
 * "percent" thresholds and writes only "speedGpsLocation" and "batteryGpsLocation".
 */
package com.renvaren.android.antiradar.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.renvaren.android.antiradar.R;
import com.renvaren.android.antiradar.utils.ExpansionLayout;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;

import java.util.ArrayList;

public class BatterySaveAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Must be set through setBatterySaveInterface before a threshold area is tapped, because the
     * row listeners call it without a null check.
     */
    private BatterySaveInterface batterySaveInterface;
    /**
     * disableTitles and lowTitles are parallel lists indexed by adapter position: index 0 holds
     * the speed row's strings and index 1 the battery row's, matching the order of the first two
     * BatterySaveType constants.
     */
    private ArrayList<Integer> disableTitles = new ArrayList<>();
    private ArrayList<Integer> lowTitles = new ArrayList<>();

    private Context context;
    /**
     * Shared by both rows and overwritten on every bind, so it holds the type of the last row
     * bound, not of any particular row.
     */
    private BatterySaveType batterySaveType;
    /**
     * Switch states read on the last bind of each row; the speed value is also updated by its
     * switch listener.
     */
    private Boolean isGpsEnableOnLowSpeed;
    private Boolean isGpsEnableOnLowBattery;

    public BatterySaveAdapter(Context context) {
        this.context = context;
        disableTitles.add(R.string.disable_gps_speed);
        lowTitles.add(R.string.speed_less_than);

        disableTitles.add(R.string.disable_gps_battery);
        lowTitles.add(R.string.battery_less_than);
    }

    public void setBatterySaveInterface(BatterySaveInterface batterySaveInterface) {
        this.batterySaveInterface = batterySaveInterface;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so RecyclerView never hands one row's recycled
        // holder to the other row.
        return position;
    }

    @Override
    public @NonNull
    RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v;
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());

        v = layoutInflater.inflate(R.layout.item_battery_save, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final ViewHolder viewHolder = (ViewHolder) holder;

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this.context);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        // Only positions 0 and 1 occur because getItemCount returns 2, so only the first two of
        // the five constants are ever bound here.
        batterySaveType = BatterySaveType.values()[viewHolder.getAdapterPosition()];
        String language = sharedPreferences.getString("language_key", "en");

        switch (batterySaveType) {
            case DISABLE_GPS_ON_LOW_SPEED:
                isGpsEnableOnLowSpeed = sharedPreferences.getBoolean("speedGpsLocation", false);
                // With language "hy", this row's four text views drop to size 13; the battery row
                // uses 15.
                if (language.equals("hy")) {
                    viewHolder.disableTitle.setTextSize(13);
                    viewHolder.lowTitle.setTextSize(13);
                    viewHolder.value.setTextSize(13);
                    viewHolder.unit.setTextSize(13);
                }
                // The stored speed defaults to 10 and is shown in km/h.
                final int prefSpeed = sharedPreferences.getInt("speed", 10);
                viewHolder.value.setText(String.valueOf(prefSpeed));
                viewHolder.unit.setText(this.context.getText(R.string.kmh));
                viewHolder.lowTitle.setText(lowTitles.get(viewHolder.getAdapterPosition()));
                viewHolder.disableTitle.setText(disableTitles.get(viewHolder.getAdapterPosition()));
                viewHolder.batterySwitch.setChecked(isGpsEnableOnLowSpeed);
                if (isGpsEnableOnLowSpeed) viewHolder.expansionLayout.setExpanded(true);
                break;
            case DISABLE_GPS_ON_LOW_BATTERY:
                isGpsEnableOnLowBattery = sharedPreferences.getBoolean("batteryGpsLocation", false);
                if (language.equals("hy")) {
                    viewHolder.disableTitle.setTextSize(15);
                    viewHolder.lowTitle.setTextSize(15);
                    viewHolder.value.setTextSize(15);
                    viewHolder.unit.setTextSize(15);
                }
                viewHolder.disableTitle.setText(disableTitles.get(viewHolder.getAdapterPosition()));
                viewHolder.batterySwitch.setChecked(isGpsEnableOnLowBattery);
                final int prefPercent = sharedPreferences.getInt("percent", 10);
                viewHolder.value.setText(String.valueOf(prefPercent));
                viewHolder.unit.setText(this.context.getText(R.string.percent));
                viewHolder.lowTitle.setText(lowTitles.get(viewHolder.getAdapterPosition()));
                if (isGpsEnableOnLowBattery) viewHolder.expansionLayout.setExpanded(true);
                break;
        }

                // A second switch on the same type attaches the listeners; each lambda captures
                // this bind's holder and editor.
                switch (batterySaveType) {
                    case DISABLE_GPS_ON_LOW_SPEED:
                        // By the time the click listener runs, the switch has already toggled, so
                        // isChecked gives the new state; the boolean is stored and the expansion
                        // layout is animated to match.
                        viewHolder.batterySwitch.setOnClickListener(view -> {
                            if (viewHolder.batterySwitch.isChecked()) {
                                editor.putBoolean("speedGpsLocation", true);
                                isGpsEnableOnLowSpeed = true;
                                viewHolder.expansionLayout.expand(true);
                            } else {
                                editor.putBoolean("speedGpsLocation", false);
                                isGpsEnableOnLowSpeed = false;
                                viewHolder.expansionLayout.collapse(true);
                            }
                            editor.apply();
                        });
                        viewHolder.relativeLayout.setOnClickListener(view -> {
                            // Re-resolves the type from the holder's current position at tap time,
                            // then asks the host to open the speed screen.
                            batterySaveType = BatterySaveType.values()[viewHolder.getAdapterPosition()];
                            batterySaveInterface.startSpeedActivity();
                        });
                        break;
                    case DISABLE_GPS_ON_LOW_BATTERY:
                        viewHolder.batterySwitch.setChecked(isGpsEnableOnLowBattery);
                        viewHolder.batterySwitch.setOnClickListener(view -> {
                            if (viewHolder.batterySwitch.isChecked()) {
                                editor.putBoolean("batteryGpsLocation", true);
                                viewHolder.expansionLayout.expand(true);
                            } else {
                                editor.putBoolean("batteryGpsLocation", false);
                                viewHolder.expansionLayout.collapse(true);
                            }
                            editor.apply();
                        });
                        // Tapping the battery row's threshold area hands control to the host
                        // through startBatteryPercentActivity.
                        viewHolder.relativeLayout.setOnClickListener(view -> batterySaveInterface.startBatteryPercentActivity());
                        break;
                }
    }

    @Override
    public int getItemCount() {
        // Fixed at two rows, one for each of the first two BatterySaveType constants.
        return 2;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout relativeLayout;
        TextView disableTitle;
        TextView lowTitle;
        Switch batterySwitch;
        ExpansionLayout expansionLayout;
        TextView value;
        TextView unit;
        NativeAppInstallAdView adView;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            relativeLayout = itemView.findViewById(R.id.arrowRelativeLayout);
            disableTitle = itemView.findViewById(R.id.disableTitle);
            lowTitle = itemView.findViewById(R.id.lowTitle);
            batterySwitch = itemView.findViewById(R.id.speedSwitch);
            expansionLayout = itemView.findViewById(R.id.expansionLayout);
            value = itemView.findViewById(R.id.value);
            unit = itemView.findViewById(R.id.unit);
            adView = itemView.findViewById(R.id.adview);
        }
    }

    /**
     * Rows are mapped by ordinal, so DISABLE_GPS_ON_LOW_SPEED and DISABLE_GPS_ON_LOW_BATTERY must
     * stay first and in this order.
     */
    public enum BatterySaveType {
        DISABLE_GPS_ON_LOW_SPEED,
        DISABLE_GPS_ON_LOW_BATTERY,
        SPEED_LESS_THAN,
        BATTERY_LESS_THAN,
        AD
    }

    public interface BatterySaveInterface {
        void startSpeedActivity();

        void startBatteryPercentActivity();
    }
}
