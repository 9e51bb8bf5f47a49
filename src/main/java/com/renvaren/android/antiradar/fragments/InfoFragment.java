/*
 * Shows the info list and acts as its row callback. InfoAdapter is given this fragment as its
 * ShareListener, and each row action ends in an outgoing intent or a navigation. The share actions
 * are built on the app's store page address, derived from the package name. Mail opens a SENDTO
 * with the contact address, the privacy policy opens PdfReaderActivity, and help navigates within
 * the navigation graph, so the fragment must be hosted in a NavHostFragment.
 */
package com.renvaren.android.antiradar.fragments;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renvaren.android.antiradar.R;
import com.renvaren.android.antiradar.activities.PdfReaderActivity;
import com.renvaren.android.antiradar.adapters.InfoAdapter;
import com.renvaren.android.antiradar.interfaces.ShareListener;

/**
 * Start destination of the info graph: the info list, whose rows call back here to share, mail,
 * open the Facebook page, the privacy policy or the help screen.
 */
public class InfoFragment extends Fragment implements ShareListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_info, container, false);

        InfoAdapter infoAdapter = new InfoAdapter(getContext(), this);
        infoAdapter.setInfoTitles(getResources().getStringArray(R.array.info_titles));
        infoAdapter.setTypeface(Typeface.DEFAULT);

        RecyclerView recyclerView = view.findViewById(R.id.infoRecyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(infoAdapter);

        return view;
    }

    /** The store page of this app, which the share rows pass on. */
    private String storeLink() {
        // Built from the running package name, so the address follows the installed application id
        // without a fixed value.
        return "https://play.google.com/store/apps/details?id=" + getContext().getPackageName();
    }

    @Override
    public void facebookShare() {
        // The store address is percent-encoded before it becomes the u query parameter, so its own
        // ? and = do not split the outer query.
        startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://www.facebook.com/sharer/sharer.php?u=" + Uri.encode(storeLink()))));
    }

    @Override
    public void share() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.app_name) + " " + storeLink());
        startActivity(intent);
    }

    @Override
    public void readEmail() {
        // ACTION_SENDTO with a mailto URI limits the choice of handlers to mail apps.
        startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + getString(R.string.contact_email))));
    }

    @Override
    public void showPrivacyPolicy() {
        Intent intent = new Intent(getContext(), PdfReaderActivity.class);
        // 1 is the value sent under "pdf" for the privacy policy.
        intent.putExtra("pdf", 1);
        startActivity(intent);
    }

    @Override
    public void startHelpFragment() {
        NavHostFragment.findNavController(this).navigate(R.id.action_infoFragment_to_helpFragment);
    }
}
