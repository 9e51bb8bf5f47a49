/*
 * Fills a grid of square help cells, each showing a title from a string array and an icon from a
 * parallel typed array of resources. The cell side length comes from width, and the title typeface
 * is applied when a cell is inflated. Because of this, the setters must run before the grid first
 * asks for views.
 */
package com.renvaren.android.antiradar.adapters;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvaren.android.antiradar.R;

public class HelpAdapter extends BaseAdapter {

    private Typeface typeface;
    private TypedArray icons;
    /**
     * width gives both sides of each cell.
     */
    private int width, height;
    private String[] topics;
    Context context;

    public HelpAdapter(Context context) {
        this.context = context;
    }

    public class ViewHolder{
        LinearLayout linearLayout;
        ImageView icon;
        TextView title;
    }

    @Override
    public int getCount() {
        // The count comes from topics, so icons should hold the icon for each topic at the same
        // index.
        return topics.length;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Every item reports ID 0, and getItem returns null for all positions.
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View v;
        // This fresh holder serves only a newly inflated cell; on reuse it is replaced by the
        // holder stored in the tag.
        ViewHolder viewHolder = new ViewHolder();
        // Views are looked up only when a cell is first inflated. A recycled convertView brings its
        // holder in its tag, and title and icon are bound for this position on every call.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(R.layout.help_item, parent, false);
            viewHolder.linearLayout = v.findViewById(R.id.linear_layout);
            viewHolder.linearLayout.setLayoutParams(new ViewGroup.LayoutParams(width, width));
            viewHolder.title = v.findViewById(R.id.help_title);
            // The typeface is set only here, so a setTypeface call made after cells exist reaches
            // only cells inflated later.
            viewHolder.title.setTypeface(typeface);
            viewHolder.icon = v.findViewById(R.id.help_icon);
            convertView = v;
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.title.setText(topics[position]);
        // getResourceId yields 0 when the entry at this index is not a resource.
        viewHolder.icon.setImageResource(icons.getResourceId(position, 0));
        return convertView;
    }

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setIcons(TypedArray icons) {
        this.icons = icons;
    }

    public void setTopics(String[] topics) {
        this.topics = topics;
    }

}
