/*
 * Lists three speed choices, 5, 10 and 20 km/h, for an AdapterView and keeps the chosen one under
 * "speed" in default SharedPreferences. getView reuses a recycled row's cached views through its
 * tag and writes the number. It then installs a tap handler that stores the value and calls
 * notifyDataSetChanged so the visible rows are redrawn, and highlights the row whose value matches
 * the stored one.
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

public class SpeedAdapter extends BaseAdapter {
    /**
     * Declaration order is row order; getValue is the km/h number both shown and stored.
     */
    enum Speed{
        FIVE(5), TEN(10), TWENTY(20);

        private int value;

        public int getValue() {
            return value;
        }

        Speed(int value) {
            this.value = value;
        }
    }

    private Context context;

    public SpeedAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return Speed.values().length;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // On a recycled row this fresh holder is replaced by the one kept in the view's tag.
        ViewHolder viewHolder = new ViewHolder();
        Speed speed = Speed.values()[position];

        // Only a newly inflated row looks its views up; the holder is then stored as the tag so
        // later calls skip the lookups.
        if(convertView == null){
            LayoutInflater layoutInflater = (LayoutInflater) context.
                    getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.
                    inflate(R.layout.value_item, parent, false);

            viewHolder.relativeLayout = convertView.findViewById(R.id.relativeLayout);
            viewHolder.value = convertView.findViewById(R.id.value);
            viewHolder.unit = convertView.findViewById(R.id.unit);
            viewHolder.checkIcon = convertView.findViewById(R.id.checkedIcon);

            // The unit is written only when the view is first inflated; the value on every call.
            viewHolder.unit.setText(context.getText(R.string.kmh));

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Set on every call because a recycled row may have shown a different speed.
        viewHolder.value.setText(String.valueOf(speed.getValue()));

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        // Each getView call replaces the handler, so a recycled row stores the speed of the
        // position it now shows.
        viewHolder.relativeLayout.setOnClickListener(click -> {
            editor.remove("speed");
            editor.putInt("speed", speed.getValue());
            editor.apply();
            notifyDataSetChanged();
        });

        // With no stored value, 10 (LowActivityManager's default) counts as selected.
        configureBackground(sharedPreferences.getInt("speed", 10),
                speed.getValue(), viewHolder);

        return convertView;
    }

    /**
     * Both branches set every colour and the icon, so a recycled row loses any highlight left from
     * its previous position.
     */
    private void configureBackground(int storedSpeedValue, int speedValue, ViewHolder holder){
        if(storedSpeedValue == speedValue){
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
     * Holds the row's looked-up views and is kept as the row's tag.
     */
    class ViewHolder{
        RoundRelativeLayoutNormal relativeLayout;
        TextView value, unit;
        ImageView checkIcon;


    }
}
