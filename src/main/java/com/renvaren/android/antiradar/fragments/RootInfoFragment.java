/*
 * Inflates the fixed fragment_root_info layout in place of the navigation host's own view. The
 * view is not attached to the container here, because the fragment manager attaches it.
 */
package com.renvaren.android.antiradar.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.navigation.fragment.NavHostFragment;

import com.renvaren.android.antiradar.R;

public class RootInfoFragment extends NavHostFragment {

    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {
        // Because this override does not call super, the layout returned here is the fragment's
        // whole view.
        return inflater.inflate(R.layout.fragment_root_info, container, false);
    }
}
