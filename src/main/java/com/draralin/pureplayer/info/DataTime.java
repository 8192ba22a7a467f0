/*
 * Formats a duration in milliseconds as mm:ss, or as hh:mm:ss once it reaches an hour.
 */
package com.draralin.pureplayer.info;

public class DataTime {
    /**
     * For example, 125000 gives "02:05", and 3723456 is 1 h, 2 min and 3 s, so "01:02:03". Hours
     * are not wrapped.
     */
    public String getTime(int time) {
        String rtnValue = null;
        int second = time % (60 * 1000);
        second = second / 1000;
        int minute = time / (60 * 1000) % 60;
        int hour = time / (60 * 60 * 1000);

        if(hour == 0) {
            rtnValue = String.format("%02d:%02d", minute, second);
        } else {
            rtnValue = String.format("%02d:%02d:%02d", hour, minute, second);
        }
        return rtnValue;
    }
}
