package com.renvaren.android.antiradar.activities;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

import com.renvaren.android.antiradar.manager.LocaleManager;

/**
 * Base of the screens that follow the language chosen in the map settings: the stored language is
 * applied to the context before the activity reads its resources.
 */
public class BaseActivity extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleManager.getInstance().setLocale(base));
    }
}
