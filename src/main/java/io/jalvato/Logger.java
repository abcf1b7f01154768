/*
 * Writes SDK messages to Android's log under one tag.
 */
package io.jalvato;

import android.util.Log;

public class Logger {
    private static final String TAG = "JalvaTo";

    /**
     * format follows String.format rules, so a literal percent sign must be written as %%.
     */
    public static void d(String format, Object... args) {
        Log.d(TAG, String.format(format, args));
    }

    public static void e(String message, Throwable e) {
        Log.e(TAG, message, e);
    }
}
