/*
 * Parcelable wrapper around an array of FbVideo items held in a field named data. writeToParcel
 * stores a count and then each item, and the Parcel constructor reads them back in the same order.
 */
package net.bravatec.apis;

import android.os.Parcel;
import android.os.Parcelable;

public class FbVideos implements Parcelable {
    private FbVideo[] data;

    public FbVideos() {
    }

    public FbVideo[] getData() {
        return data;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null array is written as count 0, so after a round trip it becomes an empty array
        // rather than null.
        if (data == null) {
            dest.writeInt(0);
        } else {
            dest.writeInt(data.length);
            for (FbVideo d : data) {
                dest.writeParcelable(d, 0);
            }
        }
    }

    public static final Creator<FbVideos> CREATOR = new Creator<FbVideos>() {
        @Override
        public FbVideos createFromParcel(Parcel source) {
            return new FbVideos(source);
        }

        @Override
        public FbVideos[] newArray(int size) {
            return new FbVideos[size];
        }
    };

    protected FbVideos(Parcel in) {
        int size = in.readInt();
        data = new FbVideo[size];
        for (int i = 0; i < size; i++) {
            data[i] = in.readParcelable(FbVideo.class.getClassLoader());
        }
    }
}
