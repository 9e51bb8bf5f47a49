/*
 * Shows a popup describing a tapped danger marker (its type name, speed limit and direction) next
 * to the tap point. onCreateView turns the integer codes in the arguments into text through
 * DrawableManager and string resources. For CUSTOM entries it also shows a delete control that
 * removes the row by id through DangerDatabaseHelper, asks MapManager to redraw and closes the
 * popup. onResume sizes the window from the screen metrics and places it above the "x"/"y" point.
 */
package com.renvaren.android.antiradar.dialogfragments;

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
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.renvaren.android.antiradar.R;
import com.renvaren.android.antiradar.database.DangerDatabaseHelper;
import com.renvaren.android.antiradar.manager.DrawableManager;
import com.renvaren.android.antiradar.manager.MapManager;

public class DangerInfoDialogFragment extends DialogFragment {

    /**
     * The "type" argument is used as an ordinal into this enum, so 0 means DEFAULT and 1 means
     * CUSTOM; any other value throws ArrayIndexOutOfBoundsException at values()[...].
     */
    private enum Danger{
        DEFAULT,
        CUSTOM
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.danger_info, container, false);
        TextView dangerType = view.findViewById(R.id.danger_type);
        TextView speedLimit = view.findViewById(R.id.speed_limit);
        TextView directionType = view.findViewById(R.id.direction_type);
        final Bundle args = getArguments();
        final long id = args.getLong("id");
        final int typeNumber = args.getInt("type");
        final int dangerTypeNumber = args.getInt("dangerType");
        final int speedLimitNumber = args.getInt("speedLimit");
        final int directionTypeNumber = args.getInt("directionType");
        Danger type = Danger.values()[typeNumber];
        // The label is whatever DrawableManager returns for the danger-type code, turned into a
        // String.
        String dangerTypeString = String.valueOf(DrawableManager.getInstance().getDangerName(dangerTypeNumber));
        dangerType.setText(dangerTypeString);
        // A limit of 0, which is also what getInt returns for an absent key, hides both the value
        // and the companion view speed_limit1; a limit of 60 shows "60" followed by the kmh
        // string.
        if (speedLimitNumber != 0){
            String speedLimitString = "" + speedLimitNumber + getResources().getString(R.string.kmh);
            speedLimit.setText(speedLimitString);
        } else {
            speedLimit.setVisibility(View.GONE);
            view.findViewById(R.id.speed_limit1).setVisibility(View.GONE);
        }
        String directionTypeString;
        // Codes 0, 1 and 2 map to localized strings, and any other code leaves the direction field
        // empty instead of failing.
        switch (directionTypeNumber){
            case 0:
                directionTypeString = getActivity().getString(R.string.all);
                break;
            case 1:
                directionTypeString = getActivity().getString(R.string.to_front);
                break;
            case 2:
                directionTypeString = getActivity().getString(R.string.both);
                break;
            default:
                directionTypeString = "";
        }
        directionType.setText(directionTypeString);
        // Only CUSTOM entries get a visible, clickable delete control; DEFAULT entries hide it.
        switch (type){
            case DEFAULT:
                view.findViewById(R.id.delete_camera).setVisibility(View.GONE);
                break;
            case CUSTOM:
                view.findViewById(R.id.delete_camera).setVisibility(View.VISIBLE);
                view.findViewById(R.id.delete_camera).setOnClickListener((v) -> {
                    // Deletes by the id from the arguments, then redraws the map so the marker
                    // disappears before the popup closes; each click builds its own helper from
                    // getContext().
                    DangerDatabaseHelper dangerDatabaseHelper = new DangerDatabaseHelper(getContext());
                    dangerDatabaseHelper.deleteDanger(id);
                    MapManager.getInstance().updateMap();
                    dismiss();
                });
        }
        return view;
    }

    @Override
    public void onResume(){
        super.onResume();
        final DisplayMetrics displayMetrics = new DisplayMetrics();
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().getWindow().setDimAmount(0.0f);
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        final int screenWidth = displayMetrics.widthPixels;
        final int screenHeight = displayMetrics.heightPixels;
        final WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        // A fixed pixel gap between popup and tap point, not scaled by screen density.
        final int marginOfScreen = 150;
        final double coefficientOfWidth = 1.6;
        final int coefficientOfHeight = 6;
        // Width is the screen width divided by 1.6 and height is a sixth of the screen height: on
        // 1080×1920 that gives 675×320.
        int windowWidth = (int)(screenWidth/coefficientOfWidth);
        int windowHeight = screenHeight/coefficientOfHeight;
        params.width = windowWidth;
        params.height = windowHeight;
        // The size is applied first, and the position step below reads the attributes again so
        // these dimensions are kept.
        getDialog().getWindow().setAttributes(params);
        final Bundle args = getArguments();
        final int x = args.getInt("x");
        final int y = args.getInt("y");
        final Window window = getDialog().getWindow();
        window.setGravity(Gravity.TOP | Gravity.START);
        // center horizontally on the touched point and place above it
        final WindowManager.LayoutParams windowParams = window.getAttributes();
        // On a 1080-wide screen, x=500 gives a left edge of 500-337=163, and y=1000 gives a top of
        // 1000-320-150=530.
        windowParams.x = x - windowWidth/2;
        windowParams.y = y - windowHeight - marginOfScreen;
        window.setAttributes(windowParams);
    }

}
