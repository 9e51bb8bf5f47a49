// Stand-in for com.kobakei.ratethisapp.RateThisApp (not served): a small working replacement.
// onCreate counts launches and keeps the first launch date; showRateDialogIfNeeded asks for a
// rating once both thresholds are passed, and never again after "rate" or "no thanks".
package com.kobakei.ratethisapp;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

public final class RateThisApp {
    private static final String PREFS = "rate_this_app";
    private static final String KEY_FIRST_LAUNCH = "first_launch";
    private static final String KEY_LAUNCHES = "launches";
    private static final String KEY_DONE = "done";
    private static final int MIN_LAUNCHES = 10;
    private static final int MIN_DAYS = 10;

    private RateThisApp() {
    }

    public static void onCreate(Context context) {
        SharedPreferences prefs = prefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        if (!prefs.contains(KEY_FIRST_LAUNCH))
            editor.putLong(KEY_FIRST_LAUNCH, System.currentTimeMillis());
        editor.putInt(KEY_LAUNCHES, prefs.getInt(KEY_LAUNCHES, 0) + 1).apply();
    }

    /**
     * Returns whether the dialog was shown.
     */
    public static boolean showRateDialogIfNeeded(Context context) {
        SharedPreferences prefs = prefs(context);
        long now = System.currentTimeMillis();
        long days = (now - prefs.getLong(KEY_FIRST_LAUNCH, now)) / (24L * 60 * 60 * 1000);
        if (prefs.getBoolean(KEY_DONE, false) || prefs.getInt(KEY_LAUNCHES, 0) < MIN_LAUNCHES
                || days < MIN_DAYS)
            return false;
        new AlertDialog.Builder(context)
                .setTitle("Rate this app")
                .setMessage("If you enjoy this app, please take a moment to rate it.")
                .setPositiveButton("Rate now", (dialog, which) -> {
                    prefs.edit().putBoolean(KEY_DONE, true).apply();
                    context.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + context.getPackageName())));
                })
                // Later starts the count again, so the next ask comes after both thresholds again.
                .setNeutralButton("Later", (dialog, which) -> prefs.edit()
                        .putLong(KEY_FIRST_LAUNCH, System.currentTimeMillis())
                        .putInt(KEY_LAUNCHES, 0).apply())
                .setNegativeButton("No, thanks", (dialog, which) ->
                        prefs.edit().putBoolean(KEY_DONE, true).apply())
                .show();
        return true;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
