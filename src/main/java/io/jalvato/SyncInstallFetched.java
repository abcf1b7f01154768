/*
 * Keeps no state of its own. Each call reads or writes the install_fetched boolean, so all callers
 * share one value through the preferences.
 */
package io.jalvato;

import android.content.Context;

/**
 * Whether this install has already been checked for a deferred deep link, kept in the "ab_session" prefs.
 */
public class SyncInstallFetched {
    private static final String KEY = "install_fetched";
    private static SyncInstallFetched instance = null;

    public static SyncInstallFetched getInstance() {
        if (instance==null) {
            instance = new SyncInstallFetched();
        }
        return instance;
    }

    public boolean getInstallFetch(Context context) {
        // Reads false until a value has been stored, so a new install counts as not yet fetched.
        return context.getSharedPreferences("ab_session", Context.MODE_PRIVATE).getBoolean(KEY, false);
    }

    public void setInstallFetch(Context context, boolean value) {
        // apply writes to disk in the background, but getInstallFetch sees the new value at once.
        context.getSharedPreferences("ab_session", Context.MODE_PRIVATE).edit().putBoolean(KEY, value).apply();
    }
}
