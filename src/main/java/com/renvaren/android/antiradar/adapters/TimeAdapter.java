/*
 * Supplies a list of three minute choices (5, 10 and 20) and keeps one of them as the stored
 * selection. getView maps each position to a Time constant and shows its number with the minute
 * unit. A tap writes that number under the "time" key of the default shared preferences, then
 * redraws the list. Every redraw reads the key back, defaulting to 5, and configureBackground
 * highlights the row whose value matches, so that preference is the only selection state.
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

public class TimeAdapter extends BaseAdapter{

    /**
     * Positions map to constants by declaration order, so position 0 is 5, position 1 is 10 and
     * position 2 is 20.
     */
    enum Time{
        FIVE(5), TEN(10), TWENTY(20);

        private int value;

        public int getValue() {
            return value;
        }

        Time(int value) {
            this.value = value;
        }
    }

    private Context context;

    public TimeAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        // Equal to the number of Time constants; a larger count would index past Time.values() in
        // getView.
        return 3;
    }

    @Override
    public Object getItem(int i) {
        // No item object is returned; each row is built from its position alone.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder = new ViewHolder();
        // For position 1 this gives TEN, so the row shows "10".
        Time time = Time.values()[position];
        // A freshly inflated row looks up its child views once and caches them in its tag; a
        // recycled row takes the cached holder instead.
        if(view == null){
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.value_item, viewGroup, false);
            viewHolder.relativeLayout = view.findViewById(R.id.relativeLayout);
            viewHolder.value = view.findViewById(R.id.value);
            viewHolder.unit = view.findViewById(R.id.unit);
            viewHolder.checkIcon = view.findViewById(R.id.checkedIcon);
            // The unit label is the same on every row, so it is set only when a row is inflated.
            viewHolder.unit.setText(context.getText(R.string.minute));
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        viewHolder.value.setText(String.valueOf(time.getValue()));

        // store the chosen time on click and highlight the selected item
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        final SharedPreferences.Editor editor = sharedPreferences.edit();
        viewHolder.relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Removal and the new value go through the same editor, so the stored value ends
                // up as the tapped number; apply saves it without blocking.
                editor.remove("time");
                editor.putInt("time", time.getValue());
                editor.apply();
                // The redraw makes every visible row re-read the key, which moves the highlight to
                // the tapped row.
                notifyDataSetChanged();
            }
        });
        // With no stored key the default of 5 highlights the first row.
        configureBackground(sharedPreferences.getInt("time", 5), time.getValue(), viewHolder);

        return view;
    }

    class ViewHolder {
        RelativeLayout relativeLayout;
        TextView value;
        TextView unit;
        ImageView checkIcon;
    }

    /**
     * Both branches set every property, because a recycled row may still carry the other state.
     * The selected row gets the primary color, white text and a visible check. Other rows get the
     * plain background and grey text, and the check becomes INVISIBLE so the row keeps its size.
     */
    private void configureBackground(int timeFromPref, int time, ViewHolder viewHolder){
        if(timeFromPref == time){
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
}
