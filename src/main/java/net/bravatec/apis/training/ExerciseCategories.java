/*
 * Wraps the list of exercise categories that Gson reads from the exercise_categories JSON key, and
 * carries it through a Parcel as a typed list of ExerciseCategory.
 */
package net.bravatec.apis.training;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ExerciseCategories implements Parcelable {
    @SerializedName("exercise_categories")
    List<ExerciseCategory> exerciseCategories;

    public ExerciseCategories() {

    }

    /**
     * Returns the live list, which is null when the no-arg constructor built this object and
     * nothing filled it.
     */
    public List<ExerciseCategory> getCategories() {
        return exerciseCategories;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Entries are written in list order, and the Parcel constructor reads them back in that
        // order.
        dest.writeTypedList(exerciseCategories);
    }

    public static final Creator<ExerciseCategories> CREATOR
            = new Creator<ExerciseCategories>() {
        @Override
        public ExerciseCategories createFromParcel(Parcel in) {
            return new ExerciseCategories(in);
        }

        @Override
        public ExerciseCategories[] newArray(int size) {
            return new ExerciseCategories[size];
        }
    };

    /**
     * Always produces a non-null list, even when nothing was written. Entries are rebuilt with
     * ExerciseCategory.CREATOR.
     */
    protected ExerciseCategories(Parcel in) {
        exerciseCategories = new ArrayList<>();
        in.readTypedList(exerciseCategories, ExerciseCategory.CREATOR);
    }
}
