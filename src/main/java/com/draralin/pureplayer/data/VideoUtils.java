/*
 * Queries the MediaStore external video table through a ContentResolver. getAllVideos runs a
 * caller-given selection sorted by display name and turns each row into a Videos by copying the
 * VIDEO_KEYS columns into a Bundle according to each column's type. getFolder reads the path and
 * bucket name of every video and keeps one Folder per distinct parent directory. Both return an
 * empty list when the query yields no cursor or no rows, and each closes the cursor it opens.
 */
package com.draralin.pureplayer.data;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.draralin.pureplayer.model.Folder;

import java.io.File;
import java.util.ArrayList;

public class VideoUtils {

    /**
     * File path column, used both in projections and as the Bundle key that Videos reads back.
     */
    public static final String DATA = "_data";

    /**
     * Each name is both a projected column and the Bundle key that the Videos constructor reads.
     */
    private static final String[] VIDEO_KEYS =
            {MediaStore.MediaColumns._ID,
                    MediaStore.MediaColumns.DISPLAY_NAME,
                    DATA,
                    MediaStore.MediaColumns.MIME_TYPE,
                    MediaStore.MediaColumns.SIZE,
                    MediaStore.Video.Media.TITLE,
                    MediaStore.Video.Media.DURATION
            };

    /**
     * The selection is a WHERE clause with no arguments; null returns every video.
     */
    public static ArrayList<Videos> getAllVideos(Context context, String selection) {

        Cursor cursor = query(context, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, VIDEO_KEYS,
                selection, null, MediaStore.MediaColumns.DISPLAY_NAME);

        ArrayList<Videos> list = getVideoList(cursor);
        if (cursor != null) {
            cursor.close();
        }
        return list;
    }


    private static ArrayList<Videos> getVideoList(Cursor cursor) {
        ArrayList<Videos> list = new ArrayList<Videos>();

        // A null or empty cursor gives an empty list.
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                Bundle videoData = new Bundle();
                //비디오 파일에 대한 정보가 있는 키 값을 통하여 실제 데이터 받음
                for (String key : VIDEO_KEYS) {
                    int idx = cursor.getColumnIndex(key);
                    // Null and blob columns are left out of the Bundle, so Videos reads 0 or null
                    // for them.
                    switch (cursor.getType(idx)) {
                        case Cursor.FIELD_TYPE_NULL:
                            break;
                        case Cursor.FIELD_TYPE_INTEGER:
                            // Integer columns are read as 32-bit ints, the type Videos stores;
                            // values above 2147483647 do not fit.
                            videoData.putInt(key, cursor.getInt(idx));
                            break;
                        case Cursor.FIELD_TYPE_FLOAT:
                            videoData.putFloat(key, cursor.getFloat(idx));
                            break;
                        case Cursor.FIELD_TYPE_STRING:
                            videoData.putString(key, cursor.getString(idx));
                            break;
                        case Cursor.FIELD_TYPE_BLOB:
                            break;
                    }
                }
                list.add(new Videos(videoData));
                cursor.moveToNext();
            }
        }

        return list;
    }

    /**
     * Returns null when there is no resolver or the provider throws UnsupportedOperationException;
     * a positive limit is added as a "limit" URI parameter.
     */
    private static Cursor query(Context context, Uri uri, String[] projection,
                                String selection, String[] selectionArgs, String sortOrder, int limit) {
        try {
            ContentResolver resolver = context.getContentResolver();
            if (resolver == null) {
                return null;
            }
            if (limit > 0) {
                uri = uri.buildUpon().appendQueryParameter("limit", "" + limit).build();
            }
            return resolver.query(uri, projection, selection, selectionArgs, sortOrder);
        } catch (UnsupportedOperationException ex) {
            return null;
        }
    }

    /**
     * Passes a limit of 0, which adds no "limit" parameter.
     */
    private static Cursor query(Context context, Uri uri, String[] projection,
                                String selection, String[] selectionArgs, String sortOrder) {
        return query(context, uri, projection, selection, selectionArgs, sortOrder, 0);
    }

    public static ArrayList<Folder> getFolder(Context context) {

        ArrayList<Folder> list = new ArrayList<>();

        // Sorting by bucket name makes folders appear in that order, each at the first row of its
        // directory.
        Cursor cursor = VideoUtils.query(context, MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{
                        DATA, MediaStore.Video.Media.BUCKET_DISPLAY_NAME
                },
                null, null, MediaStore.Video.Media.BUCKET_DISPLAY_NAME + " asc");

        // A failed query gives an empty list, as in getAllVideos.
        if (cursor == null) {
            return list;
        }
        // On an empty cursor isAfterLast is already true, so the loop does not run.
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {

            // Indexes 0 and 1 follow the projection order above: path, then bucket name.
            String data = cursor.getString(0);
            String folder = cursor.getString(1);

            if (data != null && folder != null) {

                boolean contain = false;

                File file = new File(data);
                // Gives "/sdcard/Movies/" for "/sdcard/Movies/a.mp4"; VideoFolderAdapter compares
                // against this trailing "/".
                String path = file.getParent() + "/";

                // each parent directory is listed only once
                for (int i = 0; i < list.size(); i++) {

                    // Entries are keyed by directory, not by name, so two directories sharing a
                    // bucket name give two entries; each row costs a scan of the list so far.
                    if (list.get(i).getData().equals(path)) {
                        contain = true;
                        break;
                    }
                }

                if (!contain) {
                    // Stores the bucket name from the first row seen for that directory.
                    list.add(new Folder(path, folder));
                }
            }
            cursor.moveToNext();
        }
        cursor.close();

        return list;
    }
}
