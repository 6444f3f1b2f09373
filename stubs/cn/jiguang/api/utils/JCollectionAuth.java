package cn.jiguang.api.utils;

import android.content.Context;

/**
 * Stand-in for the push SDK's data collection switch (not rebuilt here): keeps the value it is
 * given in the app's SharedPreferences.
 */
public class JCollectionAuth {

    public static final String PREFS = "JCollectionAuth";
    public static final String KEY_AUTH = "auth";

    public static void setAuth(Context context, boolean auth) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(KEY_AUTH, auth).apply();
    }
}
