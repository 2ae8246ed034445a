/*
 * Counts likes as the length of a data array and carries only that count through a parcel.
 */
package net.bravatec.apis;

import android.os.Parcel;
import android.os.Parcelable;

public class LikeCount implements Parcelable {
    private Object[] data;

    public LikeCount() {
    }

    public int getLikesCount() {
        return data != null ? data.length : 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the length is written, never the elements. The Parcel constructor rebuilds an array
        // of that many nulls, so getLikesCount returns the same number after a round trip, and a
        // null array comes back with length 0.
        if (data == null) {
            dest.writeInt(0);
        } else {
            dest.writeInt(data.length);
        }
    }

    public static final Creator<LikeCount> CREATOR = new Creator<LikeCount>() {
        @Override
        public LikeCount createFromParcel(Parcel source) {
            return new LikeCount(source);
        }

        @Override
        public LikeCount[] newArray(int size) {
            return new LikeCount[size];
        }
    };

    protected LikeCount(Parcel in) {
        int size = in.readInt();
        data = new Object[size];
    }
}
