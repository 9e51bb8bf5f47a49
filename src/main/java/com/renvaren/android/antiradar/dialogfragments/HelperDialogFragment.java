/*
 * Inflates the help dialog layout and fills its title and body from the fragment arguments each
 * time the view is created; the close button dismisses the dialog.
 */
package com.renvaren.android.antiradar.dialogfragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.renvaren.android.antiradar.R;

/**
 * Shows one help topic: its title ("title") and text ("HELP"), closed by its button.
 */
public class HelperDialogFragment extends DialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.helper_dialog, container, false);
        // The caller sets both keys; a missing key gives null, which leaves that text empty.
        Bundle args = getArguments();
        ((TextView) view.findViewById(R.id.helperTitle)).setText(args.getString("title"));
        ((TextView) view.findViewById(R.id.helperText)).setText(args.getString("HELP"));
        view.findViewById(R.id.helperClose).setOnClickListener(v -> dismiss());
        return view;
    }
}
