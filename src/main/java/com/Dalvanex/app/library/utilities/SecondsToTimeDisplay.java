/*
 * Converts between second counts and display strings. A numeric seconds string becomes a
 * zero-padded HH:MM:SS clock, and a decimal hours budget becomes whole seconds.
 */
package com.Dalvanex.app.library.utilities;

public class SecondsToTimeDisplay {
    public static String secondsToReadable(String secs) {
        String readable = "";
        try {
            int hms, s, m , h;
            // A non-numeric string throws here and the method returns the empty string.
            hms = Integer.parseInt(secs);
            s = hms % 60;
            hms = hms / 60;
            m = hms % 60;
            // Hours wrap at 24: "3725" gives s = 5, m = 2, h = 1, which is "01:02:05", while 90000
            // seconds gives h = 25 % 24 = 1, which is "01:00:00".
            h = (hms / 60) % 24;

            String ads = "";String adm = "";String adh = "";
            if (s < 10) { ads = "0"; }
            if (m < 10) { adm = "0"; }
            if (h < 10) { adh = "0"; }

            readable = adh + h + ":" + adm + m + ":" + ads + s;
        } catch (NumberFormatException ex) {

            // Use defaults if it fails
            return readable;
        }

        return readable;
    }

    public static Integer BudgetHrsToSecs(String budgetHrs) {
        // "1.5" × 60 × 60 = 5400.0, rounded to 5400; unparsable text throws NumberFormatException
        // to the caller.
        Float seconds = (Float.parseFloat(budgetHrs)*60)*60;
        return Math.round(seconds);
    }
}
