/*
 * Passes one-shot signals between components. Each setter posts 0 to its own LiveData, and the
 * matching getter exposes it, so observers react to the emission itself, not to the value.
 */
package com.renvaren.android.antiradar.viewmodels;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class MapViewModel extends ViewModel {

    private final MutableLiveData<Integer> callbacks = new MutableLiveData<>();

    private final MutableLiveData<Integer> gpsWarning = new MutableLiveData<>();

    private final MutableLiveData<Integer> stopLocationUpdates = new MutableLiveData<>();

    private final MutableLiveData<Integer> startLocationUpdates = new MutableLiveData<>();

    /**
     * Only 0 and 1 have an effect: 0 signals stop and 1 signals start. Any other number posts
     * nothing.
     */
    public void setLocationUpdates(int startUpdates) {
        if (startUpdates == 0) this.stopLocationUpdates.setValue(0);
        if (startUpdates == 1) this.startLocationUpdates.setValue(0);
    }

    public void setCallbacks() {
        this.callbacks.setValue(0);
    }

    public void setGpsWarning() {
        this.gpsWarning.setValue(0);
    }

    /**
     * The getters return the MutableLiveData itself rather than a read-only LiveData view.
     */
    public MutableLiveData<Integer> removeCallbacks() {
        return callbacks;
    }

    public MutableLiveData<Integer> showGpsWarning() {
        return gpsWarning;
    }

    public MutableLiveData<Integer> stopLocationUpdates() { return stopLocationUpdates; }

    public MutableLiveData<Integer> startLocationUpdates() { return startLocationUpdates; }

}
