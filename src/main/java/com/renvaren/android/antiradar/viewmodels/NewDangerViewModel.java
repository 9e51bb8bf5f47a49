/*
 * Keeps the most recent NewDanger passed to setSelected, which observers of getNewDanger receive.
 */
package com.renvaren.android.antiradar.viewmodels;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.renvaren.android.antiradar.models.NewDanger;

public class NewDangerViewModel extends ViewModel {

    private final MutableLiveData<NewDanger> selected = new MutableLiveData<>();

    /**
     * A null is stored as given. setValue requires the main thread.
     */
    public void setSelected(NewDanger newDanger) {
        this.selected.setValue(newDanger);
    }

    public LiveData<NewDanger> getNewDanger() {
        return selected;
    }

}
