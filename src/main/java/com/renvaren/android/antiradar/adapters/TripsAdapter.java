/*
 * Shows either map trips or video trips in a RecyclerView, chosen by setType. In map mode position
 * 0 is a native ad row and trip rows are shifted by one, so getItemCount adds one and every lookup
 * uses position-1; video mode maps positions directly. Binding fills address, date and duration
 * text and sets listeners that hand deletes and activity launches to the TripsFragmentInterface
 * host. Video rows can also share their file through a MediaStore content URI. The type, context,
 * lists and host must all be set before the list is bound.
 */
package com.renvaren.android.antiradar.adapters;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.renvaren.android.antiradar.R;
import com.renvaren.android.antiradar.activities.MapTripActivity;
import com.renvaren.android.antiradar.activities.VideoTripActivity;
import com.renvaren.android.antiradar.enums.TripType;
import com.renvaren.android.antiradar.models.Trip;
import com.renvaren.android.antiradar.utils.DateUtils;
import com.renvaren.android.antiradar.utils.Utils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class TripsAdapter extends RecyclerView.Adapter<TripsAdapter.TripViewHolder>{

    public void setTripsFragmentInterface(TripsFragmentInterface tripsFragmentInterface) {
        this.tripsFragmentInterface = tripsFragmentInterface;
    }

    /**
     * Implemented by the hosting screen, which starts trip activities, asks before deleting and
     * refreshes the list on the adapter's behalf.
     */
    public interface TripsFragmentInterface {
        void startTripActivity(Intent intent);
        void confirmDeleting(int tripType, int itemPosition);
        void notifyDataSetChanged();

    }

    private TripsFragmentInterface tripsFragmentInterface;
    /**
     * Holds the mode set by setType; onCreateViewHolder, onBindViewHolder, getItemCount and
     * setText all branch on it.
     */
    private TripType trip;
    /**
     * Used for click intents, preferences, ads and sharing; it comes only from setContext, while
     * inflation uses the parent's context.
     */
    private Context context;
    /**
     * Both lists start empty so getItemCount works before the setters run; in map mode that still
     * yields one row, the ad.
     */
    private ArrayList<Trip> mapTrips = new ArrayList<>();
    private ArrayList<Trip> videoTrips = new ArrayList<>();

    class TripViewHolder extends RecyclerView.ViewHolder{

        TextView tripAddress;
        TextView tripDate;
        TextView tripPeriod;
        ImageView recycleBin;
        ImageView share;
        NativeAppInstallAdView adView;

        TripViewHolder(@NonNull View itemView) {
            super(itemView);
            tripAddress = itemView.findViewById(R.id.trip_address);
            tripDate = itemView.findViewById(R.id.trip_date);
            tripPeriod = itemView.findViewById(R.id.trip_period);
            recycleBin = itemView.findViewById(R.id.recycle_bin);
            share = itemView.findViewById(R.id.download);
            // Only the ad layout has these ad views, so some fields stay null depending on which
            // layout was inflated.
            adView = itemView.findViewById(R.id.adview);
        }


        /**
         * The position passed is the adapter position, which in map mode includes the ad row's
         * offset; the host receives it with the mode's ordinal.
         */
        void onClickRecycleBin(int position){
            recycleBin.setOnClickListener(view -> {
                    tripsFragmentInterface.confirmDeleting(trip.ordinal(), position);
                    tripsFragmentInterface.notifyDataSetChanged();
            });
        }

        /**
         * Reads the path straight from videoTrips, and is bound only in video mode.
         */
        void onClickShare(int position){
            share.setOnClickListener(view -> {
                share(videoTrips.get(position).path);
            });
        }
    }


    @NonNull
    @Override
    public TripViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The trip layout is chosen first; for the ad row in map mode it is replaced by the ad
        // layout below.
        View view = null;
        switch (trip){
            case MAP_TRIP: view = LayoutInflater.from(parent.getContext()).inflate(R.layout.map_trip_item, parent, false); break;
            case VIDEO_TRIP: view = LayoutInflater.from(parent.getContext()).inflate(R.layout.video_trip_item, parent, false); break;
            default: break;
        }
        // getItemViewType returns 0 for position 0 in both modes, but only map mode swaps in the
        // ad layout, so video row 0 keeps the video layout.
        if(viewType == 0 && trip == TripType.MAP_TRIP) view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adview_item, parent, false);
        return new TripViewHolder(view);
    }

    @Override
    public void onBindViewHolder(TripViewHolder holder, int position) {
        setText(holder, position);
        switch (trip){
            // Row 0 in map mode is the ad row and gets no delete listener.
            case MAP_TRIP: if(position != 0) holder.onClickRecycleBin(position); break;
            case VIDEO_TRIP: holder.onClickRecycleBin(position); break;
            default: break;
        }
        if(trip == TripType.VIDEO_TRIP) holder.onClickShare(position);
        // Listeners are reassigned on every bind, so each recycled view captures its current
        // position.
        holder.itemView.setOnClickListener(view -> {
            // The ad row opens no trip.
            if(trip == TripType.MAP_TRIP && position == 0) return;
            Intent intent;
            if(trip == TripType.MAP_TRIP) {
                intent = new Intent(context, MapTripActivity.class);
                // Map row 3 reads mapTrips.get(2), because of the ad row at position 0.
                intent.putExtra("mapTripId", mapTrips.get(position-1).getId());
                intent.putExtra("averageSpeed", mapTrips.get(position-1).getAverageSpeed());
                intent.putExtra("tripLength", mapTrips.get(position-1).getLength());
            } else {
                intent = new Intent(context, VideoTripActivity.class);
                intent.putExtra("videoTripId", videoTrips.get(position).getId());
            }
                // The launch goes through the host rather than the context.
                tripsFragmentInterface.startTripActivity(intent);
        });

        // A new ad load runs each time the ad row is bound, unless the "ad" preference has been
        // set to false.
        if(position == 0 && trip == TripType.MAP_TRIP){
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            AdLoader adLoader = new AdLoader.Builder(context, "ca-app-pub-0000000000000000/0000000000")
                    .forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
                        @Override
                        public void onAppInstallAdLoaded(NativeAppInstallAd appInstallAd) {
                            // An app install ad is not rendered; the view is collapsed to zero
                            // size and hidden.
                            holder.adView.getLayoutParams().width = 0;
                            holder.adView.getLayoutParams().height = 0;
                            holder.adView.setVisibility(View.INVISIBLE);
                        }
                    }).forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
                        @Override
                        public void onContentAdLoaded(NativeContentAd nativeContentAd) {
                            // A content ad shows at full width, 50 dp high, with a 1 dp bottom
                            // margin.
                            holder.adView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                            holder.adView.getLayoutParams().height = (int) Utils.convertDpToPixel(context, 50);
                            holder.adView.setVisibility(View.VISIBLE);
                            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) holder.adView.getLayoutParams();
                            marginLayoutParams.bottomMargin = (int) Utils.convertDpToPixel(context,1);
                            holder.adView.setLayoutParams(marginLayoutParams);
                            // The ad view's headline, image and call-to-action slots are
                            // registered before their text and image are set, and setNativeAd then
                            // attaches the ad to the view.
                            holder.adView.setHeadlineView(holder.adView.findViewById(R.id.headline));
                            holder.adView.setImageView(holder.adView.findViewById(R.id.imageview));
                            holder.adView.setCallToActionView(holder.adView.findViewById(R.id.description));
                            ((TextView) holder.adView.getHeadlineView()).setText(nativeContentAd.getHeadline());
                            ((TextView) holder.adView.getCallToActionView()).setText(nativeContentAd.getCallToAction());
                            ((ImageView) holder.adView.getImageView()).setImageDrawable(nativeContentAd.getImages().get(0).getDrawable());
                            holder.adView.setNativeAd(nativeContentAd);
                        }
                    }).withAdListener(new AdListener() {
                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            // A failed load collapses the view and clears its margin, so the ad
                            // row takes no space.
                            holder.adView.getLayoutParams().width = 0;
                            holder.adView.getLayoutParams().height = 0;
                            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) holder.adView.getLayoutParams();
                            marginLayoutParams.bottomMargin = 0;
                            holder.adView.setLayoutParams(marginLayoutParams);
                        }
                    }).withNativeAdOptions(new NativeAdOptions.Builder().build()).build();
            boolean showAds = sharedPreferences.getBoolean("ad", true);
            if(showAds) adLoader.loadAd(new AdRequest.Builder().build());
        }
    }

    @Override
    public int getItemCount() {
        // Map mode has one extra row for the ad at position 0.
        if(trip == TripType.MAP_TRIP)
            return mapTrips.size()+1;
        else
            return videoTrips.size();

    }

    /**
     * Fills the date and duration text. A missing created timestamp falls back to the stored
     * date-time string, which map rows show as is and video rows parse and reformat.
     */
    private void setText(TripViewHolder holder, int position) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM-HH:mm a", Locale.getDefault());
        Date tripDateParse;
        try {
            switch (trip){
                case MAP_TRIP:
                    if(position != 0) {
                        holder.tripAddress.setText(mapTrips.get(position-1).getAddress());
                        if(mapTrips.get(position-1).getCreatedDate() == null) {
                            holder.tripDate.setText(mapTrips.get(position-1).getDateTime());
                        } else {
                            tripDateParse = new Date(mapTrips.get(position-1).getCreatedDate());
                            String createdDate = new SimpleDateFormat("dd/MM-HH:mm a", Locale.getDefault()).format(tripDateParse);
                            holder.tripDate.setText(createdDate);
                        }
                    } break;
                case VIDEO_TRIP:
                    holder.tripAddress.setText(videoTrips.get(position).getAddress());
                    if(videoTrips.get(position).getCreatedDate() != null)
                        tripDateParse = new Date(videoTrips.get(position).getCreatedDate());
                    else
                        tripDateParse = simpleDateFormat.parse(videoTrips.get(position).getDateTime());
                    String createdDate = new SimpleDateFormat("dd/MM-HH:mm a", Locale.getDefault()).format(tripDateParse);
                    holder.tripDate.setText(createdDate);
                    break;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        switch (trip){
            case MAP_TRIP:
                if(position != 0) {
                    Long period = mapTrips.get(position-1).getPeriod();
                    // The period in milliseconds is added to the instant DateUtils.startDay
                    // returns for today, and that date is formatted. The hours test divides by
                    // 3,600,000 in integers, so 5,400,000 ms gives 1 and the HH:mm:ss pattern,
                    // while 125,000 ms gives 0 and the mm:ss pattern.
                    Date periodTime = new Date(DateUtils.startDay(new Date()).getTime() + period);
                    String periodText = (period / (60 * 60 * 1000)) >= 1 ?
                            DateUtils.dateFormat("HH:mm:ss", periodTime) :
                            DateUtils.dateFormat("mm:ss", periodTime);
                    holder.tripPeriod.setText(periodText);
                } break;
            case VIDEO_TRIP:
                // Same duration formatting as for map rows, without the ad offset.
                Long period = videoTrips.get(position).getPeriod();
                Date periodTime = new Date(DateUtils.startDay(new Date()).getTime() + period);
                String periodText = (period / (60 * 60 * 1000)) >= 1 ?
                        DateUtils.dateFormat("HH:mm:ss", periodTime):
                        DateUtils.dateFormat("mm:ss", periodTime);
                holder.tripPeriod.setText(periodText);
                break;
        }
    }

    /**
     * The value is an index into TripType.values(), matching the ordinal that the delete callback
     * sends back.
     */
    public void setType(int type){
        this.trip = TripType.values()[type]; }

    public void setMapTrips(ArrayList<Trip> mapTrips) {
        this.mapTrips = mapTrips;
    }

    public void setVideoTrips(ArrayList<Trip> videoTrips) {
        this.videoTrips = videoTrips;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    private void share(String path) {
        Uri videoUri = getVideoContentUri(context, path);

        Intent shareIntent = new Intent(Intent.ACTION_SEND);

        shareIntent.setType("video/*");
        shareIntent.putExtra(Intent.EXTRA_STREAM, videoUri);

        context.startActivity(Intent.createChooser(shareIntent, "Share Video"));
    }

    /**
     * Looks up the MediaStore video row whose DATA column equals the path. If one exists, its _ID
     * is appended to the external video URI; otherwise a new row holding the path is inserted and
     * the URI from insert is returned. The cursor is closed on both branches.
     */
    private static Uri getVideoContentUri(Context context, String path) {
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{ MediaStore.Video.Media._ID },
                MediaStore.Video.Media.DATA + "=? ",
                new String[]{ path }, null);

        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            cursor.close();
            return Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "" + id);
        } else {
            if (cursor != null) cursor.close();
            ContentValues values = new ContentValues();
            values.put(MediaStore.Video.Media.DATA, path);
            return context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        }
    }

    /**
     * Position 0 gets type 0 and every other position type 1, in both modes.
     */
    @Override
    public int getItemViewType(int position) {
        if(position == 0) return 0;
        else return 1;
    }
}
