/*
 * Fills a grid with one titled icon per entry, taken from two parallel resource-ID arrays, in one
 * of two layouts picked by type. Type 1 builds square help cells of the set width, and type 2
 * builds camera cells that respond to taps. A tap on a camera cell records its position as the
 * selection and reports a fixed triple of values for that position to the host through
 * GridAdapterInterface. It then redraws the grid so that only the selected cell carries the
 * primary color. Icons, topics, type and, for type 2, the interface must be set before the grid
 * first asks for views.
 */
package com.renvaren.android.antiradar.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvaren.android.antiradar.R;

public class GridAdapter extends BaseAdapter {

    private Context context;
    /**
     * type picks the layout, 1 for help cells and 2 for camera cells; width gives the side length
     * of each square help cell.
     */
    private int type, width, height;
    private int[] icons, topics;
    private GridAdapterInterface gridAdapterInterface;
    /**
     * Index of the selected camera cell. It starts at 0, so the first cell is highlighted before
     * any tap.
     */
    private int pos;

    public GridAdapter(Context context) {
        this.context = context;
    }

    public class ViewHolder{
        RelativeLayout relativeLayout;
        LinearLayout linearLayout;
        ImageView icon;
        TextView title;
    }

    @Override
    public int getCount() {
        // The count comes from icons, so topics must hold at least as many entries or binding a
        // position past its end throws.
        return icons.length;
    }

    @Override
    public Object getItem(int position) {
        // No item object is returned for any position, and getItemId below uses the position
        // itself as the ID.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View v;
        final ViewHolder viewHolder;
        // Views are looked up only when a new cell is inflated. Title and icon are bound on every
        // call, so a recycled cell shows its new position.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            viewHolder = new ViewHolder();
            // Only types 1 and 2 inflate a layout. A reused cell keeps the holder of the type it
            // was built with.
            switch (type){
                case 1:
                    v = inflater.inflate(R.layout.help_item, parent, false);
                    viewHolder.linearLayout = v.findViewById(R.id.linear_layout);
                    // Width is used for both sides, which makes each help cell square.
                    viewHolder.linearLayout.setLayoutParams(new ViewGroup.LayoutParams(width, width));
                    viewHolder.title = v.findViewById(R.id.help_title);
                    viewHolder.icon = v.findViewById(R.id.help_icon);
                    convertView = v;
                    break;
                case 2:
                    v = inflater.inflate(R.layout.camera_item, parent, false);
                    viewHolder.relativeLayout = v.findViewById(R.id.relative_layout);
                    viewHolder.icon = v.findViewById(R.id.danger);
                    viewHolder.title = v.findViewById(R.id.title);
                    convertView = v;
                    break;
            }
            // The holder travels in the view's tag, so a recycled cell skips the view lookups.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.title.setText(topics[position]);
        viewHolder.icon.setImageResource(icons[position]);
        if (type == 2){
            // The listener is replaced on every bind so it captures this call's position, not the
            // one the recycled cell showed before.
            viewHolder.relativeLayout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Saved before the callbacks so the redraw below moves the highlight to this
                    // cell.
                    pos = position;
                    // Each case sends speed-control visibility, direction type and type code,
                    // always in that order. Speed control shows only for positions 4, 5 and 7.
                    // Direction type 3 goes to positions 0 to 5 and 7, and 2 goes to 6 and 8 to
                    // 17. For example, tapping cell 6 calls setSpeedControlVisible(false),
                    // setDirectionType(2) and setType(14). Positions past 17 only move the
                    // selection.
                    switch (position){
                        case 0:
                            gridAdapterInterface.setSpeedControlVisible(false);
                            gridAdapterInterface.setDirectionType(3);
                            gridAdapterInterface.setType(3);
                            break;
                        case 1:
                            gridAdapterInterface.setSpeedControlVisible(false);
                            gridAdapterInterface.setDirectionType(3);
                            gridAdapterInterface.setType(6);
                            break;
                        case 2:
                            gridAdapterInterface.setSpeedControlVisible(false);
                            gridAdapterInterface.setDirectionType(3);
                            gridAdapterInterface.setType(9);
                            break;
                        case 3:
                            gridAdapterInterface.setSpeedControlVisible(false);
                            gridAdapterInterface.setDirectionType(3);
                            gridAdapterInterface.setType(10);
                            break;
                        case 4:
                            gridAdapterInterface.setSpeedControlVisible(true);
                            gridAdapterInterface.setDirectionType(3);
                            gridAdapterInterface.setType(13);
                            break;
                        case 5:
                            gridAdapterInterface.setSpeedControlVisible(true);
                            gridAdapterInterface.setDirectionType(3);
                            gridAdapterInterface.setType(1);
                            break;
                        case 6:
                            gridAdapterInterface.setSpeedControlVisible(false);
                            gridAdapterInterface.setDirectionType(2);
                            gridAdapterInterface.setType(14);
                            break;
                        case 7:
                            gridAdapterInterface.setSpeedControlVisible(true);
                            gridAdapterInterface.setDirectionType(3);
                            gridAdapterInterface.setType(4);
                            break;
                        case 8:
                            gridAdapterInterface.setSpeedControlVisible(false);
                            gridAdapterInterface.setDirectionType(2);
                            gridAdapterInterface.setType(15);
                            break;
                        case 9:
                            gridAdapterInterface.setSpeedControlVisible(false);
                            gridAdapterInterface.setDirectionType(2);
                            gridAdapterInterface.setType(23);
                            break;
                        case 10:
                            gridAdapterInterface.setSpeedControlVisible(false);
                            gridAdapterInterface.setDirectionType(2);
                            gridAdapterInterface.setType(24);
                            break;
                        case 11:
                            gridAdapterInterface.setSpeedControlVisible(false);
                            gridAdapterInterface.setDirectionType(2);
                            gridAdapterInterface.setType(25);
                            break;
                        case 12:
                            gridAdapterInterface.setSpeedControlVisible(false);
                            gridAdapterInterface.setDirectionType(2);
                            gridAdapterInterface.setType(27);
                            break;
                        case 13:
                            gridAdapterInterface.setSpeedControlVisible(false);
                            gridAdapterInterface.setDirectionType(2);
                            gridAdapterInterface.setType(19);
                            break;
                        case 14:
                            gridAdapterInterface.setSpeedControlVisible(false);
                            gridAdapterInterface.setDirectionType(2);
                            gridAdapterInterface.setType(20);
                            break;
                        case 15:
                            gridAdapterInterface.setSpeedControlVisible(false);
                            gridAdapterInterface.setDirectionType(2);
                            gridAdapterInterface.setType(21);
                            break;
                        case 16:
                            gridAdapterInterface.setSpeedControlVisible(false);
                            gridAdapterInterface.setDirectionType(2);
                            gridAdapterInterface.setType(22);
                            break;
                        case 17:
                            gridAdapterInterface.setSpeedControlVisible(false);
                            gridAdapterInterface.setDirectionType(2);
                            gridAdapterInterface.setType(17);
                            break;

                    }
                    // Redraws every cell so the old selection loses its highlight and the new one
                    // gains it.
                    notifyDataSetChanged();
                }
            });
            // highlight the selected camera type
            if (pos == position){
                viewHolder.relativeLayout.setBackgroundColor(context.getResources().getColor(R.color.colorPrimary));
            }else {
                // Every other cell is reset explicitly, because a recycled view may still carry
                // the highlight color from its earlier position.
                viewHolder.relativeLayout.setBackgroundColor(context.getResources().getColor(R.color.help_dialog_background));
            }
        }
        return convertView;
    }

    /**
     * Host that receives tap results; needed only for type 2 and must be set before the first tap.
     */
    public void setGridAdapterInterface(GridAdapterInterface gridAdapterInterface) {
        this.gridAdapterInterface = gridAdapterInterface;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    /**
     * Topics and icons hold string and drawable resource IDs read at the same position, so both
     * arrays must list their entries in the same order.
     */
    public void setTopics(int[] topics) {
        this.topics = topics;
    }

    public void setIcons(int[] icons) {
        this.icons = icons;
    }

    /**
     * Implemented by the host to react to a camera-type tap; each handled tap calls all three
     * methods once.
     */
    public interface GridAdapterInterface{
        void setSpeedControlVisible(Boolean visibility);

        void setDirectionType(int type);

        void setType(int type);
    }

}
