/*
 * A course with its list of entries, filled by Gson from course_id, title, description and
 * image_url. It moves between components as a Parcelable that also carries the entry list.
 * newInstance builds a trimmed copy that shows a single entry on its own.
 */
package net.bravatec.apis;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Course implements Parcelable {

    @SerializedName("course_id")
    private String id;

    private String title;

    private String description;

    @SerializedName("image_url")
    private String imageUrl;

    // Entries parsed from JSON carry no back reference to their course, so parcelling them cannot loop.
    private List<CourseEntries> entries;

    public Course() {
        // Starts with an empty list, so newInstance can add to it and the list is non-null when
        // the JSON has no entries key.
        entries = new ArrayList<>();
    }

    /**
     * Course of a single (favourite) entry: a copy of the entry's course holding only that entry.
     */
    public static Course newInstance(CourseEntries entry) {
        // The entry's course must be non-null. Only the four scalar fields are copied, so the
        // source course's own entry list is left untouched.
        Course source = entry.getCourse();
        Course course = new Course();
        course.id = source.id;
        course.title = source.title;
        course.description = source.description;
        course.imageUrl = source.imageUrl;
        course.entries.add(entry);
        return course;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getImagePath() {
        return imageUrl;
    }

    public List<CourseEntries> getEntries() {
        return entries;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.title);
        dest.writeString(this.description);
        dest.writeString(this.imageUrl);
        // The entries follow the four strings as a typed list, and the constructor reads them back
        // with CourseEntries.CREATOR into a fresh list at the same position.
        dest.writeTypedList(this.entries);
    }

    protected Course(Parcel in) {
        this.id = in.readString();
        this.title = in.readString();
        this.description = in.readString();
        this.imageUrl = in.readString();
        this.entries = new ArrayList<>();
        in.readTypedList(this.entries, CourseEntries.CREATOR);
    }

    public static final Parcelable.Creator<Course> CREATOR = new Parcelable.Creator<Course>() {
        @Override
        public Course createFromParcel(Parcel source) {
            return new Course(source);
        }

        @Override
        public Course[] newArray(int size) {
            return new Course[size];
        }
    };
}
