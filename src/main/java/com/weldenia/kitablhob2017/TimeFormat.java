/*
 * Truncates to whole seconds, then splits them into hours, minutes and seconds: 3,725,000 ms gives
 * 3725 s, which formats as 1:02:05.
 */
package com.weldenia.kitablhob2017;

/**
 * Formats a time in milliseconds as m:ss, or h:mm:ss from an hour on. A negative time is unknown
 * and shows as 0:00.
 */
final class TimeFormat {
    static String format(int millis) {
        int seconds = millis < 0 ? 0 : millis / 1000;
        int hours = seconds / 3600;
        int minutes = seconds / 60 % 60;
        return hours > 0 ? String.format("%d:%02d:%02d", hours, minutes, seconds % 60)
                : String.format("%d:%02d", minutes, seconds % 60);
    }
}
