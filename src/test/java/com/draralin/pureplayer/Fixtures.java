package com.draralin.pureplayer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Test data: video files under the external storage folder that the media store stand-in scans. */
public class Fixtures {

    /** Writes an MP4 file that holds only a movie header with the given duration. */
    public static File video(String folder, String name, int durationMs) throws IOException {
        return video(folder, name, durationMs, 116);
    }

    /** The same, padded to the given size in bytes. */
    public static File video(String folder, String name, int durationMs, int bytes) throws IOException {
        File dir = new File(Environment.getExternalStorageDirectory(), folder);
        dir.mkdirs();
        File file = new File(dir, name);
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
            out.writeInt(116);
            out.writeBytes("moov");
            out.writeInt(108);
            out.writeBytes("mvhd");
            out.write(new byte[12]);
            out.writeInt(1000);
            out.writeInt(durationMs);
            out.write(new byte[80]);
            out.write(new byte[bytes - 116]);
        }
        return file;
    }

    /** Taps a row of a list and starts the activity that the tap sends, as the system would. */
    public static <T extends Activity> ActivityController<T> tapRow(RecyclerView list, int index, Class<T> activityClass) {
        list.getChildAt(index).performClick();
        Intent intent = shadowOf((Activity) list.getContext()).getNextStartedActivity();
        ActivityController<T> controller = Robolectric.buildActivity(activityClass, intent).setup();
        idle();
        return controller;
    }

    /** Lets the main looper run what is due, so that lists are laid out. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
