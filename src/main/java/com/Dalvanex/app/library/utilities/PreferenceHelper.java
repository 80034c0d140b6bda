/*
 * Wraps the default SharedPreferences in static getters and setters per type. Each call resolves
 * the application context, so any Activity or other context reaches the same file. Setters use
 * apply(), which updates the in-memory values at once and writes to disk in the background.
 * GetLastTimeStamp builds on GetLong and SetLong to create a stamp on first read.
 */
package com.Dalvanex.app.library.utilities;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Static access to the one app-wide preference file, whatever context the caller holds. A missing
 * string reads as "", a missing number as 0.
 */
public class PreferenceHelper {
    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    public static String GetString(Context context, String key) {
        return prefs(context).getString(key, "");
    }

    /**
     * A null value removes the key, so it reads as "" afterwards.
     */
    public static void SetString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static long GetLong(Context context, String key) {
        return prefs(context).getLong(key, 0L);
    }

    public static void SetLong(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).apply();
    }

    /**
     * Doubles are kept as their raw long bits, so no precision is lost.
     */
    public static double GetDouble(Context context, String key) {
        // The default is the bit pattern of 0.0, so an unsaved key reads as 0.0. A value stored
        // with SetLong under the same key would read back as whatever double its bits form.
        return Double.longBitsToDouble(prefs(context).getLong(key, Double.doubleToLongBits(0d)));
    }

    public static void SetDouble(Context context, String key, double value) {
        prefs(context).edit().putLong(key, Double.doubleToRawLongBits(value)).apply();
    }

    public static void SetBool(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static boolean GetBool(Context context, String key) {
        return prefs(context).getBoolean(key, false);
    }

    public static void ClearAll(Context context) {
        // Removes every key, stored time stamps included, so the next GetLastTimeStamp starts a
        // new one.
        prefs(context).edit().clear().apply();
    }

    /**
     * The stored time stamp in seconds; when none is stored yet, the current second is stored
     * first, so the first timer of a session starts now.
     */
    public static long GetLastTimeStamp(Context context, String key) {
        long stamp = GetLong(context, key);
        // 0 means nothing is stored, so a stamp of exactly 0 cannot be kept. For example, a first
        // call at 5000123 ms stores and returns 5000.
        if (stamp == 0L) {
            stamp = System.currentTimeMillis() / 1000;
            SetLong(context, key, stamp);
        }
        return stamp;
    }
}
