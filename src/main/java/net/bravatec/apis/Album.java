/*
 * Photo album read from JSON, with album_id and image_url mapped onto id and imageUrl. It is
 * exposed through DataProvider and can be passed between components as a Parcelable.
 */
package net.bravatec.apis;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import net.bravatec.interace.DataProvider;

public class Album implements Parcelable, DataProvider {

    @SerializedName("album_id")
    private String id;

    private String title;

    @SerializedName("image_url")
    private String imageUrl;

    private String description;

    public Album() {
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getSubTitle() {
        // Albums have no subtitle, so DataProvider callers always get null here.
        return null;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public String getImagePath() {
        return imageUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields are written in a fixed order that the Parcel constructor reads back the same way,
        // so adding a field means changing both together.
        dest.writeString(this.id);
        dest.writeString(this.title);
        dest.writeString(this.imageUrl);
        dest.writeString(this.description);
    }

    protected Album(Parcel in) {
        this.id = in.readString();
        this.title = in.readString();
        this.imageUrl = in.readString();
        this.description = in.readString();
    }

    public static final Parcelable.Creator<Album> CREATOR = new Parcelable.Creator<Album>() {
        @Override
        public Album createFromParcel(Parcel source) {
            return new Album(source);
        }

        @Override
        public Album[] newArray(int size) {
            return new Album[size];
        }
    };
}
