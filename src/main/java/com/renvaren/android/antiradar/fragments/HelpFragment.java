/*
 * Shows help topics as a grid whose cells are sized from the screen, and opens a dialog with a
 * topic's help text when a cell is tapped. It installs its own toolbar as the activity's action
 * bar, with the title hidden and an up arrow that navigates to the info fragment.
 */
package com.renvaren.android.antiradar.fragments;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.navigation.Navigation;

import com.renvaren.android.antiradar.R;
import com.renvaren.android.antiradar.adapters.HelpAdapter;
import com.renvaren.android.antiradar.dialogfragments.HelperDialogFragment;

public class HelpFragment extends Fragment {
    public HelpFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_help, container, false);

        // The casts below require the host activity to be an AppCompatActivity, and
        // getSupportActionBar is read only after setSupportActionBar has installed this toolbar.
        Toolbar toolbarWhite = view.findViewById(R.id.toolbar);
        TextView title = view.findViewById(R.id.title);
        title.setText(R.string.help);

        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbarWhite);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Up goes through the NavController of the rootInfoFragment host using the
        // helpFragment-to-infoFragment action, not through a back-stack pop.
        toolbarWhite.setNavigationOnClickListener(v -> Navigation.findNavController(getActivity(), R.id.rootInfoFragment).navigate(R.id.action_helpFragment_to_infoFragment));

        final GridView gridview = view.findViewById(R.id.grid_view);

        // topics and helps are both read by grid position, so they must share one order, and helps
        // needs at least as many entries as topics.
        final String[] topics = getResources().getStringArray(R.array.help_topics);
        final String[] helps = getResources().getStringArray(R.array.helps);
        final TypedArray icons = getResources().obtainTypedArray(R.array.topic_icons);


        DisplayMetrics displaymetrics = new DisplayMetrics();
        // Full display size in pixels from the default display, used only to size the grid cells.
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int height = (displaymetrics.heightPixels);
        int width = displaymetrics.widthPixels;

        HelpAdapter helpAdapter = new HelpAdapter(getContext());
        helpAdapter.setTopics(topics);
        helpAdapter.setIcons(icons);
        // Cells get half the width and a third of the height left after reserving 150 px, in
        // integer pixels; on a 1080 by 1920 display that is 540 by (1920 - 150) / 3 = 590.
        helpAdapter.setWidth(width / 2);
        helpAdapter.setHeight((height - 150) / 3);

        gridview.setAdapter(helpAdapter);

        gridview.setOnItemClickListener((parent, v, position, id) -> {
            // The tapped topic travels as title and its text under HELP, both picked by the same
            // grid position.
            Bundle arg = new Bundle();
            arg.putString("title", topics[position]);
            arg.putString("HELP", helps[position]);

            FragmentManager fm = getFragmentManager();
            HelperDialogFragment helperDialogFragment = new HelperDialogFragment();
            helperDialogFragment.setArguments(arg);
            // The dialog is shown through the fragment manager under the tag fragment_info.
            helperDialogFragment.show(fm, "fragment_info");
        });

        return view;
    }
}
