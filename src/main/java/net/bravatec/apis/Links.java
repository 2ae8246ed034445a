/*
 * Parcelable holder for an array of Link objects. It exposes them as a list and writes them to a
 * parcel as a count followed by each item.
 */
package net.bravatec.apis;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Links object from gson
 */
public class Links implements Parcelable {

    private Link[] links;

    public Links() {
    }

    /**
     *
     * @return A List object containing the links
     */
    public List<Link> getLinks() {
        // Returns a new ArrayList copy on each call, empty when the array is null, so changing the
        // returned list does not change the stored links.
        List<Link> objLinks = new ArrayList<>();
        if (links != null) {
            objLinks.addAll(Arrays.asList(links));
        }
        return objLinks;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null array is written as count 0 and unparcels as an empty array.
        if (links == null) {
            dest.writeInt(0);
        } else {
            dest.writeInt(links.length);
            for (Link l : links) {
                dest.writeParcelable(l, 0);
            }
        }
    }

    public static final Creator<Links> CREATOR = new Creator<Links>() {
        @Override
        public Links createFromParcel(Parcel source) {
            return new Links(source);
        }

        @Override
        public Links[] newArray(int size) {
            return new Links[size];
        }
    };

    /**
     * Reads the count, then that many items in write order.
     */
    protected Links(Parcel in) {
        int size = in.readInt();
        links = new Link[size];
        for (int i = 0; i < size; i++) {
            links[i] = in.readParcelable(Link.class.getClassLoader());
        }
    }
}
