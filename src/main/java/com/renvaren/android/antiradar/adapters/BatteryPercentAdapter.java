/*
 * Shows a fixed three-row list of battery percentages (5, 10 and 20) and lets the user pick one,
 * storing the choice as the int preference "percent" in the default SharedPreferences. getView
 * binds each row from the Percent constant at its position and attaches a click listener that
 * writes that row's value and calls notifyDataSetChanged. It then highlights the row whose value
 * matches the stored preference. Every row rereads the preference on each bind, so the adapter
 * keeps no selection field of its own.
 */
package com.renvaren.android.antiradar.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvaren.android.antiradar.R;
import com.renvaren.android.antiradar.utils.RoundRelativeLayoutNormal;

public class BatteryPercentAdapter extends BaseAdapter {

    Context context;

    public BatteryPercentAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        // Must not exceed the number of Percent constants, because getView indexes
        // Percent.values() by position; a larger count would throw ArrayIndexOutOfBoundsException.
        return 3;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh holder is built on every call; for a recycled row its fields are copied from the
        // holder in the view's tag, so the holder tagged at inflation is the one that lasts.
        final BatteryPercentAdapter.ViewHolder holder = new BatteryPercentAdapter.ViewHolder();
        // Position maps to a constant in declaration order, e.g. position 2 gives TWENTY with
        // value 20.
        final Percent percent = Percent.values()[position];
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.value_item, parent, false);
            holder.relativeLayout = convertView.findViewById(R.id.relativeLayout);
            holder.value = convertView.findViewById(R.id.value);
            holder.unit = convertView.findViewById(R.id.unit);
            holder.checkIcon = convertView.findViewById(R.id.checkedIcon);
            // The unit label is set only when the row is inflated, since it is the same for every
            // row.
            holder.unit.setText(context.getText(R.string.percent));
            convertView.setTag(holder);
        } else {
            final BatteryPercentAdapter.ViewHolder tempHolder = (BatteryPercentAdapter.ViewHolder) convertView.getTag();
            holder.relativeLayout = tempHolder.relativeLayout;
            holder.value = tempHolder.value;
            holder.unit = tempHolder.unit;
            holder.checkIcon = tempHolder.checkIcon;
        }
        holder.value.setText(String.valueOf(percent.getValue()));

        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this.context);
        final SharedPreferences.Editor editor = sharedPreferences.edit();

        // apply writes to disk asynchronously but updates the in-memory preferences at once, so
        // the rebind after notifyDataSetChanged already reads the new value and the tapped row
        // turns selected.
        holder.relativeLayout.setOnClickListener(v -> {
            editor.remove("percent");
            editor.putInt("percent", percent.getValue());
            editor.apply();
            notifyDataSetChanged();
        });

        // Until "percent" has been written, 10 is treated as stored, so TEN shows as selected.
        configureBackground(sharedPreferences.getInt("percent", 10), percent.getValue(), holder);
        return convertView;
    }

    /**
     * A match gets the primary background, a visible check icon and white text; any other row gets
     * a white background, primary-colored text and an INVISIBLE check icon, which keeps its space
     * in the layout.
     */
    private void configureBackground(int prefPercent, int percentValue, BatteryPercentAdapter.ViewHolder holder) {
        if (prefPercent == percentValue) {
            holder.relativeLayout.setBackgroundColor(R.color.colorPrimary, context);
            holder.checkIcon.setVisibility(View.VISIBLE);
            holder.value.setTextColor(this.context.getResources().getColor(R.color.white));
            holder.unit.setTextColor(this.context.getResources().getColor(R.color.white));
        } else {
            holder.relativeLayout.setBackgroundColor(R.color.white, context);
            holder.checkIcon.setVisibility(View.INVISIBLE);
            holder.value.setTextColor(this.context.getResources().getColor(R.color.colorPrimary));
            holder.unit.setTextColor(this.context.getResources().getColor(R.color.colorPrimary));
        }
    }

    enum Percent {
        FIVE(5),
        TEN(10),
        TWENTY(20);

        private int value;

        public int getValue() {
            return value;
        }

        Percent(int value) {
            this.value = value;
        }
    }

    class ViewHolder {
        RoundRelativeLayoutNormal relativeLayout;
        TextView value;
        TextView unit;
        ImageView checkIcon;
    }
}
