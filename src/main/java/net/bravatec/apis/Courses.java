/*
 * Wrapper around a JSON list of courses so the whole list can be parcelled as one object.
 */
package net.bravatec.apis;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class Courses implements Parcelable {

    private List<Course> courses;

    public Courses() {
    }

    public List<Course> getCourses() {
        return courses;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null list is written as an empty one, so reading always gives a non-null list. A
        // Courses built by Gson without a courses key therefore comes out of a Parcel round trip
        // with an empty list rather than null.
        if (this.courses == null) {
            dest.writeTypedList(new ArrayList<Course>());
        } else {
            dest.writeTypedList(this.courses);
        }
    }

    protected Courses(Parcel in) {
        this.courses = new ArrayList<>();
        in.readTypedList(courses, Course.CREATOR);
    }

    public static final Parcelable.Creator<Courses> CREATOR = new Parcelable.Creator<Courses>() {
        @Override
        public Courses createFromParcel(Parcel source) {
            return new Courses(source);
        }

        @Override
        public Courses[] newArray(int size) {
            return new Courses[size];
        }
    };
}
