/*
 * Holds a like record (a count kept as text, a liked flag, an id and a type) and carries it
 * between Android components through a Parcel. The Parcel constructor must read the fields in the
 * same order writeToParcel writes them: likes, liked, id, type.
 */
package net.bravatec.apis;

import android.os.Parcel;
import android.os.Parcelable;

public class Like implements Parcelable {

    private String likes;

    private boolean liked;

    private String id;

    private String type;

    public Like() {
    }

    public String getLikes() {
        return likes;
    }

    public boolean isLiked() {
        return liked;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.likes);
        // The flag is written as one byte, 1 for true and 0 for false. The reader treats any
        // non-zero byte as true.
        dest.writeByte(liked ? (byte) 1 : (byte) 0);
        dest.writeString(this.id);
        dest.writeString(this.type);
    }

    protected Like(Parcel in) {
        this.likes = in.readString();
        this.liked = in.readByte() != 0;
        this.id = in.readString();
        this.type = in.readString();
    }

    public static final Parcelable.Creator<Like> CREATOR = new Parcelable.Creator<Like>() {
        @Override
        public Like createFromParcel(Parcel source) {
            return new Like(source);
        }

        @Override
        public Like[] newArray(int size) {
            return new Like[size];
        }
    };
}
