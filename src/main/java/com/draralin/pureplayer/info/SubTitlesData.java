/*
 * Holds one subtitle cue from SubTitles: its start time in milliseconds and its text, both set at
 * construction.
 */
package com.draralin.pureplayer.info;

public class SubTitlesData {
    long mTime;
    String mText;

    public SubTitlesData(long time, String text) {
        mTime = time;
        mText = text;
    }
    public long getTime() { return mTime; }
    public String getText() { return mText; }
}
