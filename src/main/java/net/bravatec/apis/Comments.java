/*
 * Wraps comment arrays that may come under a "data" key or a "comments" key, and returns them as
 * one list. Both arrays are written to a Parcel as a count followed by each Comment.
 */
package net.bravatec.apis;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Comments {

    private Comment[] data;
    private Comment[] comments;

    public Comments() {
    }

    public String getCommentsCount() {
        return String.valueOf(getData().size());
    }

    public int getCount() {
        return getData().size();
    }

    /**
     * Uses data when it is present, otherwise comments, and never both. It returns a new list on
     * each call, so the count getters copy the array every time, and changing the list does not
     * change this object.
     */
    public List<Comment> getData() {
        List<Comment> commentList = new ArrayList<>();
        if (data != null) {
            commentList.addAll(Arrays.asList(data));
        } else if (comments != null) {
            commentList.addAll(Arrays.asList(comments));
        }

        return commentList;
    }

    public void writeToParcel(Parcel dest, int flags) {
        // A null array is written as count 0, so after a round trip it comes back as an empty
        // array, not null.
        if (data == null) {
            dest.writeInt(0);
        } else {
            dest.writeInt(data.length);
            for (Comment aData : data) {
                dest.writeParcelable(aData, 0);
            }
        }
        if (comments == null) {
            dest.writeInt(0);
        } else {
            dest.writeInt(comments.length);
            for (Comment aData : comments) {
                dest.writeParcelable(aData, 0);
            }
        }
    }

    /**
     * Reads the data block and then the comments block, in the order writeToParcel wrote them.
     */
    protected Comments(Parcel in) {
        int dataSize = in.readInt();
        this.data = new Comment[dataSize];
        for (int i = 0; i < dataSize; i++) {
            this.data[i] = in.readParcelable(Comment.class.getClassLoader());
        }
        int commentsSize = in.readInt();
        this.comments = new Comment[commentsSize];
        for (int i = 0; i < commentsSize; i++) {
            this.comments[i] = in.readParcelable(Comment.class.getClassLoader());
        }
    }

    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<Comments> CREATOR = new Parcelable.Creator<Comments>() {
        @Override
        public Comments createFromParcel(Parcel source) {
            return new Comments(source);
        }

        @Override
        public Comments[] newArray(int size) {
            return new Comments[size];
        }
    };
}
