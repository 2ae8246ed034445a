/*
 * Wraps the array of Location records from a response and hands them out as a list. Parcel data
 * holds the count followed by each Location written as a parcelable.
 */
package net.bravatec.apis;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Locations {
	private Location[] locations;

	public Locations() {
	}

	/**
	 * Builds a new ArrayList on each call, so changes to the returned list leave the array alone;
	 * a null or empty array gives an empty list.
	 */
	public List<Location> getLocations() {
		List<Location> list = new ArrayList<Location>();
		if (locations != null && locations.length > 0) list.addAll(Arrays.asList(locations));
		return list;
	}

    /**
     * Reads the count, then that many Locations. A null array is written as count 0, so it comes
     * back as an empty array.
     */
    protected Locations(Parcel in) {
        int size = in.readInt();
        locations = new Location[size];
        for (int i = 0; i < size; i++) {
            locations[i] = in.readParcelable(Location.class.getClassLoader());
        }
    }

    public static final Parcelable.Creator<Locations> CREATOR = new Parcelable.Creator<Locations>() {
        @Override
        public Locations createFromParcel(Parcel in) {
            return new Locations(in);
        }

        @Override
        public Locations[] newArray(int size) {
            return new Locations[size];
        }
    };

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        if (locations == null) {
            dest.writeInt(0);
        } else {
            dest.writeInt(locations.length);
            for (Location location : locations) {
                dest.writeParcelable(location, 0);
            }
        }
    }
}
