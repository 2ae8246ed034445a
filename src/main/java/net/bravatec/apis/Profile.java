/*
 * Holds a user profile parsed from JSON, mapping "screen_name", "social_id" and "profile_image"
 * onto name, socialId and profileUrl. It is passed between components as a Parcelable.
 */
package net.bravatec.apis;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Profile implements Parcelable {

    @SerializedName("screen_name")
    private String name;

    @SerializedName("social_id")
    private String socialId;

    @SerializedName("profile_image")
    private String profileUrl;

    private String location;

    private String employer;

    /**
     * Held as a string. Nothing here converts it to a number, so callers must parse it if they
     * need arithmetic.
     */
    private String points;

    public Profile() {
    }

    public String getName() {
        return name;
    }

    public String getSocialId() {
        return socialId;
    }

    /**
     * URL of the profile picture, from the "profile_image" key.
     */
    public String getProfileUrl() {
        return profileUrl;
    }

    public String getLocation() {
        return location;
    }

    public String getEmployer() {
        return employer;
    }

    public String getPoints() {
        return points;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes name, socialId, profileUrl, location, employer, points in that order. The Parcel
     * constructor must read in exactly this order, or values would land in the wrong fields.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeString(this.socialId);
        dest.writeString(this.profileUrl);
        dest.writeString(this.location);
        dest.writeString(this.employer);
        dest.writeString(this.points);
    }

    protected Profile(Parcel in) {
        this.name = in.readString();
        this.socialId = in.readString();
        this.profileUrl = in.readString();
        this.location = in.readString();
        this.employer = in.readString();
        this.points = in.readString();
    }

    public static final Parcelable.Creator<Profile> CREATOR = new Parcelable.Creator<Profile>() {
        @Override
        public Profile createFromParcel(Parcel source) {
            return new Profile(source);
        }

        @Override
        public Profile[] newArray(int size) {
            return new Profile[size];
        }
    };
}
