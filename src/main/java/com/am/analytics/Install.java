package com.am.analytics;

import android.content.Context;
import android.content.SharedPreferences;

public class Install {
    private static final String PREFERENCES_NAME = "am_analytics";
    private static final String FIRST_LAUNCH = "first_launch";

    /**
     * @return true the first time it is called for this app install, false ever after
     */
    public static synchronized boolean isFirstLaunch(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        boolean firstLaunch = preferences.getBoolean(FIRST_LAUNCH, true);
        if (firstLaunch) {
            preferences.edit().putBoolean(FIRST_LAUNCH, false).commit();
        }
        return firstLaunch;
    }
}
