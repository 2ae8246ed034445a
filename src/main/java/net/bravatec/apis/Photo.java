/*
 * Represents one photo from a JSON response, with keys such as "photo_id", "album_title", "fb_id",
 * "thumb_url" and "image_url" mapped onto readable fields. It has no setters, so its values come
 * only from parsing or from a Parcel. It travels between components as a Parcelable, writing and
 * reading its six strings in the same order.
 */
package net.bravatec.apis;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Photo implements Parcelable {

    @SerializedName("photo_id")
    private String id;

    @SerializedName("album_title")
    private String albumTitle;

    /**
     * Has no SerializedName, so Gson fills it from a JSON key named "created". The value stays an
     * unparsed string.
     */
    private String created;

    @SerializedName("fb_id")
    private String facebookId;

    @SerializedName("thumb_url")
    private String imageThumbUrl;

    @SerializedName("image_url")
    private String imageUrl;

    public Photo() {
    }

    public String getId() {
        return id;
    }

    public String getAlbumTitle() {
        return albumTitle;
    }

    public String getCreated() {
        return created;
    }

    public String getFacebookId() {
        return facebookId;
    }

    /**
     * Thumbnail URL from "thumb_url". getImageUrl returns the full-size "image_url" value instead.
     */
    public String getImageThumbUrl() {
        return imageThumbUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Field order is id, albumTitle, created, facebookId, imageThumbUrl, imageUrl. The constructor
     * below must match it exactly.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.albumTitle);
        dest.writeString(this.created);
        dest.writeString(this.facebookId);
        dest.writeString(this.imageThumbUrl);
        dest.writeString(this.imageUrl);
    }

    protected Photo(Parcel in) {
        this.id = in.readString();
        this.albumTitle = in.readString();
        this.created = in.readString();
        this.facebookId = in.readString();
        this.imageThumbUrl = in.readString();
        this.imageUrl = in.readString();
    }

    public static final Parcelable.Creator<Photo> CREATOR = new Parcelable.Creator<Photo>() {
        @Override
        public Photo createFromParcel(Parcel source) {
            return new Photo(source);
        }

        @Override
        public Photo[] newArray(int size) {
            return new Photo[size];
        }
    };
}
