/*
 * Holds one video category from JSON, taking its id from "category_id" and its image from the
 * "image" key. It moves between components as a Parcelable.
 */
package net.bravatec.apis;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class VideoCategory implements Parcelable {

    @SerializedName("category_id")
    private String categoryId;

    private String title;

    private String description;

    @SerializedName("image")
    private String imageUrl;

    public VideoCategory() {
    }

    public String getCategoryId() {
        return categoryId;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Returns the URL stored in imageUrl, which Gson fills from the "image" JSON key.
     */
    public String getImagePath() {
        return imageUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes categoryId, title, description, imageUrl. The Parcel constructor reads them in that
     * exact order, so the two must change together.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.categoryId);
        dest.writeString(this.title);
        dest.writeString(this.description);
        dest.writeString(this.imageUrl);
    }

    protected VideoCategory(Parcel in) {
        this.categoryId = in.readString();
        this.title = in.readString();
        this.description = in.readString();
        this.imageUrl = in.readString();
    }

    public static final Parcelable.Creator<VideoCategory> CREATOR = new Parcelable.Creator<VideoCategory>() {
        @Override
        public VideoCategory createFromParcel(Parcel source) {
            return new VideoCategory(source);
        }

        @Override
        public VideoCategory[] newArray(int size) {
            return new VideoCategory[size];
        }
    };
}
