/*
 * Reads and writes string and boolean settings in the private preferences file "wallet", opened
 * from the application context so a passed activity context is not kept. Writes go through
 * apply(), which updates the in-memory values at once and saves to disk in the background.
 */
package com.soltara.wallet.main.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SPUtil {
    private final SharedPreferences mPreferences;

    private SPUtil(Context context) {
        mPreferences = context.getApplicationContext().getSharedPreferences("wallet", Context.MODE_PRIVATE);
    }

    /**
     * A light wrapper each call; the preferences object itself is cached by the context.
     */
    public static SPUtil getInstance(Context context) {
        return new SPUtil(context);
    }

    public String getString(String key) {
        // Returns null, not an empty string, for a key that was never written.
        return mPreferences.getString(key, null);
    }

    public void putString(String key, String value) {
        mPreferences.edit().putString(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return mPreferences.getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        mPreferences.edit().putBoolean(key, value).apply();
    }
}
