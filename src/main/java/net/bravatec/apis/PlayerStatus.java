/*
 * Describes the current track, its type and three player flags. It is kept in sync by copying
 * another instance into an existing one with update, rather than by replacing the object. Readers
 * check isRadio and the active, playing and buffering flags, and the Parcel form lets the state
 * move between the player side and the screens.
 */
package net.bravatec.apis;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * State of the music player shared between MusicService/ServiceLayer and the player UI.
 */
public class PlayerStatus implements Parcelable {

    /**
     * Compared case-insensitively against type in isRadio.
     */
    private static final String TYPE_RADIO = "radio";

    private String trackId;

    private String trackName;

    private String type;

    private boolean active;

    private boolean playing;

    private boolean buffering;

    public PlayerStatus() {
    }

    /**
     * Copies every field from status into this object, so any code holding this reference sees the
     * new state. status must not be null.
     */
    public void update(PlayerStatus status) {
        this.trackId = status.trackId;
        this.trackName = status.trackName;
        this.type = status.type;
        this.active = status.active;
        this.playing = status.playing;
        this.buffering = status.buffering;
    }

    public String getTrackId() {
        return trackId;
    }

    public void setTrackId(String trackId) {
        this.trackId = trackId;
    }

    public String getTrackName() {
        return trackName;
    }

    public void setTrackName(String trackName) {
        this.trackName = trackName;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * equalsIgnoreCase returns false for a null argument, so an unset type does not count as
     * radio, while "Radio" or "RADIO" do.
     */
    public boolean isRadio() {
        return TYPE_RADIO.equalsIgnoreCase(type);
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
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

    public void setBuffering(boolean buffering) {
        this.buffering = buffering;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.trackId);
        dest.writeString(this.trackName);
        dest.writeString(this.type);
        // The three flags are written as single bytes after the strings, active first. The
        // constructor reads them in that same order.
        dest.writeByte(active ? (byte) 1 : (byte) 0);
        dest.writeByte(playing ? (byte) 1 : (byte) 0);
        dest.writeByte(buffering ? (byte) 1 : (byte) 0);
    }

    protected PlayerStatus(Parcel in) {
        this.trackId = in.readString();
        this.trackName = in.readString();
        this.type = in.readString();
        this.active = in.readByte() != 0;
        this.playing = in.readByte() != 0;
        this.buffering = in.readByte() != 0;
    }

    public static final Parcelable.Creator<PlayerStatus> CREATOR = new Parcelable.Creator<PlayerStatus>() {
        @Override
        public PlayerStatus createFromParcel(Parcel source) {
            return new PlayerStatus(source);
        }

        @Override
        public PlayerStatus[] newArray(int size) {
            return new PlayerStatus[size];
        }
    };
}
