/*
 * Wraps the array of photos that Gson fills from a "photos" key. It lets the whole set cross a
 * Parcel, with each element written by Photo's own parcel code.
 */
package net.bravatec.apis;

import android.os.Parcel;
import android.os.Parcelable;

public class Photos implements Parcelable {

    private Photo[] photos;

    public Photos() {
    }

    public Photo[] getPhotos() {
        return photos;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null array is written as an empty one, so after unparcelling, photos is a zero-length
        // array rather than null.
        dest.writeTypedArray(this.photos == null ? new Photo[0] : this.photos, 0);
    }

    protected Photos(Parcel in) {
        this.photos = in.createTypedArray(Photo.CREATOR);
    }

    public static final Parcelable.Creator<Photos> CREATOR = new Parcelable.Creator<Photos>() {
        @Override
        public Photos createFromParcel(Parcel source) {
            return new Photos(source);
        }

        @Override
        public Photos[] newArray(int size) {
            return new Photos[size];
        }
    };
}
