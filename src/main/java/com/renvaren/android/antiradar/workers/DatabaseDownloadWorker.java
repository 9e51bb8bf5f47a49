/*
 * WorkManager job that starts a DownloadsDataHelper with an empty string argument and reports
 * success.
 */
package com.renvaren.android.antiradar.workers;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.renvaren.android.antiradar.helpers.DownloadsDataHelper;

public class DatabaseDownloadWorker extends Worker {

    /**
     * Kept from the constructor so that doWork can build the helper.
     */
    private Context context;

    public DatabaseDownloadWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
        this.context = context;
    }

    @Override
    public @NonNull ListenableWorker.Result doWork() {
        new DownloadsDataHelper(context).execute("");
        // Success is returned as soon as execute returns, whatever the helper's outcome, so
        // WorkManager schedules no retry.
        return ListenableWorker.Result.success();
    }
}
