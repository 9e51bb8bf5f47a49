/*
 * Runs on an AsyncTask worker thread. It fetches api/camera/database from the address that
 * RetrofitClientInstance gives and streams the body into a side file, 2dBase.bin.part. Only after
 * that does it rename the side file over 2dBase.bin. The task's Boolean result is true only when
 * the response succeeded, the copy finished and the rename worked.
 */
package com.renvaren.android.antiradar.helpers;

import android.content.Context;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads the backend's danger database to db/2dBase.bin in the external cache, the file
 * DangerDatabaseHelper.saveDangers opens. A failed download leaves the old file in place.
 */
public class DownloadsDataHelper extends AsyncTask<String, Void, Boolean> {

    private final Context context;

    public DownloadsDataHelper(Context context) {
        this.context = context;
    }

    @Override
    protected Boolean doInBackground(String... strings) {
        File myDir = new File(context.getExternalCacheDir(), "db");
        myDir.mkdir();
        // Readers open this exact name, so the finished download must end up here.
        File file = new File(myDir + File.separator + "2dBase.bin");
        // The download is written to this side file first, so a half-written body never replaces
        // the file that is in use.
        File temp = new File(myDir, "2dBase.bin.part");

        Request request = new Request.Builder()
                .url(RetrofitClientInstance.getBaseUrl() + "api/camera/database")
                .build();
        // Try-with-resources closes the response whether the copy ends normally or by exception.
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            // A non-2xx status returns false before the side file is opened.
            if (!response.isSuccessful()) return false;
            try (InputStream in = response.body().byteStream();
                 OutputStream out = new FileOutputStream(temp)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            }
            // The result of the rename is the task's result, so a failed rename also reports
            // false.
            return temp.renameTo(file);
        } catch (IOException e) {
            e.printStackTrace();
            // A network or write failure drops the partial side file; 2dBase.bin itself is not
            // touched.
            temp.delete();
            return false;
        }
    }
}
