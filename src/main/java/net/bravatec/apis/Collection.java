/*
 * A plain title, description and icon record. Gson fills it through the no-argument constructor,
 * and it is copied across a Parcel.
 */
package net.bravatec.apis;

import android.os.Parcel;
import android.os.Parcelable;

public class Collection implements Parcelable {

    private String title;

    private String description;

    private String icon;

    public Collection() {
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getIcon() {
        return icon;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order of title, description and icon must match the read order in the Parcel
        // constructor, or the fields arrive swapped.
        dest.writeString(this.title);
        dest.writeString(this.description);
        dest.writeString(this.icon);
    }

    protected Collection(Parcel in) {
        this.title = in.readString();
        this.description = in.readString();
        this.icon = in.readString();
    }

    public static final Parcelable.Creator<Collection> CREATOR = new Parcelable.Creator<Collection>() {
        @Override
        public Collection createFromParcel(Parcel source) {
            return new Collection(source);
        }

        @Override
        public Collection[] newArray(int size) {
            return new Collection[size];
        }
    };
}
