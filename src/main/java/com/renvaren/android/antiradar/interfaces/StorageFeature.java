/*
 * A Provider builds a StorageFeature from Dependencies that supply a Context; the feature's one
 * method takes a Context.
 */
package com.renvaren.android.antiradar.interfaces;

import android.content.Context;

public interface StorageFeature {

    interface Dependencies {
        Context getContext();
    }

    interface Provider {
        StorageFeature get(Dependencies dependencies);
    }

    void getFileFromRaw(Context context);
}
