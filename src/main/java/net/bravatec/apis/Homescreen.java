/*
 * One home-screen entry: a type string, an untyped data payload, a url and an attended flag that
 * starts false. It can be parcelled, but the payload is written with writeParcelable. It must
 * therefore be null or a Parcelable, otherwise the cast throws ClassCastException.
 */
package net.bravatec.apis;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Homescreen implements Parcelable {
    private String type;
    @SerializedName("data")
    private Object data;
    private String url;
    private boolean attended;

    public Homescreen() {
        this.attended = false;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean isAttended() {
        return attended;
    }

    public void setAttended(boolean attended) {
        this.attended = attended;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type);
        // A null payload is written as a null marker and comes back as null.
        dest.writeParcelable((Parcelable) data, 0);
        dest.writeString(url);
        // The flag is stored as one byte, 1 for true and 0 for false, and is read back as true
        // only when the byte is 1.
        dest.writeByte((byte) (attended ? 1 : 0));
    }

    public static final Creator<Homescreen> CREATOR = new Creator<Homescreen>() {
        @Override
        public Homescreen createFromParcel(Parcel source) {
            return new Homescreen(source);
        }

        @Override
        public Homescreen[] newArray(int size) {
            return new Homescreen[size];
        }
    };

    protected Homescreen(Parcel in) {
        this.type = in.readString();
        this.data = in.readParcelable(Homescreen.class.getClassLoader());
        this.url = in.readString();
        this.attended = in.readByte() == 1;
    }
}
