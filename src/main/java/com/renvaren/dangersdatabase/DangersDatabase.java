package com.renvaren.dangersdatabase;

import android.content.Context;

import com.renvaren.android.antiradar.R;
import com.renvaren.android.antiradar.interfaces.StorageFeature;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The storage feature DangersViewModel loads by name: puts the bundled danger database in place.
 */
public class DangersDatabase implements StorageFeature {

    public static class Provider implements StorageFeature.Provider {

        public Provider() {
        }

        @Override
        public StorageFeature get(Dependencies dependencies) {
            return new DangersDatabase();
        }
    }

    /**
     * Copies res/raw/dangers_base to db/2dBase.bin in the external cache (the file
     * DangerDatabaseHelper.saveDangers opens) when it is not there yet.
     */
    @Override
    public void getFileFromRaw(Context context) {
        File myDir = new File(context.getExternalCacheDir(), "db");
        myDir.mkdir();
        File file = new File(myDir + File.separator + "2dBase.bin");
        if (file.exists()) return;

        try (InputStream in = context.getResources().openRawResource(R.raw.dangers_base);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
