package com.renvaren.android.antiradar.utils;

import android.content.Context;

import com.renvaren.android.antiradar.manager.DrawableManager;
import com.renvaren.android.antiradar.manager.MapManager;
import com.renvaren.android.antiradar.models.Danger;

public class DangerUtil {

    /**
     * False when the danger's type is blocked in the danger types settings; blocked types are
     * kept by name (DrawableManager.getDangerName).
     */
    public static boolean isVisible(Danger danger, Context context) {
        String name = DrawableManager.getInstance().getDangerName(danger.type);
        return !MapManager.getInstance().getBlockedDangers(context).contains(name);
    }
}
