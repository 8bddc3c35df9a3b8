/*
 * Holds one image path or url and travels between components as a Parcelable; ApiDelegateImpl
 * reads the path when it builds upload parameters.
 */
package com.velbevio.weinicaishuicommonbusiness.common.even;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An image: its path or url.
 */
public class ImageEven implements Parcelable {
    private String imagePath;

    public ImageEven() {
    }

    protected ImageEven(Parcel in) {
        // Must mirror writeToParcel: one string, the path, which may be null.
        imagePath = in.readString();
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(imagePath);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * CREATOR rebuilds instances through the protected Parcel constructor, and newArray gives
     * Android typed arrays.
     */
    public static final Creator<ImageEven> CREATOR = new Creator<ImageEven>() {
        @Override
        public ImageEven createFromParcel(Parcel in) {
            return new ImageEven(in);
        }

        @Override
        public ImageEven[] newArray(int size) {
            return new ImageEven[size];
        }
    };
}
