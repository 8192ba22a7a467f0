/*
 * Stand-in for Android's media provider, the host's part and not the app's: Robolectric's own fake
 * for the "media" authority cannot list real files. It scans a folder (system property
 * pureplayer.videos, default the external storage directory) for video files on each query and
 * answers it from an in-memory SQLite table, applying the projection, selection and sort order.
 */
package host;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Map;

public class MediaProviderStandIn extends ContentProvider {
    public static final String FOLDER_PROPERTY = "pureplayer.videos";

    private static final Map<String, String> MIME_TYPES = Map.of("mp4", "video/mp4", "m4v", "video/mp4",
            "mkv", "video/x-matroska", "avi", "video/x-msvideo", "3gp", "video/3gpp", "webm", "video/webm",
            "mov", "video/quicktime");

    private SQLiteDatabase mDb;

    @Override
    public boolean onCreate() {
        mDb = SQLiteDatabase.create(null);
        mDb.execSQL("create table video (_id integer primary key, _display_name text, _data text,"
                + " mime_type text, _size integer, title text, duration integer, bucket_display_name text)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        mDb.delete("video", null, null);
        scan(new File(System.getProperty(FOLDER_PROPERTY, Environment.getExternalStorageDirectory().getPath())));
        return mDb.query("video", projection, selection, selectionArgs, null, null, sortOrder);
    }

    private void scan(File folder) {
        File[] files = folder.listFiles();
        if (files == null)
            return;
        for (File file : files) {
            String name = file.getName();
            String mimeType = MIME_TYPES.get(name.substring(name.lastIndexOf('.') + 1).toLowerCase());
            if (file.isDirectory()) {
                scan(file);
            } else if (mimeType != null) {
                ContentValues values = new ContentValues();
                values.put("_display_name", name);
                values.put("_data", file.getAbsolutePath());
                values.put("mime_type", mimeType);
                values.put("_size", file.length());
                values.put("title", name.substring(0, name.lastIndexOf('.')));
                // Only MP4-style files get a duration here. Other video types get 0, where the
                // real provider reads their length too.
                values.put("duration", duration(file));
                values.put("bucket_display_name", folder.getName());
                mDb.insert("video", null, values);
            }
        }
    }

    /** Milliseconds from an MP4 file's movie header (moov/mvhd), else 0. */
    static long duration(File file) {
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            long end = in.length();
            long pos = 0;
            while (pos + 8 <= end) {
                in.seek(pos);
                long size = in.readInt() & 0xFFFFFFFFL;
                byte[] type = new byte[4];
                in.readFully(type);
                String box = new String(type, "ISO-8859-1");
                long header = 8;
                if (size == 1) {
                    size = in.readLong();
                    header = 16;
                } else if (size == 0) {
                    size = end - pos;
                }
                if (box.equals("moov")) {
                    end = pos + size;
                    pos += header;
                    continue;
                }
                if (box.equals("mvhd")) {
                    int version = in.readUnsignedByte();
                    in.skipBytes(3 + (version == 1 ? 16 : 8));
                    long timescale = in.readInt() & 0xFFFFFFFFL;
                    long duration = version == 1 ? in.readLong() : in.readInt() & 0xFFFFFFFFL;
                    return timescale == 0 ? 0 : duration * 1000 / timescale;
                }
                if (size < header)
                    break;
                pos += size;
            }
        } catch (IOException e) {
            // not an MP4 file: no duration
        }
        return 0;
    }

    /**
     * getType, insert, delete and update do nothing here, unlike the real media provider, which
     * answers types and writes rows.
     */
    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
