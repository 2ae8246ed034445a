/*
 * Describes one audio track as Gson reads it from JSON, mapping snake_case keys such as track_id
 * and track_path onto fields. Besides the JSON data it holds two runtime flags, playing and
 * buffering, which callers set. Every field, the flags included, is copied through a Parcel in one
 * fixed order that writeToParcel and the Parcel constructor share.
 */
package net.bravatec.apis;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Track implements Parcelable {

    @SerializedName("track_id")
    private String id;

    private String title;

    @SerializedName("track_path")
    private String trackPath;

    private String album;

    private String artist;

    @SerializedName("buy_url")
    private String buyUrl;

    @SerializedName("desc")
    private String description;

    @SerializedName("image_url")
    private String imageUrl;

    private String played;

    private String sequence;

    private String autoplay;

    /**
     * Runtime playback state set through setPlaying. It is written to the parcel, so it survives a
     * pass between components.
     */
    private boolean playing;

    private boolean buffering;

    private String type;

    public Track() {
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getTrackPath() {
        return trackPath;
    }

    public String getAlbum() {
        return album;
    }

    public String getArtist() {
        return artist;
    }

    public String getBuyUrl() {
        return buyUrl;
    }

    public String getDescription() {
        return description;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getPlayed() {
        return played;
    }

    public String getSequence() {
        return sequence;
    }

    public String getAutoplay() {
        return autoplay;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    public boolean isBuffering() {
        return buffering;
    }

    /**
     * Stores the flag and returns the same value, so a caller can set it and test it in one
     * expression.
     */
    public boolean setBuffering(boolean buffering) {
        this.buffering = buffering;
        return buffering;
    }

    public String getType() {
        return type;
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
        // Values are read back by position, so this order must match the Parcel constructor field
        // by field.
        dest.writeString(this.id);
        dest.writeString(this.title);
        dest.writeString(this.trackPath);
        dest.writeString(this.album);
        dest.writeString(this.artist);
        dest.writeString(this.buyUrl);
        dest.writeString(this.description);
        dest.writeString(this.imageUrl);
        dest.writeString(this.played);
        dest.writeString(this.sequence);
        dest.writeString(this.autoplay);
        // The booleans go out as the bytes 1 or 0, and the constructor treats only 1 as true.
        dest.writeByte((byte) (this.playing ? 1 : 0));
        dest.writeByte((byte) (this.buffering ? 1 : 0));
        dest.writeString(this.type);
    }

    protected Track(Parcel in) {
        this.id = in.readString();
        this.title = in.readString();
        this.trackPath = in.readString();
        this.album = in.readString();
        this.artist = in.readString();
        this.buyUrl = in.readString();
        this.description = in.readString();
        this.imageUrl = in.readString();
        this.played = in.readString();
        this.sequence = in.readString();
        this.autoplay = in.readString();
        this.playing = in.readByte() == 1;
        this.buffering = in.readByte() == 1;
        this.type = in.readString();
    }

    /**
     * Rebuilds tracks and track arrays through the protected constructor. Tracks reads each
     * element back this way through readParcelable.
     */
    public static final Parcelable.Creator<Track> CREATOR = new Parcelable.Creator<Track>() {
        @Override
        public Track createFromParcel(Parcel source) {
            return new Track(source);
        }

        @Override
        public Track[] newArray(int size) {
            return new Track[size];
        }
    };
}
