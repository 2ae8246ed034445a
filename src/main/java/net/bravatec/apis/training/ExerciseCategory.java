/*
 * Represents an exercise category that Gson can fill from JSON and ORMLite can store, with its
 * exercises held as an eagerly loaded foreign collection. As a DataProvider it supplies only a
 * title and an image; subtitle and description are null. It crosses a Parcel together with all of
 * its exercises.
 */
package net.bravatec.apis.training;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.bravatec.interace.DataProvider;

public class ExerciseCategory implements Parcelable, DataProvider {
    @DatabaseField(id = true, columnName = "id")
    @SerializedName("category_id")
    private String id;
    @DatabaseField
    private String title;
    @DatabaseField
    @SerializedName("image_url")
    private String imageUrl;
    /**
     * eager = true makes ORMLite load the related exercises when the category is read. The
     * no-argument constructor starts the field as an empty ArrayList.
     */
    @ForeignCollectionField(eager = true)
    private Collection<Exercise> exercises;

    public ExerciseCategory() {
        exercises = new ArrayList<>();
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getSubTitle() {
        return null;
    }

    @Override
    public String getDescription() {
        return null;
    }

    @Override
    public String getImagePath() {
        return imageUrl;
    }

    public Collection<Exercise> getExercises() {
        return exercises;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(imageUrl);
        // writeTypedList needs a List, and the field may hold ORMLite's own collection type, so it
        // is copied into an ArrayList first.
        List<Exercise> exercisesArray = new ArrayList<>(exercises);
        dest.writeTypedList(exercisesArray);
    }

    public static final Creator<ExerciseCategory> CREATOR
            = new Creator<ExerciseCategory>() {
        @Override
        public ExerciseCategory createFromParcel(Parcel in) {
            return new ExerciseCategory(in);
        }

        @Override
        public ExerciseCategory[] newArray(int size) {
            return new ExerciseCategory[size];
        }
    };

    protected ExerciseCategory(Parcel in) {
        id = in.readString();
        title = in.readString();
        imageUrl = in.readString();
        // Read back into a plain ArrayList, so an unparcelled category no longer holds ORMLite's
        // collection.
        List<Exercise> exercisesArray = new ArrayList<>();
        in.readTypedList(exercisesArray, Exercise.CREATOR);
        exercises = exercisesArray;
    }
}
