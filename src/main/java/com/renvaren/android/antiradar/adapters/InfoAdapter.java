/*
 * Drives a fixed fourteen-row info and settings list in which each row's position is also its view
 * type and the ordinal of an Info constant. onCreateViewHolder picks one of four layouts from that
 * constant. onBindViewHolder fills the row's title from infoTitles and, for the two ad rows,
 * requests a native ad. It also attaches click handlers that open PdfReaderActivity or the store
 * page, or call back into the ShareListener. setInfoTitles must be called before the first bind,
 * and setTypeface before binding if a custom font is wanted.
 */
package com.renvaren.android.antiradar.adapters;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.renvaren.android.antiradar.R;
import com.renvaren.android.antiradar.activities.PdfReaderActivity;
import com.renvaren.android.antiradar.interfaces.ShareListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class InfoAdapter extends RecyclerView.Adapter<InfoAdapter.ViewHolder>{
    private static final String LANGUAGE_KEY = "language_key";
    private static final String ARMENIAN = "hy";
    private static final String ENGLISH = "es";

    /**
     * Looks up all four views in whichever layout was inflated; findViewById returns null for
     * views that layout lacks, so a holder may only touch the fields its row's layout provides
     * (title, version, arrowRelativeLayout or adView).
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        TextView title, version;
        RelativeLayout arrowRelativeLayout;
        NativeAppInstallAdView adView;
        ViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.title);
            version = view.findViewById(R.id.version);
            arrowRelativeLayout = view.findViewById(R.id.arrowRelativeLayout);
            adView = view.findViewById(R.id.adview);
        }
    }

    /**
     * Receives the HELP, MAIL, FACEBOOK and SHARE row clicks.
     */
    private ShareListener shareListener;

    /**
     * Shared by onCreateViewHolder and onBindViewHolder, each of which overwrites it before
     * reading, so it holds only the row of the call in progress.
     */
    private Info infoType;
    private Context context;
    /**
     * Needs at least twelve entries: index 0 for ABOUT, 1 to 9 for the rows from PRIVACY_POLICY to
     * FACEBOOK, and 10 and 11 for SHARE and RATE_APP.
     */
    private String[] infoTitles;
    private Typeface typeface;

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
    }

    @NonNull
    @Override
    public InfoAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ViewHolder titleViewHolder = null;
        boolean isVersionItem = false;

        // viewType equals the position (see getItemViewType), so the ordinal lookup gives the
        // row's Info constant; e.g. viewType 5 yields VERSION and the version_item layout.
        infoType = Info.values()[viewType];

        // The branches below cover disjoint sets that together span all fourteen constants, so for
        // any view type from 0 to 13 exactly one layout is inflated and the returned holder is not
        // null.
        if(infoType == Info.ABOUT ||
                infoType == Info.INFO ||
                infoType == Info.CONTACT_US){
            View titleView = LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.title_item, parent, false);
            titleViewHolder = new ViewHolder(titleView);
        }

        if(infoType == Info.VERSION || infoType == Info.BUILD_NUMBER){
            View versionView = LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.version_item, parent, false);
            titleViewHolder = new ViewHolder(versionView);
            isVersionItem = true;
        }

        if(!isVersionItem  &&
                (infoType == Info.PRIVACY_POLICY ||
                infoType == Info.TERM_OF_USE ||
                infoType == Info.HELP ||
                infoType == Info.MAIL ||
                infoType == Info.FACEBOOK)){
            View titleView = LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.arrow_function_item, parent, false);
            titleViewHolder = new ViewHolder(titleView);
        }

        //share
        // SHARE and RATE_APP also inflate version_item, and onBindViewHolder sets a click listener
        // on arrowRelativeLayout for them. That layout must therefore provide arrowRelativeLayout.
        if(infoType == Info.SHARE ||
                infoType == Info.RATE_APP){
            View shareView = LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.version_item, parent, false);
            titleViewHolder = new ViewHolder(shareView);
        }

        if(infoType == Info.AD1 || infoType == Info.AD2){
            View adsView = LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.adview_item, parent, false);
            titleViewHolder = new ViewHolder(adsView);
        }

        return titleViewHolder;
    }

    public InfoAdapter(Context context, ShareListener shareListener) {
        this.context = context;
        this.shareListener = shareListener;
    }


    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Position is the Info ordinal and matches the view type the holder was created with,
        // because each row has its own view type and holders are only recycled within that row.
        infoType = Info.values()[position];
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        switch (infoType){
            case ABOUT:
                // ABOUT is row 0 and reads infoTitles[0] directly; later rows subtract an offset
                // because the ad rows have no title.
                holder.title.setText(infoTitles[position]);
                holder.title.setTypeface(typeface);
                break;
            // The loader's callbacks run after loading finishes and write into this holder's
            // adView.
            case AD1:
                AdLoader adLoader1 = new AdLoader.Builder(context, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX")
                        .forAppInstallAd(nativeAppInstallAd -> {
                            // An app-install ad is not shown: the ad view is collapsed to zero
                            // size and hidden.
                            holder.adView.getLayoutParams().width = 0;
                            holder.adView.getLayoutParams().height = 0;
                            holder.adView.setVisibility(View.INVISIBLE);
                            System.out.print(1);
                        })
                        .forContentAd(nativeContentAd -> {
                            // A content ad expands the row to full width and 50 dp high with a 1
                            // dp bottom margin, then binds headline, image and call-to-action
                            // views before handing the ad to the view.
                            holder.adView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                            // e.g. densityDpi 480 gives 50 × 480 / 160 = 150 px.
                            holder.adView.getLayoutParams().height = (int) convertDpToPixel(50, context);
                            holder.adView.setVisibility(View.VISIBLE);
                            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) holder.adView.getLayoutParams();
                            // The cast truncates, e.g. 1 dp at 420 dpi is 2.625 and becomes 2 px.
                            marginLayoutParams.bottomMargin = (int) convertDpToPixel(1, context);
                            // setLayoutParams makes the view lay out again with the size and
                            // margin changes made on its params object.
                            holder.adView.setLayoutParams(marginLayoutParams);

                            holder.adView.setHeadlineView(holder.adView.findViewById(R.id.headline));
                            holder.adView.setImageView(holder.adView.findViewById(R.id.imageview));
                            holder.adView.setCallToActionView(holder.adView.findViewById(R.id.description));
                            ((TextView)holder.adView.getHeadlineView()).setText(nativeContentAd.getHeadline());
                            ((TextView)holder.adView.getCallToActionView()).setText(nativeContentAd.getCallToAction());
                            ((ImageView)holder.adView.getImageView()).setImageDrawable(nativeContentAd.getImages().get(0).getDrawable());
                            // Called after the headline, image and call-to-action views are
                            // assigned, so the ad is registered with those asset views in place.
                            holder.adView.setNativeAd(nativeContentAd);
                        })
                        .withAdListener(new AdListener() {
                            @Override
                            public void onAdFailedToLoad(int i) {
                                // On load failure the ad view is collapsed to zero size and
                                // hidden.
                                holder.adView.getLayoutParams().width = 0;
                                holder.adView.getLayoutParams().height = 0;
                                holder.adView.setVisibility(View.INVISIBLE);

                            }
                        })
                        .withNativeAdOptions(new NativeAdOptions.Builder()
                                .build())
                        .build();

                // The "ad" preference defaults to true; when it is false no request is made, so
                // none of the callbacks above run and the row keeps its inflated layout.
                boolean isAd = sharedPreferences.getBoolean("ad", true);
                if(isAd) {
                    adLoader1.loadAd(new AdRequest.Builder()
                            .build());
                }

                break;
            case PRIVACY_POLICY:
                // When the stored language equals ARMENIAN the privacy title shrinks to 16sp;
                // otherwise the layout's size stays.
                if(sharedPreferences.getString(LANGUAGE_KEY, ENGLISH).equals(ARMENIAN))
                    holder.title.setTextSize(16);
                // Rows 2 to 10 read position - 1 because AD1 at row 1 has no title; e.g.
                // PRIVACY_POLICY at row 2 reads infoTitles[1].
                holder.title.setText(infoTitles[position - 1]);
                holder.title.setTypeface(typeface);
                break;
            case TERM_OF_USE:
                holder.title.setText(infoTitles[position - 1]);
                holder.title.setTypeface(typeface);
                break;
            case INFO:
                holder.title.setText(infoTitles[position - 1]);
                holder.title.setTypeface(typeface);
                break;
            case VERSION:
                // Version rows show the second text view with a fixed string resource beside the
                // title.
                holder.version.setVisibility(View.VISIBLE);
                holder.version.setText(context.getText(R.string.version_number));

                holder.title.setText(infoTitles[position - 1]);
                holder.title.setTypeface(typeface);
                break;
            case BUILD_NUMBER:
                holder.version.setVisibility(View.VISIBLE);
                holder.version.setText(context.getText(R.string.build_version_number));

                holder.title.setText(infoTitles[position - 1]);
                holder.title.setTypeface(typeface);
                break;
            case HELP:
                holder.title.setText(infoTitles[position - 1]);
                holder.title.setTypeface(typeface);
                break;
            case CONTACT_US:
                holder.title.setText(infoTitles[position - 1]);
                holder.title.setTypeface(typeface);
                break;
            case MAIL:
                holder.title.setText(infoTitles[position - 1]);
                holder.title.setTypeface(typeface);
                break;
            case FACEBOOK:
                holder.title.setText(infoTitles[position - 1]);
                holder.title.setTypeface(typeface);
                break;
            case AD2:
                // Same loader setup as AD1, except that on failure it also zeroes the bottom
                // margin, which a successful content ad sets to 1 dp.
                AdLoader adLoader2 = new AdLoader.Builder(context, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX")
                        .forAppInstallAd(nativeAppInstallAd -> {
                            holder.adView.getLayoutParams().height = 0;
                            holder.adView.getLayoutParams().width = 0;
                            holder.adView.setVisibility(View.INVISIBLE);
                        })
                        .forContentAd(nativeContentAd -> {
                            holder.adView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                            holder.adView.getLayoutParams().height = (int) convertDpToPixel(50, context);
                            holder.adView.setVisibility(View.VISIBLE);

                            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) holder.adView.getLayoutParams();
                            marginLayoutParams.bottomMargin = (int) convertDpToPixel(1, context);
                            holder.adView.setLayoutParams(marginLayoutParams);

                            holder.adView.setHeadlineView(holder.adView.findViewById(R.id.headline));
                            holder.adView.setImageView(holder.adView.findViewById(R.id.imageview));
                            holder.adView.setCallToActionView(holder.adView.findViewById(R.id.description));

                            ((TextView)holder.adView.getHeadlineView()).setText(nativeContentAd.getHeadline());
                            ((TextView)holder.adView.getCallToActionView()).setText(nativeContentAd.getCallToAction());
                            ((ImageView)holder.adView.getImageView()).setImageDrawable(nativeContentAd.getImages().get(0).getDrawable());
                            holder.adView.setNativeAd(nativeContentAd);
                        })
                        .withAdListener(new AdListener() {
                            @Override
                            public void onAdFailedToLoad(int i) {
                                holder.adView.getLayoutParams().width = 0;
                                holder.adView.getLayoutParams().height = 0;
                                ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) holder.adView.getLayoutParams();
                                marginLayoutParams.bottomMargin = 0;
                                holder.adView.setLayoutParams(marginLayoutParams);
                            }
                        })
                        .withNativeAdOptions(new NativeAdOptions.Builder()
                                .build())
                        .build();

                // Same "ad" preference gate as the first ad row.
                boolean isAdmob = sharedPreferences.getBoolean("ad", true);
                if(isAdmob)
                    adLoader2.loadAd(new AdRequest.Builder()
                            .build());
                break;
            case SHARE:
                // SHARE and RATE_APP sit after both ad rows, so they subtract 2: SHARE at row 12
                // reads infoTitles[10] and RATE_APP at row 13 reads infoTitles[11].
                holder.title.setText(infoTitles[position - 2]);
                holder.title.setTypeface(typeface);
                break;
            case RATE_APP:
                holder.title.setText(infoTitles[position - 2]);
                holder.title.setTypeface(typeface);
                break;
        }

        // Seven rows get a click handler: PRIVACY_POLICY, TERM_OF_USE, HELP, MAIL, FACEBOOK, SHARE
        // and RATE_APP; ABOUT, INFO, VERSION, BUILD_NUMBER, CONTACT_US and the ad rows get none
        // here.
        switch (infoType) {
            case PRIVACY_POLICY:
                holder.arrowRelativeLayout.setOnClickListener(click -> {
                    Intent intent = new Intent(context, PdfReaderActivity.class);
                    // The "pdf" extra is the only difference between this row's intent (1) and
                    // TERM_OF_USE's (2).
                    intent.putExtra("pdf", 1);

                    context.startActivity(intent);
                });

                break;
            case TERM_OF_USE:
                holder.arrowRelativeLayout.setOnClickListener(click -> {
                    Intent intent = new Intent(context, PdfReaderActivity.class);
                    intent.putExtra("pdf", 2);

                    context.startActivity(intent);
                });
                break;
            // HELP, MAIL, FACEBOOK and SHARE hand their work to the listener given in the
            // constructor rather than acting in the adapter.
            case HELP:
                holder.arrowRelativeLayout.setOnClickListener(click -> {
                    shareListener.startHelpFragment();
                });
                break;
            case MAIL:
                holder.arrowRelativeLayout.setOnClickListener(click -> shareListener.readEmail());
                break;
            case FACEBOOK:
                holder.arrowRelativeLayout.setOnClickListener(click -> shareListener.facebookShare());
                break;
            case SHARE:
                holder.arrowRelativeLayout.setOnClickListener(click -> shareListener.share());
                break;
            case RATE_APP:
                // RATE_APP opens the store page through launchMarket instead of the listener.
                holder.arrowRelativeLayout.setOnClickListener(click -> launchMarket());
                break;
        }
    }

    /**
     * Stores the array reference without notifying, so call it before the list is first bound or
     * follow it with a notify call.
     */
    public void setInfoTitles(String[] infoTitles) {
        this.infoTitles = infoTitles;
    }

    @Override
    public int getItemCount() {
        // Fixed at the number of Info constants (14); adding a constant means changing this count
        // and rechecking the infoTitles offsets in onBindViewHolder.
        return 14;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // One view type per row lets onCreateViewHolder recover the Info constant from viewType
        // alone, since it receives no position.
        return position;
    }

    /**
     * Opens this app's store page through a market: URI; if no installed app handles that scheme
     * the exception is swallowed and the tap does nothing.
     */
    private void launchMarket() {
        Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
        Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            context.startActivity(myAppLinkToMarket);
        } catch (ActivityNotFoundException e) {}
    }

    /**
     * Copies the named asset into the app's private files directory under the same name, then
     * opens it in an external PDF viewer through a FileProvider content URI, granting the viewer
     * read permission.
     */
    private void copyReadPDFFromAssets(String fileName) {
        AssetManager assetManager = context.getAssets();

        File outFile = new File(context.getFilesDir(), fileName);

        InputStream in;
        OutputStream out;
        try {
            in = assetManager.open(fileName);

            // openFileOutput takes a bare name and writes into the same getFilesDir() folder as
            // outFile, so the URI built below points at the copied file.
            out = context.openFileOutput(outFile.getName(), Context.MODE_PRIVATE);
            copyPdfFile(in, out);

            in.close();

            out.flush();
            out.close();
        } catch (Exception ee) {
            Log.e("exception", ee.getMessage());
        }

        // The authority must match a FileProvider declared in the manifest whose paths cover the
        // files directory, or getUriForFile throws.
        Uri path = FileProvider.getUriForFile(context, "com.renvaren.android.antiradar", outFile);

        Intent pdfIntent = new Intent(Intent.ACTION_VIEW);
        pdfIntent.setDataAndType(path, "application/pdf");
        pdfIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        context.startActivity(pdfIntent);
    }

    /**
     * Copies in 1 KB chunks until read returns -1, writing only the count actually read so a short
     * final chunk (e.g. 300 bytes) is not padded; the caller closes both streams.
     */
    private void copyPdfFile(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        while((read = in.read(buffer)) != -1){
            out.write(buffer, 0, read);
        }
    }

    /**
     * Constant order fixes the row order, each row's view type and the infoTitles offsets, so
     * reordering or inserting constants shifts all three.
     */
    public enum Info {ABOUT, AD1, PRIVACY_POLICY, TERM_OF_USE, INFO, VERSION, BUILD_NUMBER, HELP, CONTACT_US, MAIL, FACEBOOK, AD2, SHARE, RATE_APP}

    /**
     * Scales dp by densityDpi / 160 (DENSITY_DEFAULT), the mdpi baseline at which 1 dp is 1 px.
     */
    private float convertDpToPixel(float dp, Context context){
        return dp * ((float) context.getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT);
    }
}
