/*
 * Carries a list of collection entries through a Parcel. The entries are written as a typed list
 * and rebuilt with Collection.CREATOR into a new ArrayList. A null list is written as an empty
 * one, so an unparcelled object always holds a list.
 */
package net.bravatec.apis;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class Collections implements Parcelable {

    private List<Collection> entries;

    public Collections() {
    }

    public List<Collection> getEntries() {
        return entries;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writing an empty list instead of null means the reader always sees a normal list of size
        // 0.
        if (entries == null) {
            dest.writeTypedList(new ArrayList<Collection>());
        } else {
            dest.writeTypedList(entries);
        }
    }

    public static final Parcelable.Creator<Collections> CREATOR = new Parcelable.Creator<Collections>() {
        public Collections createFromParcel(Parcel in) {
            return new Collections(in);
        }

        public Collections[] newArray(int size) {
            return new Collections[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Starts from an empty list for readTypedList to fill, in the same single-list layout that
     * writeToParcel produces.
     */
    protected Collections(Parcel in) {
        entries = new ArrayList<Collection>();
        in.readTypedList(entries, Collection.CREATOR);
    }
}
