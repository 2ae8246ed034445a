/*
 * Wraps one src string as a Parcelable and has no setter. Apart from reflection, src is set only
 * by the Parcel constructor, which reads back the single string writeToParcel wrote.
 */
package net.bravatec.apis;

import android.os.Parcel;
import android.os.Parcelable;

public class FbVideo implements Parcelable {
    private String src;

    public FbVideo() {
    }

    public String getSrc() {
        return src;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null src is written and read back as null.
        dest.writeString(src);
    }

    public static final Creator<FbVideo> CREATOR = new Creator<FbVideo>() {
        @Override
        public FbVideo createFromParcel(Parcel source) {
            return new FbVideo(source);
        }

        @Override
        public FbVideo[] newArray(int size) {
            return new FbVideo[size];
        }
    };

    protected FbVideo(Parcel in) {
        src = in.readString();
    }
}
