/*
 * All screens extending this class call overridePendingTransition as usual. On devices whose
 * manufacturer name contains "asus", the call is swallowed, so no transition animation runs there.
 */
package com.jalrafen.coffee_automatization.activity;

import android.os.Build;
import android.support.v7.app.AppCompatActivity;

/**
 * Base activity class. Skips transition animations on ASUS devices
 */
public class BaseAppCompatActivity extends AppCompatActivity {
    @Override
    public void overridePendingTransition(int enterAnim, int exitAnim) {
        // The match is case-insensitive and by substring, so "ASUS" and "asustek" both skip the
        // animation.
        if (!Build.MANUFACTURER.toLowerCase().contains("asus")){
            super.overridePendingTransition(enterAnim, exitAnim);
        }
    }
}
