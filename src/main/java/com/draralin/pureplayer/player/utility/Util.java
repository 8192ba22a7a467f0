package com.draralin.pureplayer.player.utility;

import com.draralin.pureplayer.info.DataTime;

public class Util {
    /**
     * Formats milliseconds as DataTime does (mm:ss, or hh:mm:ss from one hour up), with a leading
     * "-" when negative is true.
     */
    public static String getDurationString(long millis, boolean negative) {
        return (negative ? "-" : "") + new DataTime().getTime((int) millis);
    }
}
