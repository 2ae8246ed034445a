/*
 * Holds an array of attenders and an id. It converts them to and from a Parcel using a
 * count-prefixed format. Writing and reading must use the same order: count, each attender, then
 * the id.
 */
package net.bravatec.apis;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Attenders {

    private Attender[] data;
    private String id;

    public Attenders() {
    }

    /**
     * Builds a new list on each call, so changes to the returned list do not touch the array. A
     * null array gives an empty list.
     */
    public List<Attender> getAttenders() {
        List<Attender> attenders = new ArrayList<Attender>();
        if (data != null) {
            attenders.addAll(Arrays.asList(data));
        }
        return attenders;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void writeToParcel(Parcel dest, int flags) {
        // A null array is written as a count of 0, so it comes back as an empty array rather than
        // null.
        if (data == null) {
            dest.writeInt(0);
        } else {
            dest.writeInt(data.length);
            for (Attender attender : data){
                // Flags of 0 are passed for each element. The reader rebuilds each one with
                // Attender's class loader.
                dest.writeParcelable(attender, 0);
            }
        }
        dest.writeString(id);
    }

    public static final Parcelable.Creator<Attenders> CREATOR = new Parcelable.Creator<Attenders>() {
        public Attenders createFromParcel(Parcel in) {
            return new Attenders(in);
        }

        public Attenders[] newArray(int size) {
            return new Attenders[size];
        }
    };

    public int describeContents() {
        return 0;
    }

    /**
     * Allocates the array from the stored count, then reads that many attenders before the id,
     * mirroring writeToParcel.
     */
    protected Attenders(Parcel in) {
        int size = in.readInt();
        data = new Attender[size];
        for (int i = 0; i < size; i++){
            data[i] = in.readParcelable(Attender.class.getClassLoader());
        }
        id = in.readString();
    }
}
