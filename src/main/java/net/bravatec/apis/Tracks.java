/*
 * Wraps the track array that Gson fills from JSON and exposes only the tracks that have a path.
 * The array is parceled as a count followed by each track, and unparceling rebuilds an array of
 * that length.
 */
package net.bravatec.apis;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class Tracks implements Parcelable {

    private Track[] tracks;

    public Tracks() {
    }

    /**
     * Builds a fresh list on each call and drops tracks whose path is null or empty. A null array
     * yields an empty list.
     */
    public List<Track> getTracks() {
        List<Track> result = new ArrayList<>();
        if(null != tracks) {
            for(Track track: tracks) {
                if(!StringUtils.isEmpty(track.getTrackPath())) {
                    result.add(track);
                }
            }
        }
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null array is written as count 0, so after unparceling the field is an empty array,
        // not null.
        if (this.tracks == null) {
            dest.writeInt(0);
        } else {
            dest.writeInt(this.tracks.length);
            for (Track track: this.tracks) {
                dest.writeParcelable(track, 0);
            }
        }
    }

    protected Tracks(Parcel in) {
        int size = in.readInt();
        this.tracks = new Track[size];
        for (int i = 0; i < size; i++) {
            this.tracks[i] = in.readParcelable(Track.class.getClassLoader());
        }
    }

    public static final Parcelable.Creator<Tracks> CREATOR = new Parcelable.Creator<Tracks>() {
        @Override
        public Tracks createFromParcel(Parcel source) {
            return new Tracks(source);
        }

        @Override
        public Tracks[] newArray(int size) {
            return new Tracks[size];
        }
    };
}
