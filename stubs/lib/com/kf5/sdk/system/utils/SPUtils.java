/* Stand-in for the KF5 chat SDK (not served by any registry). */
package com.kf5.sdk.system.utils;

import android.content.Context;
import android.content.SharedPreferences;

/** Where the chat account's token and id are kept. */
public class SPUtils {

    private static SharedPreferences preferences;
    private static final SPUtils INSTANCE = new SPUtils();

    public static SPUtils getInstance(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences("kf5", Context.MODE_PRIVATE);
        return INSTANCE;
    }

    public static void saveUserToken(String userToken) {
        preferences.edit().putString("userToken", userToken).apply();
    }

    public static void saveUserId(int id) {
        preferences.edit().putInt("userId", id).apply();
    }
}
