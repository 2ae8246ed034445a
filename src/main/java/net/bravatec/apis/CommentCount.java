/*
 * Reports how many entries a JSON "data" array holds. Only that length crosses a Parcel, so a
 * rebuilt object keeps the count but holds null elements.
 */
package net.bravatec.apis;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Class CommentCount.
 * It contains array of comments information.
 */
public class CommentCount implements Parcelable {

    /**
     * The element type is Object, so entries are never read, only counted.
     */
    private Object[] data;

    public CommentCount() {
    }

    public int getCommentsCount() {
        return data != null ? data.length : 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (data == null) {
            dest.writeInt(0);
        } else {
            dest.writeInt(data.length);
        }
    }

    protected CommentCount(Parcel in) {
        // Allocates an array of the parceled length filled with nulls, which is enough to keep
        // getCommentsCount correct.
        int dataSize = in.readInt();
        this.data = new Object[dataSize];
    }

    public static final Creator<CommentCount> CREATOR = new Creator<CommentCount>() {
        @Override
        public CommentCount createFromParcel(Parcel source) {
            return new CommentCount(source);
        }

        @Override
        public CommentCount[] newArray(int size) {
            return new CommentCount[size];
        }
    };
}
