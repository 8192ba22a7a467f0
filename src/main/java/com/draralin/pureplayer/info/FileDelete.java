/*
 * Deletes a file by path and reports the outcome with a toast, using one shared instance from
 * get(). Deletion is tried only while external storage is mounted read-write. The two state
 * methods return the same storage tests as booleans.
 */
package com.draralin.pureplayer.info;

import android.content.Context;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import java.io.File;

public class FileDelete {
    private static FileDelete mFileDelete;
    public static FileDelete get() {
        if(mFileDelete == null)
            mFileDelete = new FileDelete();
        return mFileDelete;
    }
    /**
     * filename is used as a full file path. When storage is not MEDIA_MOUNTED the method returns
     * without a toast, so the caller sees nothing.
     */
    public void delete(Context context, String filename) {
        Log.d("jsYun", isExternalStorageReadable() + " / " + isExternalStorageWritable());

        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return;
        } else {

            File file = new File(filename);
            // delete returns false when the file could not be removed, and the toast reports that
            // result.
            if(file.delete()) {
                Toast.makeText(context, "delete...", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(context, "fail...", Toast.LENGTH_SHORT).show();
            }
        }

    }
    /**
     * Storage mounted read-only counts as readable here but not as writable below.
     */
    public boolean isExternalStorageReadable() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state) ||
                Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            return true;
        }
        return false;
    }
    public boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }
    public String getExternalPath() {
        return "";
    }
}
