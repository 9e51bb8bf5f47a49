/*
 * Lists the three VoiceNotice voices, each as a row with the voice's name and a play button.
 * Tapping a row saves its folder name under the "voiceAuthor" preference, plays that folder's
 * Next.mp3 through AudioManager and redraws the list, so configureBackground highlights the newly
 * chosen row. The play button only plays the sample.
 */
package com.renvaren.android.antiradar.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.renvaren.android.antiradar.R;
import com.renvaren.android.antiradar.manager.AudioManager;
import com.renvaren.android.antiradar.utils.RoundRelativeLayoutNormal;

import java.util.Locale;

public class VoiceTypeAdapter extends BaseAdapter {
    Context context;

    public VoiceTypeAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        // Must match the number of VoiceNotice constants, because getView indexes them by
        // position.
        return 3;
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
        // Rows are recycled through the view's tag; the fresh holder is filled only when a new
        // view is inflated.
        ViewHolder viewHolder = new ViewHolder();
        VoiceNotice voiceNotice = VoiceNotice.values()[position];
        if (convertView == null) {
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(R.layout.voice_item, parent, false);
            viewHolder.relativeLayout = convertView.findViewById(R.id.relativeLayout);
            viewHolder.relativeLayout1 = convertView.findViewById(R.id.relativeLayout1);
            viewHolder.value = convertView.findViewById(R.id.value);
            viewHolder.musicPlayerPlay = convertView.findViewById(R.id.musicPlayerPlay);
            viewHolder.checkIcon = convertView.findViewById(R.id.checkedIcon);
            convertView.setTag(viewHolder);
        } else
            viewHolder = (ViewHolder) convertView.getTag();
        viewHolder.value.setText(context.getString(voiceNotice.getValue()));

        SharedPreferences sharedPreference = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreference.edit();
        // Voice folder name: enum name with only the first letter capitalized
        String value = voiceNotice.toString().toLowerCase(Locale.ROOT).substring(0, 1).toUpperCase()
                + voiceNotice.toString().toLowerCase(Locale.ROOT).substring(1);
        // The derived name, for example Maria from MARIA, is both the stored preference value and
        // the sample's folder, here Maria/Next.mp3.
        viewHolder.relativeLayout.setOnClickListener((view) -> {
            editor.remove("voiceAuthor");
            editor.putString("voiceAuthor", value);
            editor.apply();
            AudioManager.getInstance()
                    .play(value + "/Next.mp3", context);
            // Redraws every row so the highlight follows the stored choice.
            notifyDataSetChanged();
        });
        // An effectively final copy for the lambda, since viewHolder may be reassigned above.
        ViewHolder finalViewHolder = viewHolder;
        viewHolder.musicPlayerPlay.setOnClickListener((view) -> {
            AudioManager.getInstance()
                    .play(value + "/Next.mp3", context);
            // Hides the button for 1000 ms after a tap; the Handler posts to the looper of the
            // thread running getView.
            finalViewHolder.musicPlayerPlay.setVisibility(View.INVISIBLE);
            new Handler().postDelayed(() -> {
                finalViewHolder.musicPlayerPlay.setVisibility(View.VISIBLE);
            }, 1000);
        });
        // With nothing stored, Anna is used, so ANNA is highlighted by default; the match is an
        // exact, case-sensitive comparison against the derived name.
        configureBackground(sharedPreference.getString("voiceAuthor", "Anna"), value, viewHolder);
        return convertView;
    }

    private void configureBackground(String source, String value, ViewHolder viewHolder) {
        if (source.equals(value)) {
            // This layout's setBackgroundColor takes a color resource id plus the context, while
            // relativeLayout1 below gets a color that is already resolved.
            viewHolder.relativeLayout.setBackgroundColor(R.color.colorPrimary, context);
            viewHolder.relativeLayout1.setBackground(ContextCompat.getDrawable(context, R.drawable.white_circle));
            viewHolder.checkIcon.setVisibility(View.VISIBLE);
            viewHolder.value.setTextColor(context.getResources().getColor(R.color.white));
        } else {
            viewHolder.relativeLayout.setBackgroundColor(R.color.white, context);
            viewHolder.relativeLayout1.setBackgroundColor(context.getResources().getColor(R.color.white));
            viewHolder.checkIcon.setVisibility(View.INVISIBLE);
            viewHolder.value.setTextColor(context.getResources().getColor(R.color.colorPrimary));
        }
    }

    /**
     * Declaration order sets the row order; each constant holds the string resource shown as its
     * name.
     */
    enum VoiceNotice {
        ANNA(R.string.Anna),
        MARIA(R.string.Maria),
        PETR(R.string.Petr);

        private int value;

        public int getValue() {
            return value;
        }

        VoiceNotice(int value) {
            this.value = value;
        }

    }

    class ViewHolder {
        RoundRelativeLayoutNormal relativeLayout;
        RelativeLayout relativeLayout1;
        TextView value;
        ImageView checkIcon;
        ImageView musicPlayerPlay;
    }
}
