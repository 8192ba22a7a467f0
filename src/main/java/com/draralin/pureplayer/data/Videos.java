/*
 * Holds one video's MediaStore fields. An instance is filled either from a Bundle that VideoUtils
 * keys by column name, or from a Parcel so lists can travel in Intents. The Parcel read and write
 * must match field for field: five strings, then four ints. mCategory and mCount are not set from
 * the Bundle, so they stay null and 0 for objects built from a query.
 */
package com.draralin.pureplayer.data;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;

public class Videos implements Parcelable {
    private String mTitle;

    private int mId;

    private String mDisplayName;

    private String mData;

    private int mSize;

    private String mMimeType;

    private int mCount;

    private String mCategory;

    private int mDuration;


    /**
     * Keys absent from the Bundle, such as null columns, leave 0 for ints and null for strings.
     */
    public Videos(Bundle bundle) {

        mId = bundle.getInt(MediaStore.MediaColumns._ID);
        mSize = bundle.getInt(MediaStore.MediaColumns.SIZE);
        mDuration = bundle.getInt(MediaStore.Video.Media.DURATION);

        mTitle = bundle.getString(MediaStore.Video.Media.TITLE);
        mDisplayName = bundle.getString(MediaStore.MediaColumns.DISPLAY_NAME);
        mData = bundle.getString(VideoUtils.DATA);
        mMimeType = bundle.getString(MediaStore.MediaColumns.MIME_TYPE);

    }

    /**
     * Reads in exactly the order writeToParcel writes; reordering either side shifts every later
     * field.
     */
    protected Videos(Parcel in) {
        mTitle = in.readString();
        mDisplayName = in.readString();
        mData = in.readString();
        mCategory = in.readString();
        mMimeType = in.readString();
        mId = in.readInt();
        mSize = in.readInt();
        mCount = in.readInt();
        mDuration = in.readInt();
    }

    /**
     * Keep this order in step with the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mTitle);
        dest.writeString(mDisplayName);
        dest.writeString(mData);
        dest.writeString(mCategory);
        dest.writeString(mMimeType);
        dest.writeInt(mId);
        dest.writeInt(mSize);
        dest.writeInt(mCount);
        dest.writeInt(mDuration);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Lets Android rebuild instances, e.g. each element of the list passed to VideoPlayerActivity.
     */
    public static final Creator<Videos> CREATOR = new Creator<Videos>() {
        @Override
        public Videos createFromParcel(Parcel in) {
            return new Videos(in);
        }

        @Override
        public Videos[] newArray(int size) {
            return new Videos[size];
        }
    };

    public int getCount() {
        return mCount;
    }

    public int getId() {
        return mId;
    }

    public int getSize() {
        return mSize;
    }

    public int getDuration() {
        return mDuration;
    }

    public String getCategory() {
        return mCategory;
    }

    public String getData() {
        return mData;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    public String getMimeType() {
        return mMimeType;
    }

    public String getTitle() {
        return mTitle;
    }


}
