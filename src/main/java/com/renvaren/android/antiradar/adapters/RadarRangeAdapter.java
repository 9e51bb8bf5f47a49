/*
 * Shows five radar-range choices as selectable rows and keeps the chosen one, in metres, in
 * default SharedPreferences under "radarRange". Each bind sets the row's label from its RadarRange
 * constant and styles the row as selected when the stored value equals that constant's metres. It
 * also installs a tap handler that stores the value and rebinds every row so the highlight moves.
 * With nothing stored, 300 counts as selected.
 */
package com.renvaren.android.antiradar.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.renvaren.android.antiradar.R;
import com.renvaren.android.antiradar.utils.RoundRelativeLayoutNormal;

public class RadarRangeAdapter extends RecyclerView.Adapter<RadarRangeAdapter.ViewHolder>{

    /**
     * Row order follows declaration order; each constant carries the metres written to
     * preferences, and AUTO is stored as 800.
     */
    enum RadarRange{
        AUTO(800), HUNDRED(100), THREE_HUNDRED(300), FIVE_HUNDRED(500), THOUSAND(1000);

        int radarRange;

        RadarRange(int radarRange) {
            this.radarRange = radarRange;
        }
    }

    private Context context;

    public RadarRangeAdapter(Context context) {
        this.context = context;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.value_item, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // At bind time the adapter position equals position, so this picks the constant shown in
        // this row.
        RadarRange radarRange = RadarRange.values()[holder.getAdapterPosition()];
        setText(radarRange, holder);

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        // The handler captures this bind's constant and a rebind replaces it, so a recycled holder
        // stores its current row's value.
        holder.relativeLayout.setOnClickListener(click -> {
            editor.remove("radarRange");
            editor.putInt("radarRange", radarRange.radarRange);
            editor.apply();
            // Rebinding all rows restyles both the previously selected row and the new one.
            notifyDataSetChanged();
        });

        // The five constants carry distinct metres, so a stored value matches at most one row;
        // e.g. a stored 800 highlights AUTO.
        configureBackground(sharedPreferences.getInt("radarRange", 300),
                radarRange.radarRange, holder);
    }

    /**
     * AUTO shows no number, only the auto label; THOUSAND shows 1 with the km unit instead of 1000
     * m; the rest show their metres, e.g. FIVE_HUNDRED as 500 m.
     */
    private void setText(RadarRange radarRange, ViewHolder holder){
        switch (radarRange){
            case AUTO:
                holder.value.setText("");
                holder.unit.setText(context.getText(R.string.auto));
                break;
            case THOUSAND:
                holder.unit.setText(R.string.km);
                holder.value.setText(String.valueOf(1));
                break;
            default:
                holder.unit.setText(R.string.m);
                holder.value.setText(String.valueOf(radarRange.radarRange));
        }
    }

    /**
     * The selected row gets the primary background, a visible check icon and white text; every
     * other row is reset to a white background, hidden icon and primary-coloured text, which also
     * clears styling left on a recycled holder.
     */
    private void configureBackground(int storedRadarRangeValue, int radarRange, ViewHolder holder){
        if(storedRadarRangeValue == radarRange){
            holder.relativeLayout.setBackgroundColor(R.color.colorPrimary, context);
            holder.checkIcon.setVisibility(View.VISIBLE);
            holder.value.setTextColor(context.getResources().getColor(R.color.white));
            holder.unit.setTextColor(context.getResources().getColor(R.color.white));
        } else {
            holder.relativeLayout.setBackgroundColor(R.color.white, context);
            holder.checkIcon.setVisibility(View.INVISIBLE);
            holder.value.setTextColor(context.getResources().getColor(R.color.colorPrimary));
            holder.unit.setTextColor(context.getResources().getColor(R.color.colorPrimary));
        }
    }

    @Override
    public int getItemCount() {
        return RadarRange.values().length;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        RoundRelativeLayoutNormal relativeLayout;
        TextView value, unit;
        ImageView checkIcon;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            relativeLayout = itemView.findViewById(R.id.relativeLayout);
            value = itemView.findViewById(R.id.value);
            unit = itemView.findViewById(R.id.unit);
            checkIcon = itemView.findViewById(R.id.checkedIcon);
        }
    }
}
