/*
 * Loads a storage feature provider by its class name at runtime and builds the feature with
 * dependencies that return this ViewModel's Application. It then has the feature run
 * getFileFromRaw with the caller's context.
 */
package com.renvaren.android.antiradar.viewmodels;

import android.app.Application;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;

import com.renvaren.android.antiradar.interfaces.StorageFeature;

public class DangersViewModel  extends AndroidViewModel {

    public DangersViewModel(@NonNull Application application) {
        super(application);
    }

    public void initializeStorageFeature(Context context) throws ClassNotFoundException, InstantiationException, IllegalAccessException {
        // The storage feature lives in a separate module and is loaded by name
        Class<?> featureClass = Class.forName("com.renvaren.dangersdatabase.DangersDatabase$Provider");
        // newInstance needs a public no-argument constructor. Reflection failures reach the caller
        // through the declared exceptions.
        StorageFeature.Provider provider = (StorageFeature.Provider) featureClass.newInstance();
        // The method reference implements Dependencies, so the feature gets the Application when
        // it asks for it.
        StorageFeature.Dependencies dependencies = this::getApplication;
        StorageFeature myFeature = provider.get(dependencies);
        myFeature.getFileFromRaw(context);
    }

}
