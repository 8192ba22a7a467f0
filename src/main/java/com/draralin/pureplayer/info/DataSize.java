/*
 * Turns a byte count into a size text with two decimals, dividing by 1024 per step, up to GB.
 */
package com.draralin.pureplayer.info;

public class DataSize {

    private int mDataSize;
    public DataSize(int filesize) {
        mDataSize = filesize;
    }
    /**
     * The sign is dropped. 1536 gives "1.50KB" and 3145728 gives "3.00MB", and a size below 1024
     * returns null. The decimal separator follows the default locale.
     */
    public String getDataSize() {
        double size = Math.abs(mDataSize);
        String strResult = null;
        if(size >= 1024) {
            size = size / 1024;
            if(size >= 1024) {
                size = size / 1024;
                if(size >= 1024) {
                    size = size / 1024;
                    strResult = String.format("%.2f", size) + "GB";
                } else
                    strResult = String.format("%.2f", size) + "MB";

            } else
                strResult = String.format("%.2f", size) + "KB";
        }
        return strResult;
    }
}
