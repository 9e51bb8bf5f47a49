/*
 * Shows nine volume percentages, 10 to 90 in steps of 10, and stores the one the user taps under
 * the "volumePercent" preference. Each tap also redraws the list, so configureBackground
 * highlights the row whose percent equals the stored value.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvaren.android.antiradar.R;

public class VolumePercentAdapter extends BaseAdapter {
    private Context context;

    public VolumePercentAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        // Must equal the number of VolumePercent constants, because getView indexes them by
        // position.
        return 9;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the percent; position 4 maps to FIFTY.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the holder kept in the view's tag when a view is recycled.
        ViewHolder viewHolder = new ViewHolder();
        VolumePercent volumePercent = VolumePercent.values()[position];
        if (convertView == null) {
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(R.layout.value_item, parent, false);
            viewHolder.relativeLayout = convertView.findViewById(R.id.relativeLayout);
            viewHolder.value = convertView.findViewById(R.id.value);
            viewHolder.unit = convertView.findViewById(R.id.unit);
            viewHolder.checkIcon = convertView.findViewById(R.id.checkedIcon);
            // The unit never changes, so it is set only when the view is inflated.
            viewHolder.unit.setText(R.string.percent);
            convertView.setTag(viewHolder);
        } else
            viewHolder = (ViewHolder) convertView.getTag();
        // For example, position 0 shows 10 and position 8 shows 90.
        viewHolder.value.setText(String.valueOf(volumePercent.percent));

        //Aпдейт волюм
        SharedPreferences sharedPreference = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreference.edit();
        // Stores this row's percent and redraws all rows so the highlight moves to it.
        viewHolder.relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editor.remove("volumePercent");
                editor.putInt("volumePercent", volumePercent.percent);
                editor.apply();
                notifyDataSetChanged();
            }
        });
        // With nothing stored, 30 is used, so the THIRTY row shows as selected. A stored value that
        // matches no constant highlights no row.
        configureBackground(sharedPreference.getInt("volumePercent", 30), volumePercent.percent, viewHolder);
        return convertView;
    }

    private void configureBackground(int source, int value, ViewHolder viewHolder) {
        // The selected row gets the primary color, white text and a visible check. Every other row
        // is reset to the background and grey, which matters because views are recycled.
        if (source == value) {
            viewHolder.relativeLayout.setBackgroundColor(context.getResources().getColor(R.color.colorPrimary));
            viewHolder.checkIcon.setVisibility(View.VISIBLE);
            viewHolder.value.setTextColor(context.getResources().getColor(R.color.white));
            viewHolder.unit.setTextColor(context.getResources().getColor(R.color.white));
        } else {
            viewHolder.relativeLayout.setBackgroundColor(context.getResources().getColor(R.color.background_color));
            viewHolder.checkIcon.setVisibility(View.INVISIBLE);
            viewHolder.value.setTextColor(context.getResources().getColor(R.color.grey2));
            viewHolder.unit.setTextColor(context.getResources().getColor(R.color.grey2));
        }
    }

    /**
     * Each constant's percent is ten times its ordinal plus one, and the row order follows this
     * declaration order.
     */
    enum VolumePercent {
        TEN(10),
        TWENTY(20),
        THIRTY(30),
        FORTY(40),
        FIFTY(50),
        SIXTY(60),
        SEVENTY(70),
        EIGHTY(80),
        NINETY(90);

        int percent;

        VolumePercent(int percent) {
            this.percent = percent;
        }

    }

    class ViewHolder {
        RelativeLayout relativeLayout;
        TextView value;
        TextView unit;
        ImageView checkIcon;
    }
}
