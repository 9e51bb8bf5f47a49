/*
 * Shows a small transparent popup at a touched screen point with two rows, each opening
 * DangerSettingsActivity: one passes the "latitude"/"longitude" arguments as the point, the other
 * passes "myLatitude"/"myLongitude". onCreateView reads the coordinates from the arguments bundle
 * and wires both rows. onResume reads the "x" and "y" pixel arguments to size and place the
 * window. Both methods read getArguments(), so a bundle must be set before showing, and any
 * missing key reads as 0.
 */
package com.renvaren.android.antiradar.dialogfragments;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.fragment.app.DialogFragment;

import com.renvaren.android.antiradar.R;
import com.renvaren.android.antiradar.activities.DangerSettingsActivity;

public class DangerDialogFragment extends DialogFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.danger_dialog, container, false);
        final Bundle args = getArguments();
        // getDouble returns 0.0 for an absent key, so a missing coordinate is sent as 0 instead of
        // failing.
        final Double latitude = args.getDouble("latitude");
        final Double longitude = args.getDouble("longitude");
        final Double myLatitude = args.getDouble("myLatitude");
        final Double myLongitude = args.getDouble("myLongitude");
        RelativeLayout addHereLayout = view.findViewById(R.id.add_here);
        RelativeLayout addOnMyLocationLayout = view.findViewById(R.id.add_on_my_location);
        // Starts the settings screen with request code 1 and dismisses the popup in the same
        // click.
        addHereLayout.setOnClickListener((v) -> {
            Intent intent = new Intent(getActivity(), DangerSettingsActivity.class);
            intent.putExtra("latitude",latitude);
            intent.putExtra("longitude",longitude);
            startActivityForResult(intent, 1);
            dismiss();
        });
        // The device position is sent both as the target point and under the extra
        // "myLatitude"/"myLongitude" keys, so this path delivers four extras where the first row
        // delivers two.
        addOnMyLocationLayout.setOnClickListener((v) -> {
            Intent intent = new Intent(getActivity(), DangerSettingsActivity.class);
            intent.putExtra("latitude",myLatitude);
            intent.putExtra("longitude",myLongitude);
            intent.putExtra("myLatitude",myLatitude);
            intent.putExtra("myLongitude",myLongitude);
            startActivityForResult(intent, 1);
            dismiss();
        });
        return view;
    }

    @Override
    public void onResume(){
        super.onResume();
        final DisplayMetrics displayMetrics = new DisplayMetrics();
        final Bundle args = getArguments();
        final int x = args.getInt("x");
        final int y = args.getInt("y");
        final Window window = getDialog().getWindow();
        // A transparent background and zero dim keep the map behind visible and unshaded around
        // the popup.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().getWindow().setDimAmount(0.0f);
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        final int screenHeight = displayMetrics.heightPixels;
        // Half the screen wide and a sixth tall: on a 1080×1920 display that is 540×320 pixels.
        final int width = displayMetrics.widthPixels/2;
        final int height = screenHeight/6;
        window.setLayout(width, height);
        // TOP|START gravity makes the x and y values in the layout params offsets from the
        // top-left corner, which the positioning below relies on.
        window.setGravity(Gravity.TOP | Gravity.START);
        // place the dialog just above the touched point
        final WindowManager.LayoutParams windowParams = window.getAttributes();
        windowParams.x = x;
        // Shifting up by the full height puts the popup's bottom edge at y: with y=800 and height
        // 320 the top lands at 480, and a y smaller than the height gives a negative offset.
        windowParams.y = y - height;
        window.setAttributes(windowParams);
    }

}
