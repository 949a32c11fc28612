/*
 * Carries a screenshot area as four public ints and passes it between components as a Parcelable.
 */
package com.meta.android.mpg.shared.data.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Screen area of a screenshot, in pixels.
 */
public class CaptureRect implements Parcelable {

    public int x;
    public int y;
    public int width;
    public int height;

    public CaptureRect() {
    }

    protected CaptureRect(Parcel in) {
        // Reads in the same order writeToParcel writes (x, y, width, height); changing one order
        // without the other mixes the values.
        x = in.readInt();
        y = in.readInt();
        width = in.readInt();
        height = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(x);
        dest.writeInt(y);
        dest.writeInt(width);
        dest.writeInt(height);
    }

    @Override
    public int describeContents() {
        // 0 means the contents hold no file descriptors.
        return 0;
    }

    public static final Creator<CaptureRect> CREATOR = new Creator<CaptureRect>() {
        @Override
        public CaptureRect createFromParcel(Parcel in) {
            return new CaptureRect(in);
        }

        @Override
        public CaptureRect[] newArray(int size) {
            return new CaptureRect[size];
        }
    };

    @Override
    public String toString() {
        // e.g. x 10, y 20, 300 by 200 prints CaptureRect{10,20,300x200}.
        return "CaptureRect{" + x + "," + y + "," + width + "x" + height + "}";
    }
}
