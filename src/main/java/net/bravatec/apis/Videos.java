/*
 * Holds the list of videos and, under the "videocategories" key, the list of categories, both
 * filled by Gson from JSON. Both lists are parceled as typed lists through each element type's
 * CREATOR.
 */
package net.bravatec.apis;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Videos implements Parcelable {

    private List<Video> videos;
    @SerializedName("videocategories")
    private List<VideoCategory> categories;

    public Videos() {
    }

    public List<Video> getVideos() {
        // Returns the field as is, so it is null when Gson built the object from JSON without this
        // key, but never null after unparceling.
        return videos;
    }

    public List<VideoCategory> getCategories() {
        return categories;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Null lists are written as empty ones, so the constructor always has a list to read.
        if (this.videos == null) {
            dest.writeTypedList(new ArrayList<Video>());
        } else {
            dest.writeTypedList(this.videos);
        }
        if (this.categories == null) {
            dest.writeTypedList(new ArrayList<VideoCategory>());
        } else {
            dest.writeTypedList(this.categories);
        }
    }

    protected Videos(Parcel in) {
        // readTypedList fills an existing list, so each list is created before it is read, videos
        // first to match writeToParcel.
        this.videos = new ArrayList<>();
        in.readTypedList(videos, Video.CREATOR);
        this.categories = new ArrayList<>();
        in.readTypedList(categories, VideoCategory.CREATOR);
    }

    public static final Parcelable.Creator<Videos> CREATOR = new Parcelable.Creator<Videos>() {
        @Override
        public Videos createFromParcel(Parcel source) {
            return new Videos(source);
        }

        @Override
        public Videos[] newArray(int size) {
            return new Videos[size];
        }
    };
}
