/*
 * Carries one Boolean flag that one component sets and others observe through checkCurrentScreen.
 */
package com.renvaren.android.antiradar.viewmodels;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class VideoStateViewModel extends ViewModel {

    /**
     * Empty until setSelected first runs, so new observers get nothing before that.
     */
    private final MutableLiveData<Boolean> selected = new MutableLiveData<>();

    public void setSelected(boolean item) {
        selected.setValue(item);
    }

    public LiveData<Boolean> checkCurrentScreen() {
        return selected;
    }

}
