/*
 * Wraps a list of Profile records and parcels them as a typed list rebuilt with Profile.CREATOR.
 */
package net.bravatec.apis;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class Profiles implements Parcelable {
    private List<Profile> profiles;

    public Profiles() {
    }

    public List<Profile> getProfiles() {
        return profiles;
    }

    protected Profiles(Parcel in) {
        profiles = new ArrayList<>();
        in.readTypedList(profiles, Profile.CREATOR);
    }

    public static final Creator<Profiles> CREATOR = new Creator<Profiles>() {
        @Override
        public Profiles createFromParcel(Parcel in) {
            return new Profiles(in);
        }

        @Override
        public Profiles[] newArray(int size) {
            return new Profiles[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null list is swapped for an empty one before writing, so the reader always gets a
        // list. This changes the field too, so getProfiles returns an empty list rather than null
        // afterwards.
        if (profiles == null) profiles = new ArrayList<Profile>(0);
        dest.writeTypedList(profiles);
    }
}
