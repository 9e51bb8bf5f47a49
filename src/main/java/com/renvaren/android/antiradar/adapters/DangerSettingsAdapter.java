/*
 * Shows a grid of danger categories, each an icon and a title taken by position from arrays the
 * caller supplies, and reports the user's choice to a GridAdapterInterface. The selected position
 * is kept in the field pos. A tap stores the tapped position and sends the host three values
 * derived from it: speed-control visibility, a direction type and a type code. It then calls
 * notifyDataSetChanged so every cell rebinds and the highlight moves to the tapped cell. setTopics
 * and setIcons must be called before the grid asks for its count or views, and the two arrays are
 * read at the same positions.
 */
package com.renvaren.android.antiradar.adapters;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvaren.android.antiradar.R;

public class DangerSettingsAdapter extends BaseAdapter {

    private Context context;
    private TypedArray icons;
    private String[] topics;
    private GridAdapterInterface gridAdapterInterface;
    /**
     * Index of the selected cell; it starts at 0, so the first cell is highlighted before any tap,
     * although nothing is sent to the host until a cell is tapped.
     */
    private int pos = 0;

    public DangerSettingsAdapter(Context context) {
        this.context = context;
    }

    public void setGridAdapterInterface(GridAdapterInterface gridAdapterInterface) {
        this.gridAdapterInterface = gridAdapterInterface;
    }

    public void setTopics(String[] topics) {
        this.topics = topics;
    }

    public void setIcons(TypedArray icons) {
        this.icons = icons;
    }

    @Override
    public int getCount() {
        // The count comes from topics alone, so topics must be set first (a null array throws
        // here) and icons must hold at least as many entries.
        return this.topics.length;
    }

    @Override
    public Object getItem(int position) {
        // Cells are bound by position straight from the arrays, so no item object is needed.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.camera_item, parent, false);
            holder = new ViewHolder();
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The three views are looked up again on every call, recycled or not, and stored in the
        // holder.
        holder.relativeLayout = convertView.findViewById(R.id.relative_layout);
        holder.icon = convertView.findViewById(R.id.danger);
        holder.title = convertView.findViewById(R.id.title);

        // getResourceId falls back to 0 when the icon array has no resource at this index.
        holder.icon.setImageResource(icons.getResourceId(position, 0));
        holder.title.setText(topics[position]);

        // Selecting an item maps its grid position to a danger type and direction type
        holder.relativeLayout.setOnClickListener((v) -> {
            // Position to type code: positions 0–5 send position+1 (1–6), 6 sends 8, 7–14 send
            // position+2 (9–16), and 15–25 send position+3 (18–28), so codes 7 and 17 are never
            // sent. Direction type is 2 for positions 6 and 15–20 and 3 otherwise, and speed
            // control is hidden only for position 20. For example, tapping position 16 calls
            // setSpeedControlVisible(true), setDirectionType(2), setType(19), in that order.
            // Positions above 25 still update pos and the highlight but send nothing.
            DangerSettingsAdapter.this.pos = position;
            switch (pos) {
                case 0:
                    gridAdapterInterface.setSpeedControlVisible(true);
                    gridAdapterInterface.setDirectionType(3);
                    gridAdapterInterface.setType(1);
                    break;
                case 1:
                    gridAdapterInterface.setSpeedControlVisible(true);
                    gridAdapterInterface.setDirectionType(3);
                    gridAdapterInterface.setType(2);
                    break;
                case 2:
                    gridAdapterInterface.setSpeedControlVisible(true);
                    gridAdapterInterface.setDirectionType(3);
                    gridAdapterInterface.setType(3);
                    break;
                case 3:
                    gridAdapterInterface.setSpeedControlVisible(true);
                    gridAdapterInterface.setDirectionType(3);
                    gridAdapterInterface.setType(4);
                    break;
                case 4:
                    gridAdapterInterface.setSpeedControlVisible(true);
                    gridAdapterInterface.setDirectionType(3);
                    gridAdapterInterface.setType(5);
                    break;
                case 5:
                    gridAdapterInterface.setSpeedControlVisible(true);
                    gridAdapterInterface.setDirectionType(3);
                    gridAdapterInterface.setType(6);
                    break;
                case 6:
                    gridAdapterInterface.setSpeedControlVisible(true);
                    gridAdapterInterface.setDirectionType(2);
                    gridAdapterInterface.setType(8);
                    break;
                case 7:
                    gridAdapterInterface.setSpeedControlVisible(true);
                    gridAdapterInterface.setDirectionType(3);
                    gridAdapterInterface.setType(9);
                    break;
                case 8:
                    gridAdapterInterface.setSpeedControlVisible(true);
                    gridAdapterInterface.setDirectionType(3);
                    gridAdapterInterface.setType(10);
                    break;
                case 9:
                    gridAdapterInterface.setSpeedControlVisible(true);
                    gridAdapterInterface.setDirectionType(3);
                    gridAdapterInterface.setType(11);
                    break;
                case 10:
                    gridAdapterInterface.setSpeedControlVisible(true);
                    gridAdapterInterface.setDirectionType(3);
                    gridAdapterInterface.setType(12);
                    break;
                case 11:
                    gridAdapterInterface.setSpeedControlVisible(true);
                    gridAdapterInterface.setDirectionType(3);
                    gridAdapterInterface.setType(13);
                    break;
                case 12:
                    gridAdapterInterface.setSpeedControlVisible(true);
                    gridAdapterInterface.setDirectionType(3);
                    gridAdapterInterface.setType(14);
                    break;
                case 13:
                    gridAdapterInterface.setSpeedControlVisible(true);
                    gridAdapterInterface.setDirectionType(3);
                    gridAdapterInterface.setType(15);
                    break;
                case 14:
                    gridAdapterInterface.setSpeedControlVisible(true);
                    gridAdapterInterface.setDirectionType(3);
                    gridAdapterInterface.setType(16);
                    break;
                case 15:
                    gridAdapterInterface.setSpeedControlVisible(true);
                    gridAdapterInterface.setDirectionType(2);
                    gridAdapterInterface.setType(18);
                    break;
                case 16:
                    gridAdapterInterface.setSpeedControlVisible(true);
                    gridAdapterInterface.setDirectionType(2);
                    gridAdapterInterface.setType(19);
                    break;
                case 17:
                    gridAdapterInterface.setSpeedControlVisible(true);
                    gridAdapterInterface.setDirectionType(2);
                    gridAdapterInterface.setType(20);
                    break;
                case 18:
                    gridAdapterInterface.setSpeedControlVisible(true);
                    gridAdapterInterface.setDirectionType(2);
                    gridAdapterInterface.setType(21);
                    break;
                case 19:
                    gridAdapterInterface.setSpeedControlVisible(true);
                    gridAdapterInterface.setDirectionType(2);
                    gridAdapterInterface.setType(22);
                    break;
                case 20:
                    gridAdapterInterface.setSpeedControlVisible(false);
                    gridAdapterInterface.setDirectionType(2);
                    gridAdapterInterface.setType(23);
                    break;
                case 21:
                    gridAdapterInterface.setSpeedControlVisible(true);
                    gridAdapterInterface.setDirectionType(3);
                    gridAdapterInterface.setType(24);
                    break;
                case 22:
                    gridAdapterInterface.setSpeedControlVisible(true);
                    gridAdapterInterface.setDirectionType(3);
                    gridAdapterInterface.setType(25);
                    break;
                case 23:
                    gridAdapterInterface.setSpeedControlVisible(true);
                    gridAdapterInterface.setDirectionType(3);
                    gridAdapterInterface.setType(26);
                    break;
                case 24:
                    gridAdapterInterface.setSpeedControlVisible(true);
                    gridAdapterInterface.setDirectionType(3);
                    gridAdapterInterface.setType(27);
                    break;
                case 25:
                    gridAdapterInterface.setSpeedControlVisible(true);
                    gridAdapterInterface.setDirectionType(3);
                    gridAdapterInterface.setType(28);
                    break;
            }
            // Rebinding all cells lets the check below paint the new selection and clear the old
            // one.
            notifyDataSetChanged();

        });

        // Only the cell whose position equals pos gets the primary color and all others get the
        // help-dialog background, so at most one cell is highlighted.
        if (pos == position) {
            holder.relativeLayout.setBackgroundColor(this.context.getResources().getColor(R.color.colorPrimary));
        } else {
            holder.relativeLayout.setBackgroundColor(this.context.getResources().getColor(R.color.help_dialog_background));
        }

        return convertView;
    }

    /**
     * Receives the selection. setType and setDirectionType get the codes from the switch in
     * getView.
     */
    public interface GridAdapterInterface {
        /**
         * Called first on every mapped tap; it gets false only for position 20.
         */
        void setSpeedControlVisible(Boolean isVisible);

        /**
         * Receives 2 or 3, chosen per position by the switch in getView.
         */
        void setDirectionType(int type);

        void setType(int type);
    }

    /**
     * Holds the cell's views; getView refills these fields on every call, so it carries no state
     * between binds.
     */
    public class ViewHolder {
        RelativeLayout relativeLayout;
        ImageView icon;
        TextView title;
    }
}
