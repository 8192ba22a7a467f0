package com.draralin.pureplayer;

import android.os.Environment;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Test data: video files under the external storage folder that the media store stand-in scans. */
public class Fixtures {

    /** Writes an MP4 file that holds only a movie header with the given duration. */
    public static File video(String folder, String name, int durationMs) throws IOException {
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
        }
        return file;
    }
}
