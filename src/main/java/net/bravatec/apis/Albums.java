/*
 * Carries a list of albums through a Parcel. The list is written as a typed list and read back
 * into a new ArrayList with Album.CREATOR. After unparcelling, the object therefore holds a list
 * rather than null.
 */
package net.bravatec.apis;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class Albums implements Parcelable {

    private List<Album> albums;

    public Albums() {
    }

    public List<Album> getAlbums() {
        return albums;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must stay in step with the Parcel constructor, which reads exactly one typed list.
        dest.writeTypedList(albums);
    }

    public static final Parcelable.Creator<Albums> CREATOR = new Parcelable.Creator<Albums>() {
        public Albums createFromParcel(Parcel in) {
            return new Albums(in);
        }

        public Albums[] newArray(int size) {
            return new Albums[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Starts from an empty list so readTypedList has a list to fill.
     */
    protected Albums(Parcel in) {
        albums = new ArrayList<Album>();
        in.readTypedList(albums, Album.CREATOR);
    }
}
