package com.draralin.pureplayer.model;

/**
 * A folder that holds videos: its path, ending in "/", and its MediaStore bucket name.
 */
public class Folder {
    private String mData;
    private String mBucketDisplayName;

    public Folder(String data, String bucketDisplayName) {
        mData = data;
        mBucketDisplayName = bucketDisplayName;
    }

    public String getData() {
        return mData;
    }

    public String getBucketDisplayName() {
        return mBucketDisplayName;
    }
}
