/*
 * Shows a caller-supplied list of speed limits as selectable rows and keeps the chosen one under
 * "speedLimit" in default SharedPreferences. Row 0 shows a "no limit" label instead of its number,
 * but tapping it still stores speedLimits.get(0). Each bind compares the stored value with the
 * row's list value to decide the highlight; when nothing is stored, 70 is used.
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

import java.util.ArrayList;

public class SpeedLimitAdapter extends RecyclerView.Adapter<SpeedLimitAdapter.ViewHolder>{
    /**
     * Must be set through setSpeedLimits before the RecyclerView asks for its count, since
     * getItemCount reads its size; entry i is the value stored for row i.
     */
    private ArrayList<Integer> speedLimits;
    private Context context;

    /**
     * Keeps the given list itself, with no notify call, so replacing or changing it after
     * attachment needs a notify call for the rows to update.
     */
    public void setSpeedLimits(ArrayList<Integer> speedLimits) {
        this.speedLimits = speedLimits;
    }

    public SpeedLimitAdapter(Context context) {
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
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        // Row 0 gets the no-limit label, shrunk to 15sp when the stored language is "hy".
        if(holder.getAdapterPosition() == 0){
            String language = sharedPreferences.getString("language_key", "es");
            if(language.equals("hy"))
                holder.value.setTextSize(15);
            holder.value.setText(R.string.no_limit);
        }
        else {
            // Restores the layout's 18sp in case this holder was shrunk as row 0.
            holder.value.setTextSize(18);
            holder.value.setText(String.valueOf(speedLimits.get(holder.getAdapterPosition())));
        }

        // The position is read at click time, so the stored value follows the holder's current
        // position. notifyDataSetChanged redraws every row to move the highlight; until that
        // layout the position is unknown and a tap is ignored.
        holder.relativeLayout.setOnClickListener(click -> {
            if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) return;
            editor.remove("speedLimit");
            editor.putInt("speedLimit", speedLimits.get(holder.getAdapterPosition()));
            editor.apply();
            notifyDataSetChanged();
        });

        // Highlights every row whose list value equals the stored one; e.g. with nothing stored
        // and 70 at index 2, row 2 is selected, and if the list holds no 70, no row is. Duplicate
        // values would highlight every matching row.
        configureBackground(sharedPreferences.getInt("speedLimit",70), speedLimits.get(holder.getAdapterPosition()), holder);
    }

    @Override
    public int getItemCount() {
        return speedLimits.size();
    }

    /**
     * The else branch resets the background, icon and both text colours, so a recycled holder
     * drops its previous highlight.
     */
    private void configureBackground(int storedSpeedLimitValue, int speedLimit, ViewHolder holder){
        if(storedSpeedLimitValue == speedLimit){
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

    /**
     * View references are looked up once per inflated row and reused on every bind.
     */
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
