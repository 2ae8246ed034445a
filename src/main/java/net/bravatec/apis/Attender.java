/*
 * One event attendee, holding a numeric id and a name filled from JSON and carried across a Parcel
 * in the order id, then name.
 */
package net.bravatec.apis;

import android.os.Parcel;
import android.os.Parcelable;

public class Attender implements Parcelable {

    private long id;

    private String name;

    public Attender() {
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImagePath() {
        return "https://graph.facebook.com/" + id + "/picture";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeString(this.name);
    }

    protected Attender(Parcel in) {
        this.id = in.readLong();
        this.name = in.readString();
    }

    public static final Parcelable.Creator<Attender> CREATOR = new Parcelable.Creator<Attender>() {
        @Override
        public Attender createFromParcel(Parcel source) {
            return new Attender(source);
        }

        @Override
        public Attender[] newArray(int size) {
            return new Attender[size];
        }
    };
}
